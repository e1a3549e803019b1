/*
 * Renders the task center section: a RecyclerView of task types, each bound by the nested
 * SingleTaskAdapter, plus a "more" control that animates the list height between four and six 64dp
 * rows. onBindViewHolder resets the list to four rows and isFold to true, attaches the adapter,
 * and wires the toggle and the section click. isFold lives on the binder itself, so every holder
 * this binder binds reads and writes the same flag. Tapping a task row opens the task route with
 * that row's position as INDEX, and tapping the section opens the same route without it.
 */
package com.dratavia.module_common_business.viewbinder

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity.RewardsSingleTaskTypeEntity
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity.RewardsTaskTotalEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.platform.router.NavRouter
import com.noober.background.drawable.DrawableCreator

class HomepageTaskCenterBinder(activity: Activity) :
    BaseItemViewBinder<RewardsTaskTotalEntity, RecyclerViewBaseViewHolder>(activity) {

    /**
     * True while the list is folded to four rows; the llMore click handler reads it to choose the
     * animation direction and flips it as soon as that animation starts.
     */
    var isFold = true

    /**
     * Binds each task-type row with its icon and name, then either a finished state with a count
     * sentence or an open-task state, each on its own rounded background.
     */
    class SingleTaskAdapter(context: Context, list: List<RewardsSingleTaskTypeEntity>, layout: Int) :
        BaseAdapter<RewardsSingleTaskTypeEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val rlRoot = getViewById<RelativeLayout>(holder, R.id.rl_root)
            val imgTaskIcon = getViewById<ImageView>(holder, R.id.img_task_icon)
            val txtTaskName = getViewById<TextView>(holder, R.id.txt_task_name)
            val llCatchTask = getViewById<LinearLayout>(holder, R.id.ll_catch_task)
            val llFinishTask = getViewById<LinearLayout>(holder, R.id.ll_task_finish)
            val txtCompleteCount = getViewById<TextView>(holder, R.id.txt_complete_count)
            imgTaskIcon.loadNetUrl(mContext, data.icon, RequestOptions())
            txtTaskName.text = data.name
            // Declared without a value; Kotlin makes both branches below assign it before
            // rlRoot.background reads it.
            val drawable: Drawable
            // A signUpNum above zero counts as finished; zero or a negative value shows the
            // catch-task layout on a fixed fallback color.
            if (data.signUpNum > 0) {
                llFinishTask.visibility = View.VISIBLE
                llCatchTask.visibility = View.GONE
                // A null or empty backgroundColor falls back to the default hex color; any other
                // string must be a form Color.parseColor accepts, or the bind throws
                // IllegalArgumentException.
                val bgColor = if (data.backgroundColor.isNullOrEmpty()) {
                    "#00764E"
                } else {
                    data.backgroundColor
                }
                drawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 24f).toFloat())
                    .setSolidColor(Color.parseColor(bgColor))
                    .build()
                // The count is placed into a sentence chosen by activityType; for example,
                // friendly_assistance with signUpNum 2 sets the text to 帮助了2次邻居. A type that
                // matches no branch leaves txtCompleteCount unchanged.
                when (data.activityType) {
                    "around_public_benefit" -> {
                        txtCompleteCount.text = "奉献了${data.signUpNum}次爱心"
                    }
                    "community_development" -> {
                        txtCompleteCount.text = "贡献了${data.signUpNum}次力量"
                    }
                    "comply_convention" -> {
                        txtCompleteCount.text = "完成了${data.signUpNum}次约定"
                    }
                    "friendly_assistance" -> {
                        txtCompleteCount.text = "帮助了${data.signUpNum}次邻居"
                    }
                    "public_benefit_goods" -> {
                        txtCompleteCount.text = "购买了${data.signUpNum}件宝贝"
                    }
                    "vibrant_community" -> {
                        txtCompleteCount.text = "参与了${data.signUpNum}次活动"
                    }
                }
            } else {
                llFinishTask.visibility = View.GONE
                llCatchTask.visibility = View.VISIBLE
                drawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 24f).toFloat())
                    .setSolidColor(Color.parseColor("#868686"))
                    .build()
            }
            holder.itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so INDEX
                // reflects the row's current position in the adapter.
                NavRouter.getInstance().withInt("INDEX", holder.adapterPosition).toUri(mContext, "/common/rewards/task")
            }
            rlRoot.background = drawable
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: RewardsTaskTotalEntity
    ) {
        val rlTask = getViewById<RecyclerView>(holder, R.id.rl_task)
        val llMore = getViewById<LinearLayout>(holder, R.id.ll_more)
        val listParams = rlTask.layoutParams
        val txtTipsMore = getViewById<TextView>(holder, R.id.txt_tips_more)
        // Both heights are pixel values: if dip2px returns 192 for 64dp, fourItems is 768 and
        // moreSize is 1152.
        val fourItems = DisplayUtil.dip2px(mActivity, 64f) * 4
        val moreSize = DisplayUtil.dip2px(mActivity, 64f) * 6
        // Setting the height to four rows on every bind keeps a recycled holder from keeping an
        // expanded height it had for an earlier item.
        listParams.height = fourItems
        rlTask.layoutParams = listParams
        txtTipsMore.text = "查看更多"
        isFold = true
        // With a null or empty activityType list, no new adapter is set, so the RecyclerView keeps
        // whatever adapter it already had.
        if (!item.activityType.isNullOrEmpty()) {
            val singleTaskAdapter = SingleTaskAdapter(mActivity, item.activityType!!, R.layout.common_item_rewards_group_task)
            rlTask.adapter = singleTaskAdapter
            singleTaskAdapter.notifyDataSetChanged()
        }
        // Animates the list height between four and six rows
        llMore.setOnClickListener {
            // New animators are built on every click; both write each animated value into the
            // shared listParams and assign it back to layoutParams, so the list is laid out again
            // on every frame.
            val unfoldAnimator = ValueAnimator.ofInt(fourItems, moreSize)
            val foldAnimator = ValueAnimator.ofInt(moreSize, fourItems)
            unfoldAnimator.duration = 300
            foldAnimator.duration = 300
            unfoldAnimator.addUpdateListener {
                listParams.height = it.animatedValue as Int
                rlTask.layoutParams = listParams
            }
            foldAnimator.addUpdateListener {
                listParams.height = it.animatedValue as Int
                rlTask.layoutParams = listParams
            }
            // The label changes only when an animation ends, so it switches after the 300 ms
            // height change is complete.
            unfoldAnimator.addListener(object : CommonBusinessUtils.OnAnimationEndListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    txtTipsMore.text = "收起"
                }
            })
            foldAnimator.addListener(object : CommonBusinessUtils.OnAnimationEndListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    txtTipsMore.text = "查看更多"
                }
            })
            // isFold flips right after start, so a second tap while the list is still animating
            // starts the opposite animation.
            if (isFold) {
                unfoldAnimator.start()
                isFold = false
            } else {
                foldAnimator.start()
                isFold = true
            }
        }
        holder.itemView.setOnClickListener {
            NavRouter.getInstance().toUri(mActivity, "/common/rewards/task")
        }
    }

    /**
     * The layout is inflated with attachToRoot false, because RecyclerView attaches item views to
     * the parent itself.
     */
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_rewards_group_task,
                parent,
                false
            )
        )
    }
}
