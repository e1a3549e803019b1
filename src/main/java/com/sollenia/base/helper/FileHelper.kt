/*
 * Reads a whole file into memory and returns its bytes as Base64 text.
 */
package com.sollenia.base.helper

import android.util.Base64

import java.io.File
import java.io.FileInputStream

object FileHelper {
    fun pathToBase64(path: String): String {
        val file = File(path)
        val inputFile = FileInputStream(file)
        val buffer = ByteArray(file.length().toInt())
        inputFile.read(buffer)
        inputFile.close()
        // Base64.DEFAULT inserts line breaks into longer output.
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }
}
