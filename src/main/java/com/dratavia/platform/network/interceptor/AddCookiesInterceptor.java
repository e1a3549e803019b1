/*
 * On every request, reads all saved cookie pairs from shared preferences and joins them into one
 * Cookie header. That header replaces any Cookie header the request already had. With nothing
 * saved, the request goes on unchanged.
 */
package com.dratavia.platform.network.interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Sends the cookies saved by ReceivedCookiesInterceptor as the Cookie header. The second
 * argument ("ch" at both callers) is kept as given; the code shows no use of it.
 */
public class AddCookiesInterceptor implements Interceptor {
    private final Context context;
    public AddCookiesInterceptor(Context context, String tag) {
        // Keeps the application context, so the interceptor does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Map<String, ?> cookies = context.getSharedPreferences(ReceivedCookiesInterceptor.PREFS, Context.MODE_PRIVATE).getAll();
        if (cookies.isEmpty()) {
            return chain.proceed(chain.request());
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, ?> cookie : cookies.entrySet()) {
            // Pairs are joined with "; ". For example, entries a=1 and b=2 become "a=1; b=2", in
            // the map's iteration order.
            if (header.length() > 0) header.append("; ");
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        Request request = chain.request().newBuilder().header("Cookie", header.toString()).build();
        return chain.proceed(request);
    }
}
