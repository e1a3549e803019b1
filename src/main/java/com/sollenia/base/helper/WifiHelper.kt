/*
 * Wraps Android's WifiManager in a singleton that must be given a Context through initialize
 * before other calls; it then enables Wi‑Fi, reads connection info and the MAC address, removes
 * saved networks and connects to a network. Connecting reads the shared ssid, identity and
 * password fields. A background thread updates or adds a WifiConfiguration filled by
 * setWifiConfiguration, enables it, then polls connection info and reports through CallbackManager
 * under the caller's id. The timer started in initialize pushes each batch of scan results to
 * every started Scanner, and each Scanner keeps its own networks keyed by SSID and reports only
 * newly seen ones.
 */
package com.sollenia.base.helper

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.ObserverManager
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.util.LogUtil
import java.net.NetworkInterface
import org.json.JSONObject

object WifiHelper {

    val TAG: String = WifiHelper::class.java.simpleName
    /**
     * connect reads ssid, password and identity at the time its thread runs, so set them before
     * calling connect.
     */
    var ssid = ""
    var password = ""
    var identity = ""

    private var mStart = false
    private var mWifiManager: WifiManager? = null
    /**
     * Scanner.start and stop add and remove observers here, and the timer in initialize only reads
     * scans while this holds at least one.
     */
    private val mScanObManager = ObserverManager<List<ScanResult>>()

    fun initialize(context: Context) {
        mWifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Poll scan results periodically while any scanner is registered
        TimerManager.loop({ _, _ ->
            if (mWifiManager!!.isWifiEnabled && !mScanObManager.isEmpty) {
                // Results are read before startScan, so each tick delivers the last completed
                // scan, not the one requested on this tick.
                val result = mWifiManager!!.scanResults
                mWifiManager!!.startScan()
                mScanObManager.notify(result)
            }
        }, 5000)
    }

    private fun assertInitialize() {
        // Throws when initialize has not run, so callers fail here rather than on a null
        // WifiManager.
        mWifiManager ?: throw Exception("WifiHelper未初始化")
    }

    fun enable(): Boolean {
        assertInitialize()
        if (!mWifiManager!!.isWifiEnabled) {
            // Returns whatever setWifiEnabled reports; when Wi‑Fi is already on it returns true
            // without any call.
            return mWifiManager!!.setWifiEnabled(true)
        }
        return true
    }

    fun getWifiInfo(): WifiInfo {
        assertInitialize()
        return mWifiManager!!.connectionInfo
    }

