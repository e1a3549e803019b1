// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Utils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application sApp;
    private static final Map<Object, OnAppStatusChangedListener> STATUS_LISTENERS = new LinkedHashMap<>();
    private static int sStarted;

    private Utils() {
    }

    /**
     * The app never calls init, so the Application is taken from the running ActivityThread (each
     * time: a host may start a new Application, as Robolectric does for every test).
     */
    static Application getApp() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no Application", e);
        }
        if (app != sApp) {
            sApp = app;
            sStarted = 0;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityStarted(Activity activity) {
                    if (sStarted++ == 0) notifyStatus(activity, true);
                }

                @Override public void onActivityStopped(Activity activity) {
                    if (activity.isChangingConfigurations() || sStarted == 0) return;
                    if (--sStarted == 0) notifyStatus(activity, false);
                }

                @Override public void onActivityCreated(Activity a, Bundle b) { }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) { }
            });
        }
        return app;
    }

    static void putStatusListener(Object key, OnAppStatusChangedListener listener) {
        getApp();
        STATUS_LISTENERS.put(key, listener);
    }

    static void removeStatusListener(Object key) {
        STATUS_LISTENERS.remove(key);
    }

    private static void notifyStatus(Activity activity, boolean foreground) {
        for (OnAppStatusChangedListener l : STATUS_LISTENERS.values().toArray(new OnAppStatusChangedListener[0])) {
            if (foreground) l.onForeground(activity);
            else l.onBackground(activity);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }

    /** Callers override either the 1.25 pair (no arguments) or the later pair (with the Activity). */
    public interface OnAppStatusChangedListener {
        default void onForeground() {
        }

        default void onBackground() {
        }

        default void onForeground(Activity activity) {
            onForeground();
        }

        default void onBackground(Activity activity) {
            onBackground();
        }
    }

    public interface Callback<T> {
        void onCall(T data);
    }

    /** The library's own FileProvider, so AppUtils.installApp can hand the APK to the installer. */
    public static class FileProvider4UtilCode extends FileProvider {
    }
}
