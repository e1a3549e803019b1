/*
 * Serializes a few primitive values, strings and byte arrays into bytes. Multi-byte integers are
 * written least significant byte first. Any other type, such as Float, Double or Char, gives null.
 */
package com.sollenia.base.util

object TypeUtil {
    fun toByteArray(data: Any): ByteArray? {
        when {
            data is Byte -> return byteArrayOf(data.toByte())
            // The same array instance is returned, not a copy.
            data is ByteArray -> return data
            // The string is encoded as UTF-8 with no length prefix or terminator.
            data is String -> return data.toByteArray(Charsets.UTF_8)
            data is Boolean -> {
                return if (data) {
                    // A Boolean takes one byte: 1 for true, 0 for false.
                    byteArrayOf(0x01)
                } else {
                    byteArrayOf(0x00)
                }
            }
            // The high byte is taken by shifting, so negative shorts keep their sign bits.
            data is Short -> return byteArrayOf(data.toByte(), (data.toInt() shr 8).toByte())
            // The bytes are little-endian, so 0x12345678 becomes 78 56 34 12. toByte keeps only
            // the low eight bits of each value.
            data is Int -> return byteArrayOf(
                data.toByte(),
                (data ushr 8 and 0xFF).toByte(),
                (data ushr 16 and 0xFF).toByte(),
                (data ushr 24 and 0xFF).toByte()
            )
            // The same order spans eight bytes. -1L gives eight 0xFF bytes, and 1L gives 01
            // followed by seven zeros.
            data is Long -> return byteArrayOf(
                data.toByte(),
                (data ushr 8 and 0xFF).toByte(),
                (data ushr 16 and 0xFF).toByte(),
                (data ushr 24 and 0xFF).toByte(),
                (data ushr 32 and 0xFF).toByte(),
                (data ushr 40 and 0xFF).toByte(),
                (data ushr 48 and 0xFF).toByte(),
                (data ushr 56 and 0xFF).toByte()
            )
        }

        return null
    }
}
