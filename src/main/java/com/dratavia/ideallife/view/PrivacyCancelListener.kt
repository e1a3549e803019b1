/*
 * Singleton PrivacyDialog cancel handler; its onCancel does nothing when called.
 */
package com.dratavia.ideallife.view

import com.dratavia.module_common_business.view.PrivacyDialog

object PrivacyCancelListener : PrivacyDialog.OnCancelListener {
    override fun onCancel() {

    }
}
