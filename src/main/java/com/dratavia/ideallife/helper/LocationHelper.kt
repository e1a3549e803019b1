/*
 * Keeps one app-wide location subscription. register subscribes through LocationUtils when
 * location permission is granted, and each callback caches the newest fix and pushes non-null
 * fixes to locationObManager subscribers. A flag stops repeated register calls from subscribing
 * twice, and unregister clears it. Callers read the cached fix directly or as JSON.
 */
package com.dratavia.ideallife.helper

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.os.Bundle
import com.blankj.utilcode.util.PermissionUtils
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.sollenia.base.manager.ObserverManager
import com.sollenia.base.util.LocationUtils
import com.sollenia.base.util.LogUtil

object LocationHelper {
    private val TAG: String = LocationHelper::class.java.simpleName
    val locationObManager = ObserverManager<Location>()
    private var mIsRegistered: Boolean = false
    private var mLastLocation: Location? = null

    fun getLastLocation() = mLastLocation

    fun getLastLocationJsonObject() = mLastLocation?.let { toJsonObject(it) }

    fun register() {
        // Repeat calls return here, so no second listener is added.
        if (mIsRegistered) return

        // Without permission the flag stays false, so a later call can try again.
        if (PermissionUtils.isGranted(ACCESS_FINE_LOCATION)) {
            try {
                LocationUtils.register(3000, 300, object : LocationUtils.OnLocationChangeListener {
                    override fun getLastKnownLocation(location: Location?) {
                        LogUtil.i(TAG, "getLastKnownLocation $location")
                        // Even a null location overwrites the cache, but only non-null ones reach
                        // observers.
                        mLastLocation = location
                        location?.let { locationObManager.notify(it) }
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                        LogUtil.i(TAG, "onStatusChanged $provider $status")
                    }

                    override fun onLocationChanged(location: Location?) {
                        LogUtil.i(TAG, "onLocationChanged $location")
                        mLastLocation = location
                        location?.let { locationObManager.notify(it) }
                    }

                })
                mIsRegistered = true
            } catch (e: SecurityException) {
                LogUtil.i(TAG, "没有定位权限")
            }
        }
    }

    fun unregister() {
        try {
            LocationUtils.unregister()
            // If unregister throws, the flag is left true.
            mIsRegistered = false
        } catch (e: SecurityException) {
            LogUtil.i(TAG, "没有定位权限")
        }
    }

    /**
     * A null location gives null; otherwise only latitude and longitude are kept.
     */
    fun toJsonObject(location: Location?): JsonObject? {
        location?.let {
            return jsonObject("latitude" to it.latitude, "longitude" to it.longitude)
        }
        return null
    }

}
