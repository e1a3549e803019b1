/*
 * Implements SmartRefresh's default footer creator as a singleton that builds a new ClassicsFooter
 * on each call.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * 设置全局组件
 */
internal object ClassicsFooterCreator : DefaultRefreshFooterCreator {

    /**
     * 自定义底部
     */
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): ClassicsFooter {
        // setSpinnerStyle returns the footer itself, so the styled instance is returned; Translate
        // moves the footer along with the pulled content.
        return ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate)
    }
}
