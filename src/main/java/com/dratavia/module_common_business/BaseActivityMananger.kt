package com.dratavia.module_common_business

import android.app.Activity

object BaseActivityMananger {

    /**
     * Process-wide slot for one listener, null until set; assigning again replaces the previous
     * one.
     */
    var mBaseActivityManageListener: BaseActivityManageListener? = null

    interface BaseActivityManageListener  {
        fun popStack()
        fun popStack(activity: Activity)
    }

}
