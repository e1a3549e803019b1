/*
 * Shadows WebView to record, in call order, every script passed to evaluateJavascript before
 * handing it on to ShadowWebView. Page reads the app's messages to the page from this record.
 */
package com.dratavia.ideallife;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every script the app evaluates in a web view (no page script runs under Robolectric). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Guarded by its own monitor, which Page.read takes too while copying.
     */
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        super.evaluateJavascript(script, callback);
    }
}
