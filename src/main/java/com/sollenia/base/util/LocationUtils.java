/*
 * Static helper around one LocationManager and one wrapper listener. register() picks the best
 * enabled provider, drops the previous wrapper, hands the caller the last known fix and starts
 * updates; unregister() stops them. Both are synchronized on the class, so the shared fields
 * change under one lock.
 */
package com.sollenia.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location updates from the system LocationManager: one listener at a time. init(Context) comes
 * first (MrSdk does it).
 */
public class LocationUtils {
    private static Context sContext;
    private static LocationManager sManager;
    private static LocationListener sListener;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when the network or the GPS provider is on; false when there is no LocationManager.
        return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /**
     * Reports the last known fix at once, then updates every minTime ms / minDistance m. False
     * when no provider is on. Throws SecurityException without the location permission.
     */
    @SuppressLint("MissingPermission")
    public static synchronized boolean register(long minTime, long minDistance, final OnLocationChangeListener listener) {
        // Without init() there is no context, and register returns false.
        if (listener == null || sContext == null) return false;
        sManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
        if (sManager == null || !isLocationEnabled(sContext)) return false;
        // Default Criteria with enabledOnly set to true: any enabled provider, or null if there is
        // none.
        String provider = sManager.getBestProvider(new Criteria(), true);
        if (provider == null) return false;
        // Removes the previous wrapper, so only the newest caller receives updates.
        unregister();
        // The fix may be null when the provider has none yet.
        listener.getLastKnownLocation(sManager.getLastKnownLocation(provider));
        sListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            // Provider on and off changes are not passed to the caller.
            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        // This overload posts callbacks on the calling thread's Looper, so register must run on a
        // thread that has one; minDistance is widened to float.
        sManager.requestLocationUpdates(provider, minTime, minDistance, sListener);
        return true;
    }

    public static synchronized void unregister() {
        if (sManager != null && sListener != null) {
            sManager.removeUpdates(sListener);
        }
        // Cleared even when no manager exists, so a later register starts fresh.
        sListener = null;
    }

    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
