/*
 * Implements SmartRefresh's default header creator as a singleton; each call builds a new
 * CircleHeader from the given context, so calls never share one header instance.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import com.dratavia.module_common_business.view.CircleHeader
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 设置全局组件
 */
internal object CircleHeaderCreator : DefaultRefreshHeaderCreator {

    /**
     * 自定义头部
     */
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): CircleHeader {
        return CircleHeader(context)
    }
}
