/*
 * Shows the reward task categories fetched from the server as a swipeable pager, with one fragment
 * per category and a tab strip above it. initData reads the requested tab from the INDEX extra,
 * then asks the server for the task types. When the response arrives, the types are appended to
 * mTypes and initCate builds the pager adapter and the tab navigator from that list, then binds
 * the two together. The requested tab is selected 100 ms later, once the pager already has its
 * adapter.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.RewardsTaskEntity
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.module_common_business.view.ListTabIndicatorTitleView
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

import kotlinx.android.synthetic.main.common_activity_rewards_taskcenter.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@Route(path = "/common/rewards/task")
class RewardsTaskActivity : BaseDrataviaActivity() {

    /**
     * Tab requested by the caller. Stays 0 when intentDelegate is null or the INDEX extra is
     * absent, and 0 means the first tab is kept.
     */
    var mChosenIndex = 0
    /**
     * Server categories that set the tab count, the tab titles and each page's type argument. Each
     * response is appended to this list, not swapped in.
     */
    val mTypes = ArrayList<RewardsTotalEntity.RewardsSingleTaskTypeEntity>()
    val mTasks = ArrayList<RewardsTaskEntity>()

    override fun initData() {
        mChosenIndex = intentDelegate?.getIntExtra("INDEX", 0) ?: 0
        getTaskType()
    }

    private fun getTaskType() {
        val api = GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        val params = RequestParamsBuilder().build() as HashMap<String, Any>
        startRequest(api.getTaskType(params), object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsTaskTotalEntity>>(this) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsTaskTotalEntity>) {
                val entity = response.data
                // When data is null, no tabs are built. When only activityType is null, initCate
                // still runs on the current mTypes, which is empty on a first load, so the pager
                // gets zero pages.
                entity?.let {
                    it.activityType?.let { types ->
                        mTypes.addAll(types)
                    }
                    initCate(mTypes)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_rewards_taskcenter
    }

    override fun initView() {
        setTitleText("任务中心")
        setTitleBarColor(R.color.color_white)
    }

    private fun initCate(list: List<RewardsTotalEntity.RewardsSingleTaskTypeEntity>) {
        val fragments = ArrayList<Fragment>()
        // Keeps every page alive once it is created. With 4 categories, up to 4 pages on either
        // side of the current one stay in memory.
        vp_task.offscreenPageLimit = list.size
        vp_task.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return if (position < fragments.size) {
                    fragments[position]
                } else {
                    // Page n gets a fragment for the category type at index n of mTypes. This
                    // lines up with getCount because getTaskType passes mTypes itself as list.
                    RewardsTaskTypeFragment.newInstance(mTypes[position].activityType)
                }
            }

            override fun getCount(): Int {
                return list.size
            }

            fun getObjectAtPosition(position: Int): Any = getItem(position)
        }

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = list.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ListTabIndicatorTitleView(context).apply {
                    // Converts 18dp of horizontal padding to pixels for the screen density.
                    val padding = DisplayUtil.dip2px(this@RewardsTaskActivity, 18f)
                    setPadding(padding, 0, padding, 0)
                    normalColor = ContextCompat.getColor(this@RewardsTaskActivity, R.color.color_main_font)
                    selectedColor = ContextCompat.getColor(this@RewardsTaskActivity, R.color.color_cate_green)
                    text = mTypes[index].name
                    // Tapping a title moves the pager. Swipes in the other direction reach the tab
                    // strip through ViewPagerHelper.bind below.
                    setOnClickListener {
                        vp_task.currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = object : LinePagerIndicator(context) {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        vp_task.getChildAt(position)
                    }
                }
                // The underline uses the same green as a selected title.
                indicator.setColors(ContextCompat.getColor(this@RewardsTaskActivity, R.color.color_cate_green))
                indicator.mode = 1
                return indicator
            }
        }
        task_indicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the tab strip so the underline
        // follows the pages.
        ViewPagerHelper.bind(task_indicator, vp_task)
        if (list.size > 1) {
            vp_task.currentItem = 0
        }
        // switch to the tab passed in via INDEX
        vp_task.postDelayed({
            if (mChosenIndex != 0) {
                vp_task.currentItem = mChosenIndex
            }
        }, 100)
    }

}
