/*
 * Process-wide singleton that opens pages through named IRouter engines and also builds explicit
 * activity intents. Before toUri will run, callers must register an engine with setRouterEngine
 * and a fallback web page uri with setWebPageUrl. Extras gathered by with, withString, withBoolean
 * and withInt live in one shared bundle, which is handed to the engine only for Activity contexts.
 * registerComponent separately creates IApplicationLike components by class name, once per name.
 */
package com.dratavia.platform.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由
 */

public class NavRouter {

    private static HashMap<String, IApplicationLike> components = new HashMap<>();

    private Bundle bundle = new Bundle();

    /**
     * Keyed by RouterData.getEngine(); registering a second RouterData under the same engine name
     * replaces the first.
     */
    Map<String, RouterData> realRouterEngines = new HashMap<>();

    private volatile boolean webPagePathEnabled;

    private volatile boolean routerEnigineEnabled;

    public Uri mWebPagePath;

    public static final String DEFAULT = "ARouter";

    public static final NavRouter getInstance() {
        return NavRouterHolder.INSTANCE;
    }

    public NavRouter setWebPageUrl(Uri webPagePath) {
        this.mWebPagePath = webPagePath;
        this.webPagePathEnabled = true;
        return this;
    }

    public NavRouter setRouterEngine(RouterData routerData) {
        realRouterEngines.put(routerData.getEngine(), routerData);
        routerEnigineEnabled = true;
        return this;
    }

    public IntentBuilder toActivity(Context context, Class tartgetClazz) {
        IntentBuilder builder = new IntentBuilder(context, tartgetClazz);
        return builder;
    }

    /**
     * Replaces the shared bundle with the caller's own object, so the later clear() in toUri
     * empties that same object.
     */
    public NavRouter with(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public NavRouter withString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public NavRouter withBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public NavRouter withInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public void toUri(Context context, String uri) {
        toUri(context, Uri.parse(uri));
    }

    public void toUri(Context context, Uri uri) {
        toUri(context, uri, false, -1, DEFAULT);
    }

    public void toUri(Context context, Uri uri, String engineName) {
        toUri(context, uri, false, -1, engineName);
    }

    public void toUri(Context context, Uri uri, boolean forceWeb) {
        toUri(context, uri, forceWeb, -1, DEFAULT);
    }

    /**
     * The shorter overloads pass requestCode -1, and engineName must match a key registered
     * through setRouterEngine.
     */
    public void toUri(Context context, Uri uri, boolean forceWeb, int requestCode, String engineName) {
        if (!webPagePathEnabled) {
            throw new IllegalStateException("Must set the webpage path");
        }
        if (!routerEnigineEnabled) {
            throw new IllegalStateException("Must set the router engine");
        }
        if (forceWeb) {
            // forceWeb ignores the given uri and opens the configured web page path instead.
            realRouterEngines.get(engineName).getRouter().openPage(context, mWebPagePath);
        } else {
            if (context instanceof Activity) {
                realRouterEngines.get(engineName).getRouter().openPageForResult((Activity)context, uri, requestCode, bundle);
                // The bundle is cleared only in this branch, so extras added before a non-Activity
                // call stay for the next navigation.
                bundle.clear();
            } else {
                realRouterEngines.get(engineName).getRouter().openPage(context, uri);
            }
        }
    }

    /**
     * 运用反射技术利用类名进行类对象的实例化
     *
     * @param classname
     * @param context
     */
    public void registerComponent(String classname, Context context) {
        try {
            if (TextUtils.isEmpty(classname))
                return;

            // Already-registered names are skipped, so onCreate never runs twice for one class
            // name.
            if (components.keySet().contains(classname))
                return;
            Class<?> clazz = Class.forName(classname);
            // newInstance needs a public no-argument constructor; any failure here or in onCreate
            // is printed and swallowed.
            IApplicationLike applicationLike = (IApplicationLike) clazz.newInstance();
            applicationLike.onCreate(context);
            // The component is stored only after onCreate returns, so one whose onCreate throws is
            // not recorded and a later call tries again.
            components.put(classname, applicationLike);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回内部真正的对象
     *
     * @return
     */
    public Object returnEngine(String engineName) {
        // An unknown engine name gives null instead of throwing.
        if(realRouterEngines.containsKey(engineName)) {
            return realRouterEngines.get(engineName).getRouter().returnEngine();
        } else {
            return null;
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class.
     */
    private static class NavRouterHolder {
        private static final NavRouter INSTANCE = new NavRouter();
    }

    /**
     * Inner builder for an explicit Intent to one activity class; its extras go straight into the
     * Intent, not the shared bundle, and setUp starts it from the stored context.
     */
    public class IntentBuilder {

        private Intent mIntent;
        private final Context mContext;

        public IntentBuilder(Context context, Class tartgetClazz) {
            mIntent = new Intent(context, tartgetClazz);
            mContext = context;
        }

        public IntentBuilder putString(String key, String value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public IntentBuilder putInt(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public IntentBuilder putBoolean(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }

        /**
         * 页面开启导航
         */
        public void setUp() {
            mContext.startActivity(mIntent);
        }


    }


}
