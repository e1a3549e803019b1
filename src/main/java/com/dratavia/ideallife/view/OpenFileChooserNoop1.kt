package com.dratavia.ideallife.view

/**
 * An empty callback that is used where a file chooser handler is required.
 */
object OpenFileChooserNoop1: () -> Unit {
    override fun invoke() {
    }
}
