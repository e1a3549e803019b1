/*
 * Singleton PrivacyDialog ensure handler that, on confirm, stores true under the key IS_AGREE_SCAN
 * through UserInfoHelper.
 */
package com.dratavia.ideallife.view

import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.view.PrivacyDialog

object PrivacyEnsureListener : PrivacyDialog.OnEnsureListener {
    override fun onEnsure() {
        UserInfoHelper.putBoolean("IS_AGREE_SCAN", true)
    }
}
