/*
 * Shows a rewards homepage: a collapsing header with the user's growth value, level medal,
 * progress to the next level and last change, a scrolling notice with the number of participating
 * users, and a two-row list of task center and exchange history. initData binds the list to
 * mItems, then asks for the main account token, and only on success calls getRewardsHomepage. That
 * method fires independent requests whose answers arrive in any order and write into the header
 * views or into mItems. Slot 0 holds the task center entity and slot 1 the points entity. The page
 * field tracks the next history page across refresh and load-more.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.animation.ValueAnimator
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.defaultImageOption
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.setContentMarquee
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_common_business.viewbinder.HomepageHeaderBinder
import com.dratavia.module_common_business.viewbinder.HomepagePointsBinder
import com.dratavia.module_common_business.viewbinder.HomepageTaskCenterBinder
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.noober.background.drawable.DrawableCreator
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * ARouter registers the activity under this path, so other modules open it by path rather than by
 * class.
 */
@Route(path = "/common/rewards/homepage")

class RewardsHomepageActivity : BaseDrataviaActivity() {

    /**
     * rv: slot 0 the task center, slot 1 the points, written in place as their answers come
     */
    val mItems: Items = Items(listOf(RewardsTotalEntity.RewardsTaskTotalEntity(), RewardsTotalEntity.RewardsTotalPointsEntity()))
    /**
     * Renders mItems and picks a binder by the runtime class of each item, so every class placed
     * in mItems must be registered in initData.
     */
    val mAdapter = MultiTypeAdapter()

    /**
     * 换取任务兑换积分历史分页数
     */
    var page = 1

