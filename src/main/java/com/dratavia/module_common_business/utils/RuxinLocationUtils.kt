/*
 * Builds an AMap location client set up for one high-accuracy fix and returns it without starting
 * it. The caller must start the client and later stop or destroy it.
 */
package com.dratavia.module_common_business.utils

import android.annotation.SuppressLint
import android.content.Context

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class RuxinLocationUtils {
    companion object{
        @SuppressLint("CheckResult")
        fun getAmapLocation(context: Context, listener: AMapLocationListener, enableCache: Boolean) : AMapLocationClient? {
            val aMapLocationClient = AMapLocationClient(context)
            val locationOption = AMapLocationClientOption()
            aMapLocationClient.setLocationListener(listener)
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Interval is in milliseconds. With isOnceLocation set, the listener receives a single
            // result rather than periodic updates.
            locationOption.interval = 100

            locationOption.isOnceLocation = true

            locationOption.isOnceLocationLatest = true

            // The caller decides whether a cached position may satisfy the request.
            locationOption.isLocationCacheEnable = enableCache

            aMapLocationClient.setLocationOption(locationOption)
            return aMapLocationClient
        }
    }
}
