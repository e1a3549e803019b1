/*
 * Holds the decoded QR text passed to CallbackManager.success after a successful scan.
 */
package com.sollenia.base.qrcode

data class QRCodeResult(val text: String)
