/*
 * Activity that only inflates activity_long_image; its view and data setup hooks do nothing.
 */
package com.dratavia.ideallife.func.main

import com.dratavia.ideallife.R
import com.sollenia.base.activity.BaseDrataviaActivity

class LongImageActivity : BaseDrataviaActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_long_image
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
