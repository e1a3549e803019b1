/*
 * Clears the shared boolean reference, so every holder sees false.
 */
package com.dratavia.ideallife.view

import kotlin.jvm.internal.Ref

class ResetFileChooserListener(
    private val listener: Ref.BooleanRef
): () -> Unit {
    override fun invoke() {
        listener.element = false
    }
}
