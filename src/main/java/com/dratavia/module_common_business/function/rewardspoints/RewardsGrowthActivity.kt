/*
 * Shows the user's growth screen: a paged list of recent growth records, a horizontal level strip
 * with seven dots and a partly filled progress bar, and a pager of level cards listing each
 * level's rights. initData fills seven placeholder level slots, then starts the record request,
 * lays out the strip, requests level data and builds the pager, in that order. Level data is
 * stored at index ranking + 1, which is also the pager page, the dot index and the strip scroll
 * step. So mLevelData, the pager and the strip stay in step. Rights for other levels load only
 * when their page is selected.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.annotation.SuppressLint
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.rewards.BenefitDynamicEntity
import com.dratavia.module_common_business.data.rewards.BenifitTotalEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.dratavia.module_common_business.utils.defaultPotraitOption
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.view.EasyPagerAdapter
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_common_business.view.WrapViewPager
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

@Route(path = "/common/rewards/growth")
class RewardsGrowthActivity : BaseDrataviaActivity() {
    private val TAG = RewardsGrowthActivity::class.java.simpleName
    var mDynamicAdapter: GrowthDynamicAdapter? = null
    var mPageAdapter: EasyPagerAdapter<BenifitTotalEntity>? = null
    /**
     * Pixel distance between neighbouring level dots, set in initBaseProcess; every bar width and
     * strip scroll offset is a multiple of it.
     */
    var perLevelWidth = 0f
    val mAdapter = MultiTypeAdapter()
    val mItems = Items()
    private var circleRadius = 5f
    private var processMargin = 13f
    /**
     * Number of levels shown (dots labelled lv-1 to lv5); also the size of mLevelData and the
     * number of pager pages.
     */
    private var processCount = 7
    private var mTxtLevelWidth = 24f
    /**
     * Filled share of the whole bar, from 0 to 1, set only from the response for the user's own
     * level.
     */
    private var mCurrentPercent = 0f

    override fun initData() {

        mDynamicAdapter = GrowthDynamicAdapter(this, mLatestDynamic, R.layout.common_item_single_dynamic)
        findViewById<RefreshListView>(R.id.rl_growth).setAdapter(mDynamicAdapter!!)

        // The result is cast to JsonObject and parsed, then the views are set inside
        // runOnUiThread, so they are updated on the main thread whichever thread the callback runs
        // on.
        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.d(TAG, "UserInfo:$result")
                val userInfo = GsonUtils.fromJson2(
                    (result as JsonObject).toString(),
                    ApplicationDataEntity.ApplicationUserInfoEntity::class.java
                )
                runOnUiThread {
                    findViewById<TextView>(R.id.txt_nickeName).text = userInfo.nickName
                    findViewById<ImageView>(R.id.img_potrait).loadNetUrl(
                        this@RewardsGrowthActivity,
                        userInfo.userImg,
                        RequestOptions().defaultPotraitOption().circleCrop()
                    )
                }
            }
        })
        mDynamicAdapter?.notifyDataSetChanged()
        // The placeholders must exist before any level response arrives, because the response
        // writes with set(ranking + 1) and onPageSelected reads mLevelData[position].
        for (i in 0 until processCount) {
            mLevelData.add(BenifitTotalEntity())
        }
        getDynamicPage()
        // This must run before initProcess, which scales by perLevelWidth; it runs synchronously
        // here while the level request is still pending.
        initBaseProcess()
        // With null, no ranking parameter is sent; only a response whose ranking equals
        // userRanking sets the current level and the progress.
        getRankingRights(null)
        initAdapter()

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_rewards_growth
    }

    override fun initView() {
        setTitleText("成长中心")
        findViewById<RefreshListView>(R.id.rl_growth).setEnableLoadMore(true)
        // The load-more indicator is closed after 1000 ms, and the next page is requested using
        // the counter advanced by the last response.
        findViewById<RefreshListView>(R.id.rl_growth).setOnLoadMoreListener {
            it.finishLoadMore(1000)
            getDynamicPage()
        }

        findViewById<LinearLayout>(R.id.ll_growth_rule).setOnClickListener {
            val url = "http://app-dev.example/h5/growUpRules"
            val params = HashMap<String, String>()
            params["url"] = url
            params["title"] = "成长规则"
            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                .toUri(
                    this,
                    "/gt/link/inner"
                )
        }
        //不让进行滚动
        findViewById<HorizontalScrollView>(R.id.scrollView).setOnTouchListener { v, event -> true }
    }

    var mLatestDynamic = ArrayList<BenefitDynamicEntity.SingleDynamicEntity>()
    /**
     * Page numbers start at 1 and advance after each response, so repeated load-more calls walk
     * through the pages 10 records at a time.
     */
    var page = 1
    var limit = 10

    private fun getDynamicPage() {
        val request =
            GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        val call = request.getReputationRecordPage(
            RequestParamsBuilder()
                .putInt("p", page)
                .putInt("c", limit)
                .build() as MutableMap<String, Any>?
        )
        startRequest(call,
            object :
                CommSubscriber<BaseResponse<BenefitDynamicEntity>>(this) {
                override fun onResponse(response: BaseResponse<BenefitDynamicEntity>) {
                    // The first page replaces the list, and the empty view is shown only when that
                    // first page has no entries.
                    if (page == 1) {
                        mLatestDynamic.clear()
                        findViewById<RefreshListView>(R.id.rl_growth).setEmptyTips("今日还没有新增成长值，快去完成任务吧")
                        findViewById<RefreshListView>(R.id.rl_growth).controlContentEmpty(
                            response.data?.list.isNullOrEmpty()
                        )
                    }
                    // The counter advances even when the page came back empty.
                    page++
                    response.data?.list?.let { mLatestDynamic.addAll(it) }
                    mDynamicAdapter?.notifyDataSetChanged()
                }
            })
    }

    var mLevelData = ArrayList<BenifitTotalEntity>()
    var mcurrentLevel = -1

    private fun getRankingRights(ranking: Int?) {
        val request =
            GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        val params = RequestParamsBuilder()
        if (ranking != null) {
            params.putInt("ranking", ranking)
        }
        val call = request.getRankingRights(
            params.build() as MutableMap<String, Any>?
        )
        startRequest(call,
            object :
                CommSubscriber<BaseResponse<BenifitTotalEntity>>(this) {
                override fun onResponse(response: BaseResponse<BenifitTotalEntity>) {
                    // Only the response for the user's own level moves the progress bar, the
                    // distance row and the pager; a response for any other level only fills its
                    // card.
                    if (response.data.ranking == response.data.userRanking) {
                        mcurrentLevel = response.data.userRanking
                        // With 7 levels there are 6 gaps, so each level is 1/6 of the bar. The
                        // partial part is (total - need) / total of one gap, and the 1000 factors
                        // cancel. For example, with total 200 and need 50 it is 0.75 / 6 = 0.125.
                        val perLevelPercent = 1 / (processCount - 1).toFloat()
                        val nextPercent =
                            ((response.data.nextLevelTotalValue - response.data.nextLevelNeedValue) * 1000f * perLevelPercent / response.data.nextLevelTotalValue / 1000).toFloat()
                        // For level 1 in that example, the result is 2/6 + 0.125 ≈ 0.458, so the
                        // fill reaches three quarters of the way from the lv1 dot to the lv2 dot.
                        mCurrentPercent = (mcurrentLevel + 1) * perLevelPercent + nextPercent
                        initProcess()
                        findViewById<TextView>(R.id.txt_next_need).text =
                            response.data.nextLevelNeedValue.toString()
                        findViewById<LinearLayout>(R.id.ll_level_distance).visibility = View.VISIBLE
                        // Page 0 holds lv-1, so level n is page n + 1.
                        findViewById<WrapViewPager>(R.id.vp_level).currentItem =
                            mcurrentLevel + 1
                    }
                    // This replaces the placeholder. A ranking outside -1..5 makes set throw
                    // IndexOutOfBoundsException.
                    mLevelData[(response.data.ranking + 1)] = (response.data)
                    mPageAdapter?.updateView(response.data.ranking + 1)


                    // The title shows the name from the latest response, whichever level was
                    // requested.
                    findViewById<TextView>(R.id.txt_current_level_name).text =
                        response.data.levelName

                }
            }
        )
    }

    private fun initProcess() {
        val screenWidth = ScreenUtils.getScreenWidth()
        val myProcessParams =
            findViewById<View>(R.id.view_current_process).layoutParams as RelativeLayout.LayoutParams
        // Continuing the example, 6 × perLevelWidth × 0.458 ≈ 2.75 × perLevelWidth.
        myProcessParams.width = ((processCount - 1) * perLevelWidth * mCurrentPercent).toInt()
        // The bar starts at the screen centre minus the dot radius, so at scroll 0 its start sits
        // under the centre. The matching end margin lets the strip scroll far enough for the last
        // dot to reach the centre.
        myProcessParams.marginStart =
            ((screenWidth / 2f) - DisplayUtil.dip2px(this, circleRadius)).toInt()
        myProcessParams.marginEnd =
            ((screenWidth / 2f) + DisplayUtil.dip2px(this, circleRadius)).toInt()
        findViewById<View>(R.id.view_current_process).layoutParams = myProcessParams
        // The scroll is posted 300 ms after the width change is requested. It moves the strip by
        // level + 1 steps, bringing the current dot to the centre.
        findViewById<HorizontalScrollView>(R.id.scrollView).postDelayed({
            findViewById<HorizontalScrollView>(R.id.scrollView).smoothScrollTo(
                perLevelWidth.toInt() * (mcurrentLevel + 1), 0
            )
        }, 300)
    }

    @SuppressLint("SetTextI18n")
    private fun initBaseProcess() {
        val screenWidth = ScreenUtils.getScreenWidth()
        // For example, with a 1080 px screen and density 3: 540 − 18 dp × 3 = 486 px per step.
        perLevelWidth =
            screenWidth / 2f - DisplayUtil.dip2px(this, (processMargin + circleRadius))
        val backParams =
            findViewById<View>(R.id.view_back_process).layoutParams as RelativeLayout.LayoutParams
        // The background bar spans all six gaps, while view_current_process covers only the filled
        // share.
        backParams.width = ((processCount - 1) * perLevelWidth).toInt()
        backParams.marginStart =
            ((screenWidth / 2f) - DisplayUtil.dip2px(this, circleRadius)).toInt()
        backParams.marginEnd =
            ((screenWidth / 2f) + DisplayUtil.dip2px(this, circleRadius)).toInt()
        findViewById<View>(R.id.view_back_process).layoutParams = backParams
        //初始化点的margin
        val dotContainerParams =
            findViewById<LinearLayout>(R.id.ll_dot_container).layoutParams as RelativeLayout.LayoutParams
        // The dot row starts half of mTxtLevelWidth left of the centre, so the first item is
        // centred where the bar begins.
        dotContainerParams.marginStart =
            (screenWidth / 2 - DisplayUtil.dip2px(this, mTxtLevelWidth / 2f))
        dotContainerParams.marginEnd =
            (screenWidth / 2 - DisplayUtil.dip2px(this, mTxtLevelWidth / 2f))
        findViewById<LinearLayout>(R.id.ll_dot_container).layoutParams = dotContainerParams

        //初始化底部的点
        for (index in 0 until processCount) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.common_item_process_unreach,
                findViewById(R.id.ll_dot_container),
                false
            )
            val imageview = view.findViewById<View>(R.id.img_dot) as ImageView
            val textview = view.findViewById<View>(R.id.txt_level) as TextView
            // Labels run index 0 → lv-1, index 1 → lv0, up to index 6 → lv5, the same as ranking =
            // index - 1.
            var levelName = index
            if (index == 0) {
                levelName = -1
            } else {
                --levelName
            }
            textview.setText("lv" + levelName)
            // The dot and label views are kept by dot index.
            imageViews.put(index, imageview)
            textviews.put(index, textview)
            findViewById<LinearLayout>(R.id.ll_dot_container).addView(view)
            val singleDotParams = view.layoutParams as LinearLayout.LayoutParams
            if (index != processCount) {
                // With each item mTxtLevelWidth wide, this margin makes item plus margin equal one
                // perLevelWidth step, matching the bar.
                singleDotParams.marginEnd =
                    (perLevelWidth - DisplayUtil.dip2px(this, mTxtLevelWidth)).toInt()
            }
            // This compares the dot index with mcurrentLevel, which is still -1 when initData
            // calls this method.
            if (index == mcurrentLevel) {
                imageview.setImageResource(R.drawable.circle_process_chosen)
            } else {
                imageview.setImageResource(R.drawable.circle_process_unchosen)
            }
        }
    }

    private var imageViews = SparseArray<ImageView>()
    private var textviews = SparseArray<TextView>()

    private fun initAdapter() {
        // A limit equal to processCount keeps every level card alive instead of recreating it on
        // swipe.
        findViewById<WrapViewPager>(R.id.vp_level).offscreenPageLimit = processCount
        mPageAdapter =
            object : EasyPagerAdapter<BenifitTotalEntity>(this) {
                override fun updateView(position: Int, data: BenifitTotalEntity?, view: View) {
                    val rlBenifit = view.findViewById<RecyclerView>(R.id.rl_benifit)
                    // updateView can run many times for the same card, so the divider decoration
                    // is added only once.
                    if (rlBenifit.itemDecorationCount == 0)
                        rlBenifit.addItemDecoration(
                            MultiGapLineGridItemDecoration(
                                mContext,
                                4,
                                20,
                                20
                            )
                        )
                    val currentTips = view.findViewById<TextView>(R.id.txt_current_level_tips)
                    rlBenifit.layoutManager = GridLayoutManager(
                        this@RewardsGrowthActivity,
                        4
                    )

                    // A placeholder has no rights, so its card stays unchanged, including the
                    // tip's visibility, until its data is written and updateView runs again.
                    data?.rights
                        ?.let {
                            val adapter = GrowthBenifitAdapter(
                                this@RewardsGrowthActivity,
                                it,
                                R.layout.common_item_single_benefit
                            )
                            // The "current level" tip shows only on the user's own page
                            // (mcurrentLevel + 1).
                            if (mcurrentLevel + 1 == position)
                                currentTips.visibility = View.VISIBLE
                            else currentTips.visibility = View.INVISIBLE
                            rlBenifit.adapter = adapter
                            adapter.notifyDataSetChanged()
                        }

                }

                override fun createView(position: Int, data: BenifitTotalEntity?): View {
                    val view = LayoutInflater.from(this@RewardsGrowthActivity).inflate(
                        R.layout.common_layout_level_card,
                        findViewById(R.id.vp_level),
                        false
                    )
                    return view
                }


            }
        findViewById<WrapViewPager>(R.id.vp_level).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Selecting a page scrolls the strip by the same number of steps, keeping the
                // matching dot centred.
                findViewById<HorizontalScrollView>(R.id.scrollView).smoothScrollTo(
                    perLevelWidth.toInt() * position, 0
                )
                if (position == mcurrentLevel + 1) {
                    findViewById<LinearLayout>(R.id.ll_level_distance).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_level_distance).visibility = View.INVISIBLE
                }
                // Rights are fetched lazily: position - 1 converts the page back to a ranking, and
                // the response fills mLevelData[position].
                if (mLevelData[position].rights.isNullOrEmpty())
                    getRankingRights(position - 1)
                // For a placeholder this name is empty until the request above returns and sets
                // the title itself.
                findViewById<TextView>(R.id.txt_current_level_name).text =
                    mLevelData[position].levelName

            }
        })
        // The data is set before the adapter is attached, so the pager starts with all seven
        // pages.
        mPageAdapter?.setData(mLevelData)
        findViewById<WrapViewPager>(R.id.vp_level).adapter = mPageAdapter


    }
}
