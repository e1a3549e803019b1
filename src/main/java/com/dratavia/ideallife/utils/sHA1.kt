/*
 * Hashes only the first signing certificate and joins uppercase byte pairs with colons, so bytes
 * 10 and 255 become "0A:FF". No signature, or any failure, gives an empty string.
 */
package com.dratavia.ideallife.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/** SHA1 of the app's signing certificate, as colon-separated hex. */
object sHA1 {

    @Suppress("DEPRECATION")
    fun getShA1(context: Context): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val cert = info.signatures?.firstOrNull()?.toByteArray() ?: return ""
            MessageDigest.getInstance("SHA1").digest(cert).joinToString(":") { String.format("%02X", it) }
        } catch (e: Exception) {
            ""
        }
    }
}
