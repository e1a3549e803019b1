/*
 * Tracks whether the network reaches a configured host, and reports the connection type. After
 * initialize stores the host, a repeating TimerManager loop (interval 10000) and the connectivity
 * callback both start asynchronous pings. Their results update the shared isReachable flag, which
 * the disconnect callback also clears directly.
 */
package com.sollenia.base.helper

import com.blankj.utilcode.util.NetworkUtils
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.util.LogUtil

object NetworkHelper {

    private val TAG = NetworkHelper::class.java.simpleName

    /**
     * Starts true, so it reads as reachable until a ping or a disconnect says otherwise.
     */
    var isReachable = true
        private set
    private var mLastCheckReachableTime = 0L
    private var mPingHost = ""

    fun getType(): String {
        return when (NetworkUtils.getNetworkType()) {
            // All cellular generations collapse into a single WWAN label.
            NetworkUtils.NetworkType.NETWORK_2G, NetworkUtils.NetworkType.NETWORK_3G, NetworkUtils.NetworkType.NETWORK_4G -> "WWAN"
            NetworkUtils.NetworkType.NETWORK_WIFI -> "WIFI"
            NetworkUtils.NetworkType.NETWORK_ETHERNET -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    /** pingHost: the host whose answer counts as reachable (the app's backend). */
    fun initialize(pingHost: String) {
        mPingHost = pingHost
        TimerManager.loop({ _, _ ->
            checkReachable()
        }, 10000)

        NetworkUtils.registerNetworkStatusChangedListener(object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onDisconnected() {
                LogUtil.i(TAG, "onDisconnected")
                isReachable = false
            }

            override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                LogUtil.i(TAG, "onConnected type: ${networkType?.name}")
                checkReachable()
            }
        })
    }

    private fun checkReachable() {
        // Captured before the ping starts, so results are ordered by request time rather than by
        // reply time.
        val time = System.currentTimeMillis()
        NetworkUtils.isAvailableByPingAsync(mPingHost) {
            // Only results of a check newer than the last handled one count
            if (time > mLastCheckReachableTime) {
                mLastCheckReachableTime = time
                if (isReachable != it) {
                    isReachable = it
                    LogUtil.i(TAG, "isAvailableByDnsAsync $isReachable")
                }
            }
        }
    }
}