    fun getMacAddress(): String {
        assertInitialize()
        return try {
            // Any failure, such as no interface named wlan0, a null address or fewer than six
            // bytes, lands in the catch and yields the fixed string. Bytes 0A 1B 2C 3D 4E 5F
            // format as "0a:1b:2c:3d:4e:5f".
            val netInterface = NetworkInterface.getByName("wlan0")
            val bytes = netInterface.hardwareAddress
            String.format("%02x:%02x:%02x:%02x:%02x:%02x", *listOf(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]).toTypedArray())
        } catch (ex: Exception) {
            "02:00:00:00:00:00"
        }
    }

    fun disconnect() {
        mWifiManager!!.disconnect()
    }

    fun removeAllNetwork() {
        assertInitialize()
        val networks = mWifiManager!!.configuredNetworks
        // configuredNetworks can be null, in which case nothing is removed.
        networks?.forEach {
            mWifiManager!!.removeNetwork(it.networkId)
        }
    }

    fun connect(type: String, callbackId: Int) {
        assertInitialize()

        // Runs off the caller's thread; an exception is only printed and sends no callback.
        Thread(Runnable {
            try {
                var netId = -1
                // A saved configuration with the same SSID is updated in place rather than added
                // again.
                val orgConfig = getWifiConfiguration(ssid)
                if (orgConfig != null) {
                    setWifiConfiguration(orgConfig, ssid, identity, password, type)
                    netId = mWifiManager!!.updateNetwork(orgConfig)
                    Log.i(TAG, "updateNetwork " + netId)
                } else {
                    val config = WifiConfiguration()
                    setWifiConfiguration(config, ssid, identity, password, type)
                    netId = mWifiManager!!.addNetwork(config)
                    Log.i(TAG, "addNetwork " + netId)
                }

                // updateNetwork and addNetwork return a negative id when they fail, which is
                // reported as ERR_ALREADY_EXISTS.
                if (netId < 0) {
                    CallbackManager.fail(callbackId, "ERR_ALREADY_EXISTS", "已存在由其它应用创建的相同名称的热点")
                    return@Runnable
                }
                // Passing true asks the system to try to connect to this network.
                if (!mWifiManager!!.enableNetwork(netId, true)) {
                    CallbackManager.fail(callbackId, "FAILURE", "无法应用热点")
                    return@Runnable
                }

                // Polls with 500 and 20 as its arguments. Success needs the current connection to
                // be this netId and to have a non‑zero IP address. Cancelling on success stops
                // later ticks, so the failure on the last tick is sent only when no tick
                // succeeded.
                TimerManager.loop({ cancel, isLastTime ->
                    if (isLastTime) {
                        CallbackManager.fail(callbackId, "FAILURE", "无法连接热点")
                    } else {
                        val info = getWifiInfo()
                        if (info.networkId == netId && info.ipAddress != 0) {
                            CallbackManager.success(callbackId)
                            TimerManager.cancel(cancel)
                        }
                    }
                }, 500, 20)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }).start()
    }

    /**
     * Saved SSIDs carry double quotes, so the name home is matched as "home" with its quotes. A
     * throw while listing, such as a null list, gives null, as does no match.
     */
    internal fun getWifiConfiguration(ssid: String): WifiConfiguration? {
        assertInitialize()
        try {
            val existingConfigs = mWifiManager!!.configuredNetworks
            for (existingConfig in existingConfigs) {
                if (existingConfig.SSID == "\"" + ssid + "\"") {
                    return existingConfig
                }
            }
        } catch (e: Exception) {
            return null
        }

        return null
    }

    internal fun setWifiConfiguration(config: WifiConfiguration, ssid: String, identity: String = "", pwd: String = "", type: String = "OPEN") {
        // An empty ssid leaves config untouched.
        if (ssid.length == 0) {
            return
        }

        // With a password, an empty type becomes WPA and any other type is kept; without a
        // password the type is always OPEN. So pwd "abc" with type "" gives WPA, and pwd "" with
        // type "WEP" gives OPEN.
        var authType = type
        if (pwd.isNotEmpty()) {
            if (type.isEmpty()) {
                authType = "WPA"
            }
        } else {
            authType = "OPEN"
        }
        // Clearing every set keeps bits from a reused saved configuration out of the new one. A
        // type matching none of the branches below leaves only the SSID set.
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        config.SSID = "\"" + ssid + "\""
        // Types are compared ignoring case, so "wpa" selects the WPA branch.
        when {
            "OPEN".compareTo(authType, true) == 0 -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
            "WEP".compareTo(authType, true) == 0 -> {
                config.hiddenSSID = true
                config.wepKeys[0] = "\"" + pwd + "\""
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.wepTxKeyIndex = 0
            }
            "WPA".compareTo(authType, true) == 0 -> {
                config.preSharedKey = "\"" + pwd + "\""
                config.hiddenSSID = true
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                config.status = WifiConfiguration.Status.ENABLED
            }
            "WPA_EAP".compareTo(authType, true) == 0 -> {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)

                // Enterprise networks use PEAP with identity and password as the credentials.
                val eapConfig = WifiEnterpriseConfig()
                eapConfig.setIdentity(identity)
                eapConfig.setPassword(pwd)
                eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP)
                config.enterpriseConfig = eapConfig
            }
        }
    }

    class Scanner {

        var callback: ((Result) -> Unit)? = null

        private val mResultMap = HashMap<String, Result>()
        /**
         * Held as one lambda instance so stop removes exactly the object that start added.
         */
        private val mScanObserver: (List<ScanResult>) -> Unit = { scanResults ->
            for (scanResult in scanResults) {
                if (scanResult.SSID == null || scanResult.SSID.isEmpty()) {
                    continue
                }
                var isNew = false
                // Keyed by SSID, so several access points with one name merge into one Result, and
                // the last seen BSSID and level win.
                var result = mResultMap[scanResult.SSID]
                if (result == null) {
                    isNew = true
                    result = Result()
                    // The id is the map size at insertion, giving 0, 1, 2 in discovery order until
                    // start clears the map.
                    result.id = mResultMap.size
                    mResultMap[scanResult.SSID] = result
                }
                result.time = System.currentTimeMillis()
                result.ssid = scanResult.SSID
                result.bssid = scanResult.BSSID
                result.rssi = scanResult.level
                val capabilities = scanResult.capabilities
                // "[WPA2-EAP-CCMP]" gives WPA_EAP, "[WPA2-PSK-CCMP]" gives WPA and "[WEP]" gives
                // WEP. Anything else is OPEN, matching the type names setWifiConfiguration
                // accepts.
                if (capabilities.contains("WPA")) {
                    result.type = if (capabilities.contains("EAP")) "WPA_EAP" else "WPA"
                } else if (capabilities.contains("WEP")) {
                    result.type = "WEP"
                } else {
                    result.type = "OPEN"
                }
                // The callback fires only on first sighting; later scans only refresh the fields.
                if (isNew) {
                    LogUtil.i(TAG, result.toJSONString())
                    callback?.invoke(result)
                }
            }
        }

        fun start() {
            // Clearing restarts ids at 0 and makes every network count as new again.
            mResultMap.clear()
            mScanObManager.add(mScanObserver)
        }

        fun stop() {
            mScanObManager.remove(mScanObserver)
        }

        fun getResultById(id: Int): Result? {
            return mResultMap.values.firstOrNull { it.id == id }
        }

        class Result {
            var time: Long = 0
            var id: Int = -1
            var ssid: String = ""
            var bssid: String = ""
            var type: String = ""
            var rssi: Int = 0
            /**
             * A Result is offline when no scan has refreshed it for more than 10 seconds, about
             * two ticks of the 5000 timer.
             */
            fun isOffline(): Boolean {
                return System.currentTimeMillis() - time > 10000
            }

            /**
             * time and bssid are left out of the JSON.
             */
            fun toJSONString(): String {
                val json = JSONObject()
                json.put("id", id)
                json.put("ssid", ssid)
                json.put("type", type)
                json.put("rssi", rssi)
                return json.toString()
            }
        }
    }
}
