/*
 * Splits a base64 data URL into its media type and decoded bytes. Only parse can construct it, so
 * every instance has a non-empty format and non-empty data.
 */
package com.sollenia.base.other

import android.util.Base64

class DataUrl {

    val format : String
    val data : ByteArray

    private constructor(format: String, data: ByteArray){
        this.format = format
        this.data = data
    }

    companion object {
        /**
         * Returns null unless the string starts with "data:" in any letter case, contains exactly
         * one ";base64," separator, decodes, and yields a non-empty type and payload; decoding
         * errors are swallowed.
         */
        fun parse(str:String):DataUrl?{
            if (str.isNotEmpty() && str.startsWith("data:",true)){
                try {
                    val items = str.split(";base64,")
                    if (items.size == 2){
                        val format = items[0].replace("data:","")
                        val data = Base64.decode(items[1], Base64.NO_WRAP)
                        if (format.isNotEmpty() && data.isNotEmpty()){
                            return DataUrl(format,data)
                        }
                    }
                }catch (e:Exception){}
            }
            return null
        }
    }

    /**
     * The type is lower-cased and trimmed first, so " IMAGE/PNG" gives ".png"; any unknown type
     * gives an empty string.
     */
    fun getSuffix() : String {
        var format = this.format.toLowerCase().trim()
        when(format){
            "image/jpg", "image/jpeg" -> return ".jpg"
            "image/png" -> return ".png"
            "image/gif" -> return ".gif"
            else -> return ""
        }
    }

}
