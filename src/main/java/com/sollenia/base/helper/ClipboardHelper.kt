/*
 * Wraps the system clipboard service held in one shared field; initialize must run before clear,
 * set or get, each of which throws otherwise.
 */
package com.sollenia.base.helper

import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {
    private var mClipboardManager: ClipboardManager? = null

    fun initialize(context: Context) {
        mClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun clear() {
        assertInitialize()
        mClipboardManager?.text = ""
    }

    fun set(text: String) {
        assertInitialize()
        mClipboardManager?.text = text
    }

    fun get(): String {
        assertInitialize()
        // A clipboard with no text yields an empty string rather than null.
        return mClipboardManager?.text?.toString() ?: ""
    }

    private fun assertInitialize() {
        if (mClipboardManager == null) {
            throw Exception("ClipboardHelper未初始化")
        }
    }
}
