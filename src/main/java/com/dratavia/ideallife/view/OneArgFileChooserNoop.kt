/*
 * Being an object, every use shares one instance, typed as a no-argument function.
 */
package com.dratavia.ideallife.view

/**
 * An empty callback that is used where a file chooser handler is required.
 */
object OneArgFileChooserNoop: () -> Unit {
    override fun invoke() {
    }
}