    /**
     * Wires the user interactions: tapping the level panel, collapsing the app bar, pulling to
     * refresh and loading more history.
     */
    override fun initView() {
        findViewById<ConstraintLayout>(R.id.cl_user_level).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Opens the growth page by router path, with this activity as the starting
                // context.
                NavRouter.getInstance().toUri(
                    this@RewardsHomepageActivity,
                    "/common/rewards/growth"
                )
            }
        })

        val lvHeader = findViewById<ImageView>(R.id.img_title_bar)
        // The original title image is kept here because the collapsed state clears it with
        // setImageDrawable(null), and expanding must put it back.
        val drawableTrans = lvHeader.drawable

        //根据滑动距离切换标题栏背景
        findViewById<AppBarLayout>(R.id._barLayout).addOnOffsetChangedListener(object:AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // AppBarLayout reports 0 when fully expanded and more negative values as it
                // collapses. Past 300 pixels, for example at -301, the bar turns solid green; from
                // -300 up to 0 the transparent image returns.
                if (verticalOffset < -300) {
                    findViewById<ImageView>(R.id.img_title_bar).setImageDrawable(null)
                    findViewById<ImageView>(R.id.img_title_bar).setBackgroundColor(Color.parseColor("#00764E"))
                } else {
                    findViewById<ImageView>(R.id.img_title_bar).setImageDrawable(drawableTrans)
                    findViewById<ImageView>(R.id.img_title_bar).background = null
                }
            }

        })

        // The outer layout only refreshes. Paging is handled by the list's own listener below, so
        // two load-more triggers never compete.
        findViewById<SmartRefreshLayout>(R.id._root).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id._root).setOnRefreshListener(object:OnRefreshListener{

            // Resets paging to 1 before reloading, so the history answer replaces slot 1 instead
            // of appending to it.
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                // Closes the indicator after 1000 ms whatever the requests return, so a slow or
                // failed request cannot leave it spinning.
                it.finishRefresh(1000)
                getRewardsHomepage()
            }
        })

        findViewById<RefreshListView>(R.id.rl_rewards).setOnLoadMoreListener(object:OnLoadMoreListener{

            // Asks for the page number currently held in page, which the previous history answer
            // has already advanced.
            override fun onLoadMore(it: RefreshLayout) {
                it.finishLoadMore(1000)
                getLatestPoints()
            }
        })

        //关闭item变化动画
        (findViewById<RefreshListView>(R.id.rl_rewards).realListView.itemAnimator)?.changeDuration = 0

    }

    /**
     * Only delegates to the base class; requests started here are not cancelled in this override.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.common_activity_rewards_homepage

    /**
     * Styles the notice, binds the adapter and registers one binder per item class before the data
     * load starts.
     */
    override fun initData() {
        // A rounded background with a 14 dp radius, converted to pixels for the current screen
        // density, and the same green used by the collapsed title bar.
        val backDrawable =
            DrawableCreator.Builder().setCornersRadius(DisplayUtil.dip2px(this, 14f).toFloat())
                .setSolidColor(Color.parseColor("#00764E")).build()
        findViewById<TextView>(R.id.txt_announce).background = backDrawable
        // Makes the long notice text scroll horizontally instead of being cut off.
        findViewById<TextView>(R.id.txt_announce).setContentMarquee()
        findViewById<RefreshListView>(R.id.rl_rewards).setAdapter(mAdapter)
        // Pull-to-refresh belongs to the outer SmartRefreshLayout, so the inner list only loads
        // more.
        findViewById<RefreshListView>(R.id.rl_rewards).setEnableRefresh(false)

        // The header binder is registered, but mItems starts with just the task and points
        // entities, so it renders only if a header entity is placed in the list.
        mAdapter.register(RewardsTotalEntity.RewardsHeaderEntity::class.java,HomepageHeaderBinder(this))
        mAdapter.register(RewardsTotalEntity.RewardsTaskTotalEntity::class.java,HomepageTaskCenterBinder(this))
        mAdapter.register(RewardsTotalEntity.RewardsTotalPointsEntity::class.java,
            HomepagePointsBinder(this)
        )

        // The adapter holds this same Items instance, so later writes to mItems[0] or mItems[1]
        // show up after a notify call.
        mAdapter.items = mItems

        //获取主账号信息
        CommonBusinessUtils.doMainRequest("api.token", object : CallbackManager.Callback {
            // The homepage load waits for the token request, so every later request runs after the
            // main account data has been fetched.
            override fun onSuccess(result: Any?) {
                //加载首页数据
                getRewardsHomepage()
            }

            // Failure is ignored, which leaves the default placeholder entities and empty header
            // views on screen.
            override fun onFailed(code: String, message: String) {

            }
        })


    }

    /**
     * 个人累积荣誉值
     */
    private fun getMyScore() {
        // Fetches the accumulated score, which the history list answer does not include.
        val flowable = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .getMyScore(RequestParamsBuilder().build() as HashMap<String, Any>)

        startRequest(flowable, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsScoreEntity>>(this@RewardsHomepageActivity) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsScoreEntity>?) {
                // The type check guards the cast in case slot 1 holds something else. Only row 1
                // is redrawn, and the history list already stored there is kept.
                if (mItems[1] is RewardsTotalEntity.RewardsTotalPointsEntity) {
                    val header = mItems[1] as RewardsTotalEntity.RewardsTotalPointsEntity
                    header.score = response?.data?.totalScore.toString()
                    mAdapter.notifyItemChanged(1)
                }
            }

        })
    }

    /**
     * 判断是否是首次进入
     */
    private fun isFirstEnter() {
        // Asks the server whether this is the user's first visit and, if so, shows the intro
        // dialog.
        val flowable = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .isFirstIn(RequestParamsBuilder().build() as HashMap<String, Any>)

        startRequest(flowable, object : CommSubscriber<BaseResponse<Boolean>>(this@RewardsHomepageActivity) {
            override fun onResponse(response: BaseResponse<Boolean>) {
                // data is read as a non-null Boolean, so the dialog appears only on a true answer.
                if (response.data) {
                    showSplashDialog()
                }
            }

        })
    }

    /**
     * 弹出首次进入弹窗
     */
    private fun showSplashDialog() {
        // The dialog is tied to this activity, so it must be shown while the activity is still in
        // front.
        val dialog = SplashDialog(this@RewardsHomepageActivity)
        dialog.show()
    }

    /**
     * 获取荣誉值首页数据
     */
    fun getRewardsHomepage() {
        //获取荣誉胜强头部
        val header = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .getReputationDetail(RequestParamsBuilder().build() as HashMap<String, Any>)

        // The header answer drives only direct view updates and does not touch mItems. A null data
        // field leaves every header view unchanged.
        startRequest(header, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsHeaderEntity>>(this@RewardsHomepageActivity) {

            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsHeaderEntity>) {
                //头部数据
                val data = response.data
                data?.let {
                    //荣誉值增长动画
                    val valueAnimator = ValueAnimator.ofInt(0, it.growthValue)
                    // The animation counts from 0 to growthValue, and each update frame writes the
                    // current integer into the score text.
                    valueAnimator.start()

                    //通过监听器监听值的变化拿到我要的值
                    valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        //animValue是当前值，自已控制UI操作
                        override fun onAnimationUpdate(animValue: ValueAnimator) {
                            //在这里，我设置控件的值，或着设置textview
                            findViewById<TextView>(R.id.txt_current_score).text = animValue.animatedValue.toString()
                        }
                    })
                    //判断当前等级，展示等级图片
                    findViewById<ImageView>(R.id.img_user_level).loadNetUrl(this@RewardsHomepageActivity, it.medalImg, RequestOptions().defaultImageOption())

                    //核算下一级需要荣誉值升级
                    if (it.nextLevelGrowth == 0) {
                        // A next-level requirement of 0 is treated as the top level. The hint is
                        // hidden but keeps its layout space, and the bar is shown full.
                        findViewById<TextView>(R.id.txt_score_update).visibility = View.INVISIBLE
                        findViewById<ProgressBar>(R.id.pb_growth).setProgress(100)

                    } else {
                        findViewById<TextView>(R.id.txt_score_update).visibility = View.VISIBLE
                        // The text reads "还需N成长值升级", where N is the growth value still missing.
                        findViewById<TextView>(R.id.txt_score_update).text = "还需" + it.nextLevelGrowth + "成长值升级"

                        // Progress is the share already earned out of the total needed. For
                        // growthValue 300 and nextLevelGrowth 200, that is 300/500 = 0.6, so the
                        // bar shows 60.
                        val fl = it.growthValue.toFloat() / (it.growthValue + it.nextLevelGrowth)
                        findViewById<ProgressBar>(R.id.pb_growth).setProgress((fl * 100).toInt())
                    }

                    //变化值
                    findViewById<TextView>(R.id.txt_score_last).text = it.lastChange.toString()
                    // A positive change gets the up arrow in orange and a negative one the down
                    // arrow in green. A change of 0 hides the arrow and blanks the number set just
                    // above.
                    if (it.lastChange > 0) {
                        findViewById<ImageView>(R.id.img_score_up).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_score_up).setImageResource(R.drawable.icon_score_up)
                        findViewById<TextView>(R.id.txt_score_last).setTextColor(Color.parseColor("#FA6600"))
                    } else if (it.lastChange == 0) {
                        findViewById<ImageView>(R.id.img_score_up).visibility = View.GONE
                        findViewById<TextView>(R.id.txt_score_last).text = ""
                    } else {
                        findViewById<ImageView>(R.id.img_score_up).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_score_up).setImageResource(R.drawable.icon_score_down)
                        findViewById<TextView>(R.id.txt_score_last).setTextColor(Color.parseColor("#00764E"))
                    }
                }
            }

        })

        //任务中心数据更新
        val taskCenter = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .getTaskType(RequestParamsBuilder().build() as HashMap<String, Any>)
        // Replaces slot 0 with the entity from the server and redraws the whole list.
        startRequest(taskCenter, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsTaskTotalEntity>>(this@RewardsHomepageActivity) {

            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsTaskTotalEntity>) {
                response.data?.let {
                    mItems[0] = it
                    mAdapter.notifyDataSetChanged()
                }
            }
        })

        //兑换记录数据更新
        getLatestPoints()

        //注册社区用户数
        val allUser = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .countAllUser(RequestParamsBuilder().build() as HashMap<String, Any>)
        // Counts the registered community users for the scrolling notice.
        startRequest(allUser, object : CommSubscriber<BaseResponse<Int>>(this@RewardsHomepageActivity) {

            override fun onResponse(response: BaseResponse<Int>) {
                // The sentence is written twice in a row so the marquee shows a continuous loop of
                // text.
                findViewById<TextView>(R.id.txt_announce).text = "已有${response.data}位小区居民参与任务，请社区居民踊跃报名…已有${response.data}位小区居民参与任务，请社区居民踊跃报名…"
                // The notice appears only when at least one user is counted. A count of 0 removes
                // it from the layout.
                if (response.data!! >= 1) {
                    findViewById<TextView>(R.id.txt_announce).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txt_announce).visibility = View.GONE
                }
            }
        })

        // This runs right after the requests are queued, before any answer arrives, so it redraws
        // the items as they are at this moment.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 兑换积分历史
     */
    private fun getLatestPoints() {
        // The page number is captured when the request is sent, so the answer is handled as that
        // page even if a refresh resets page in the meantime.
        val reqPage = page
        val flowable = GTNetworkManager.getInstance()
            .create(ApplicationStoreApiService::class.java)
            .getLatestExchange(RequestParamsBuilder().putInt("p", reqPage).putInt("c", 10).build() as HashMap<String, Any>)

        // The request sends the captured page as "p" and the fixed value 10 as "c".
        startRequest(flowable, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>>(this@RewardsHomepageActivity) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>) {
                response.data?.let {
                    // A fresh entity carries only the returned list. On page 1 it replaces slot 1
                    // as a whole, which drops the old score, and getMyScore then fills the score
                    // back in.
                    val list = RewardsTotalEntity.RewardsTotalPointsEntity()
                    list.list = it.list
                    if (reqPage == 1) {
                        mItems[1] = list
                        //个人累积荣誉值
                        getMyScore()
                    } else {
                        // Later pages are appended to the list already in slot 1. Nothing is added
                        // when either list is null or the new one is empty.
                        it.list?.let { listTotal ->
                            if (!listTotal.isEmpty()) {
                                (mItems[1] as RewardsTotalEntity.RewardsTotalPointsEntity).list?.addAll(listTotal)
                            }
                        }
                    }
                    // Every non-null answer advances paging, even an empty page. For example, page
                    // 1 sets page to 2, and the next load-more appends page 2 and sets page to 3.
                    page = reqPage + 1
                    // Only row 1 is redrawn, so the task center row keeps its state.
                    mAdapter.notifyItemChanged(1)
                }
            }

        })
    }
}
