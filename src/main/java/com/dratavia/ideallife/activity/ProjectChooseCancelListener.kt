/*
 * Cancel-button handler that goes on to the owner activity's gift check, just as the
 * already-has-a-room path does.
 */
package com.dratavia.ideallife.activity

import com.dratavia.module_common_business.view.GTDialog

internal class ProjectChooseCancelListener constructor(private val owner: ProjectChooseCallback) :
    GTDialog.OnCancelListener {
    override fun onCancel() {
        owner.activity.checkGift()
    }
}
