/*
 * A singleton holding one nullable listener whose two popStack callbacks target either no activity
 * or a given Activity.
 */
package com.dratavia.module_common_business

import android.app.Activity

object BaseActivityMananger {

    /**
     * Renames the generated setter so it does not clash with the explicit
     * setMBaseActivityManageListener below.
     */
    @set:JvmName("mBaseActivityManageListener")
    var mBaseActivityManageListener: BaseActivityManageListener? = null

    fun setMBaseActivityManageListener(listener: BaseActivityManageListener?) { mBaseActivityManageListener = listener }

    interface BaseActivityManageListener  {
        fun popStack()
        fun popStack(activity: Activity)
    }

}
