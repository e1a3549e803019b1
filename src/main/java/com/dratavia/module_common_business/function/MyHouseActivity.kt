/*
 * Routed screen for /common/myHouse that only inflates its layout; initData and initView do
 * nothing.
 */
package com.dratavia.module_common_business.function

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.module_common_business.R
import com.sollenia.base.activity.BaseDrataviaActivity

@Route(path = "/common/myHouse")
class MyHouseActivity : BaseDrataviaActivity() {

    override fun getLayoutId(): Int = R.layout.common_activity_my_house

    override fun initData() {
    }

    override fun initView() {
    }
}
