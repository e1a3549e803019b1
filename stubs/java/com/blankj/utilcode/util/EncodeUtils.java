// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.util.Base64;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String base64Encode2String(byte[] input) {
        if (input == null || input.length == 0) return "";
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
