/*
 * Turns each accelerometer reading into a total acceleration in multiples of standard gravity. The
 * listener fires when that value exceeds SHAKE_FORCE and more than SHAKE_INTERVAL_MS has passed
 * since the last reported shake. Without a sensor service or an accelerometer, onResume registers
 * nothing and no shake is reported.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Reports a shake of the device: an acceleration well above gravity, at most once a second.
 * Listening runs between onResume and onPause.
 */
class ShakeUtils(context: Context) : SensorEventListener {

    interface OnShakeListener {
        fun onShake()
    }

    var onShakeListener: OnShakeListener? = null

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var lastShake = 0L

    fun onResume() {
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun onPause() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        // Example: a device at rest reads about 9.8 in total, a force near 1; a total of 30 gives
        // about 3.06, which is above 2.5.
        val force = Math.sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH
        val now = System.currentTimeMillis()
        if (force > SHAKE_FORCE && now - lastShake > SHAKE_INTERVAL_MS) {
            // Only reported shakes move this mark, so steady shaking is reported about once a
            // second.
            lastShake = now
            onShakeListener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        const val SHAKE_FORCE = 2.5
        const val SHAKE_INTERVAL_MS = 1000L
    }
}
