/*
 * Fragment that inflates fragment_main_homepage and leaves every lifecycle hook empty, so it shows
 * that layout without binding any data.
 */
package com.dratavia.ideallife.func.main

import android.view.View
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.BaseDrataviaFragment

class PlazaFragment : BaseDrataviaFragment() {

    override fun onFirstView() {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_homepage
    }

    override fun initView(view: View?) {
    }
}
