/*
 * Base fragment that hides the soft keyboard and forwards title, navigation and pop requests to
 * its hosting activity. Forwarding happens only when the host is a NativeMiniAppHolderActivity;
 * otherwise these calls do nothing.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import com.sollenia.base.activity.BaseLibActivity
import com.sollenia.base.activity.BaseLibFragment

abstract class BaseDrataviaFragment : BaseLibFragment() {

    /**
     * 收起键盘
     */
    fun hideKeyboard() {
        val imm = mActivityCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            // Uses the decor view's window token, so no focused view is needed; the cast throws if
            // the host is not a BaseLibActivity.
            imm.hideSoftInputFromWindow((mActivityCtx as BaseLibActivity).window.decorView.windowToken, 0)
        }
    }

    fun setHolderTitle(title: String) {
        if (mActivityCtx is NativeMiniAppHolderActivity) {
            (mActivityCtx as NativeMiniAppHolderActivity).setHolderTitle(title)
        }
    }

    fun navigation(fragment: BaseLibFragment, bundle: Bundle?, isReplace: Boolean) {
        // Fragment, bundle and replace flag pass through unchanged.
        if (mActivityCtx is NativeMiniAppHolderActivity) {
            (mActivityCtx as NativeMiniAppHolderActivity).navigation(fragment, bundle, isReplace)
        }
    }

    fun popFragment(fragment:BaseLibFragment) {
        if (mActivityCtx is NativeMiniAppHolderActivity) {
            (mActivityCtx as NativeMiniAppHolderActivity).popFragment(fragment)
        }
    }

    /**
     * Reports the back press as not handled by default; subclasses may override to return true.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

}
