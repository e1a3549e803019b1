/*
 * Lets the request proceed first, then copies each Set-Cookie name and value into the shared
 * preferences that AddCookiesInterceptor reads. A newer value for the same name overwrites the
 * older one.
 */
package com.dratavia.platform.network.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Saves the name=value of every Set-Cookie of a response, for AddCookiesInterceptor to send.
 */
public class ReceivedCookiesInterceptor implements Interceptor {
    static final String PREFS = "cookies";
    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (String header : response.headers("Set-Cookie")) {
            // Attributes after the first ';' are dropped: "sid=abc; Path=/" keeps only "sid=abc".
            String pair = header.split(";", 2)[0];
            int eq = pair.indexOf('=');
            // eq > 0 skips entries that have no '=' or an empty name.
            if (eq > 0) {
                editor.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        // apply writes in the background and runs even when no cookie arrived.
        editor.apply();
        return response;
    }
}
