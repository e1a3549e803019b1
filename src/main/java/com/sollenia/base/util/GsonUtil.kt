/*
 * Reads typed values out of Gson JsonElements with a fallback. A Kotlin null or a JSON null yields
 * the caller's default; anything else goes through Gson's own as-conversion. Each getter repeats
 * that two-step check, and the extension forms at the end just forward to the getters. Defaults
 * are false, an empty string, -1 for numbers and null for objects and arrays.
 */
package com.sollenia.base.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object GsonUtil {
    fun getBoolean(element: JsonElement?, defValue: Boolean = false): Boolean {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                // A present value of the wrong shape does not fall back to the default. Gson's
                // conversion decides instead, and an object or array element throws here.
                element.asBoolean
            }
        }
    }

    fun getString(element: JsonElement?, defValue: String = ""): String {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                // Numbers and booleans come back as their text, so 5 gives "5". An object element
                // throws.
                element.asString
            }
        }
    }

    fun getInt(element: JsonElement?, defValue: Int = -1): Int {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                // A string primitive such as "12" converts to 12, but "abc" throws
                // NumberFormatException. Only null or JSON null is replaced by the default.
                element.asInt
            }
        }
    }

    fun getFloat(element: JsonElement?, defValue: Float = -1f): Float {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                element.asFloat
            }
        }
    }

    fun getDouble(element: JsonElement?, defValue: Double = -1.0): Double {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                element.asDouble
            }
        }
    }

    fun getJsonObject(element: JsonElement?, defValue: JsonObject? = null): JsonObject? {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                // An element that is present but is not an object throws IllegalStateException
                // instead of returning the default.
                element.asJsonObject
            }
        }
    }

    fun getJsonArray(element: JsonElement?, defValue: JsonArray? = null): JsonArray? {
        return if (element == null) {
            defValue
        } else {
            if (element.isJsonNull) {
                defValue
            } else {
                element.asJsonArray
            }
        }
    }

    // Extension forms of the getters above (AlbumHelper calls `element.getInt()` and so on).
    @JvmName("getBooleanExt")
    fun JsonElement?.getBoolean(defValue: Boolean = false): Boolean = GsonUtil.getBoolean(this, defValue)

    @JvmName("getStringExt")
    fun JsonElement?.getString(defValue: String = ""): String = GsonUtil.getString(this, defValue)

    /**
     * These extensions are declared inside the object. Callers elsewhere bring them into scope by
     * importing them from GsonUtil or by running inside with(GsonUtil).
     */
    @JvmName("getIntExt")
    fun JsonElement?.getInt(defValue: Int = -1): Int = GsonUtil.getInt(this, defValue)

    /**
     * Only Boolean, String, Int and Double have extension forms. Float, object and array reads go
     * through the plain getters.
     */
    @JvmName("getDoubleExt")
    fun JsonElement?.getDouble(defValue: Double = -1.0): Double = GsonUtil.getDouble(this, defValue)
}
