/*
 * Fills one recycler row for a post: author, title, a styled abstract line, source group, time,
 * round avatar, up to three square thumbnails, review status for the viewer's own posts, and
 * upvote and comment counters. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * looks its views up by id on every bind and resets them from the SingleArticleEntity. Group and
 * row taps go through NavRouter's "/gt/link" route with a JSON map under EXTRA_PARAMS. An upvote
 * tap sends an increase or decrease request through the hosting MainNativeActivity. The success
 * callback changes the item's upvoteStatus and upvoteNum, then asks the adapter to rebind the row,
 * which reads those fields back.
 */
package com.dratavia.ideallife.func.main.viewbinder

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.func.api.RuxinApiService
import com.dratavia.ideallife.func.model.SingleArticleEntity
import com.dratavia.ideallife.view.RoundBackgroundColorSpan
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter

//帖子item
class GroupSingleArticleItemViewBinder(activity: Activity) :
    BaseItemViewBinder<SingleArticleEntity, RecyclerViewBaseViewHolder>(activity) {
    var searchWord :String? = null

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.item_ruxin_single_article, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleArticleEntity) {
        val txtName = getViewById<TextView>(holder, R.id.txt_name)
        val txtTitle = getViewById<TextView>(holder, R.id.txt_title)
        val txtAbstrat = getViewById<TextView>(holder, R.id.txt_content)
        val txtGroup = getViewById<TextView>(holder, R.id.txt_group)
        val txtTime = getViewById<TextView>(holder, R.id.txt_time)
        val imgPotrait = getViewById<ImageView>(holder, R.id.img_potrait)
        val llContainer = getViewById<LinearLayout>(holder, R.id.ll_container)
        val imgActivity = getViewById<ImageView>(holder, R.id.img_activity)
        val cvContainer = getViewById<CardView>(holder, R.id.cv_container)
        val llUpvote = getViewById<LinearLayout>(holder, R.id.ll_upvote)
        val imgUpvote = getViewById<ImageView>(holder, R.id.img_upvote)
        val txtUpvote = getViewById<TextView>(holder, R.id.txt_upvote)
        val txtStatus = getViewById<TextView>(holder, R.id.txt_status)
        val txtComment = getViewById<TextView>(holder, R.id.txt_comment)

        val flContainer = getViewById<ConstraintLayout>(holder, R.id.fl_container)//图片容器


        txtName.text = item.createName
        // An em limit of 8 together with single-line mode keeps long author names on one line.
        txtName.maxEms = 8
        txtName.setSingleLine()
        txtTitle.text = item.title

        // The abstract is built as category + optional " #topic# " + abstract text. With category
        // "AB" and topic "xyz" the text is "AB #xyz# ...": the category spans 0..2 and the topic
        // segment spans 2..9.
        val spBuilder = SpannableStringBuilder()
        val cateOption = item.tradeTypeName ?: ""
        spBuilder.append(cateOption)
        val topicTitle = item.topicInfo?.title ?: ""
        if (topicTitle.isNotEmpty()){
            spBuilder.append(" #$topicTitle# ")
        }
        spBuilder.append(item.abstrat)
        // The category chip gets a rounded background and an 11sp size over indices 0 until
        // cateOption.length. It is skipped when the category is empty, so no zero-length span is
        // set.
        if(cateOption.isNotEmpty()){
            val roundSp = RoundBackgroundColorSpan(Color.parseColor("#FF1677FF"), Color.parseColor("#FFFFFF"))
            spBuilder.setSpan(roundSp, 0, cateOption.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spBuilder.setSpan(
                AbsoluteSizeSpan(DisplayUtil.sp2px(mActivity, 11f)),
                0,
                cateOption.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // A LinkMovementMethod is required for the ClickableSpan below to receive taps inside the
        // TextView.
        txtAbstrat.movementMethod = LinkMovementMethod.getInstance()
        if (topicTitle.isNotEmpty()){
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
            // updateDrawState is overridden without calling super, so ClickableSpan's default link
            // colour and underline are not applied. The colour comes from the ForegroundColorSpan
            // instead.
            val clickSpan1 = object : ClickableSpan() {
                override fun onClick(view: View) {

                }
                override fun updateDrawState(ds: TextPaint) {

                    ds.isUnderlineText = false
                }
            }
            // The end index adds 4 for the space, '#', '#' and space wrapped around the topic. In
            // the "AB"/"xyz" example that gives 2 + 3 + 4 = 9.
            spBuilder.setSpan(
                clickSpan1,
                cateOption.length,
                cateOption.length + topicTitle.length +4,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spBuilder.setSpan(
                foregroundColorSpan,
                cateOption.length,
                cateOption.length + topicTitle.length +4,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        txtAbstrat.text = spBuilder
        // Visibility depends only on item.abstrat. A post with a category or topic but no abstract
        // therefore hides the whole line.
        txtAbstrat.visibility = if (item.abstrat.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtTitle.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        txtGroup.text = "来自${item.groupTitle}"
        // groupStatus "2" marks a taken-down group. The same check blocks both the group tap and
        // the upvote tap below.
        if(item.groupStatus == "2"){//下架
            // This is the same blue as the normal case, with a low alpha byte, so the group name
            // shows faded.
            txtGroup.setTextColor(Color.parseColor("#3F4984F2"))
        }else{
            txtGroup.setTextColor(Color.parseColor("#4984F2"))
        }



        txtTime.text = item.createTime
        // The avatar is cropped to a circle, and the placeholder portrait shows if loading fails.
        Glide.with(mActivity).load(item.customerImg)
            .apply(RequestOptions().circleCrop().error(R.drawable.icon_potrait))
            .into(imgPotrait)
        txtGroup.setOnClickListener {

            if(item.groupStatus == "2"){//下架
                ToastManager.getInstance(mActivity).showToast("该社群已下线",2)
                return@setOnClickListener
            }
            // The group page opens with the navigation bar hidden. A null groupPath becomes an
            // empty url.
            val params = hashMapOf<String, Any>("url" to (item.groupPath ?: ""), "hideNavBar" to true)
            NavRouter.getInstance()
                .withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                .toUri(mActivity, "/gt/link")
        }
        // item.imgUrl must be non-null here; the !! throws otherwise. An empty list hides the
        // image container entirely.
        if (!item.imgUrl!!.isEmpty()) {
            cvContainer.visibility = View.GONE
            llContainer.visibility = View.VISIBLE

            flContainer.visibility = View.VISIBLE
            // subList returns a view of the first three entries, so at most three thumbnails are
            // drawn.
            val tempList = if (item.imgUrl!!.size > 3) {
                item.imgUrl!!.subList(0, 3)
            } else item.imgUrl
            // Recycled rows still hold the previous post's thumbnails, so they are cleared before
            // new ones are added.
            llContainer.removeAllViews()
            for (i in tempList!!.indices) {
                val cv = CardView(mActivity)
                val ratio = 1
                // Each thumbnail gets a third of the screen width after two 39dp insets are
                // removed. On a 1080px screen at density 3, 39dp is 117px, so (1080 − 234) / 3 =
                // 282px.
                val width = (DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dip2px(mActivity, 39f) * 2) / 3f
                val lp = LinearLayout.LayoutParams(0, DisplayUtil.dip2px(mActivity, 120f))
                lp.width = width.toInt()
                // ratio 1 makes the card square, which overrides the 120dp height passed to the
                // constructor.
                lp.height = (ratio * width).toInt()
                cv.layoutParams = lp
                cv.elevation = 0.0f

                cv.radius = DisplayUtil.dip2px(mActivity, 5f).toFloat()
                // Only the middle card (index 1) gets 7dp side margins, which creates the two gaps
                // between three cards.
                if (i == 1) {
                    lp.leftMargin = DisplayUtil.dip2px(mActivity, 7f)
                    lp.rightMargin = DisplayUtil.dip2px(mActivity, 7f)
                }
                lp.bottomMargin = 2
                val imgPost = ImageView(mActivity)
                imgPost.scaleType = ImageView.ScaleType.CENTER_CROP
                imgPost.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                cv.addView(imgPost)
                llContainer.addView(cv)
                // i indexes the full list, but it stays below 3 because the loop runs over
                // tempList.
                Glide.with(mActivity).load(item.imgUrl!![i])
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.default_bg)
                            .error(R.drawable.default_bg)
                    )
                    .into(imgPost)
            }
        } else flContainer.visibility = View.GONE
        if (item.isMine) {
            // Statuses 1 and 2 both show the under-review label.
            when (item.approveStatus) {//审核状态 1、2：审核中 3：审核通过，4：审核不通过
                1 -> {
                    txtStatus.visibility = View.VISIBLE
                    txtStatus.text = "审核中"
                }
                2 ->{
                    txtStatus.text = "审核中"
                    txtStatus.visibility = View.VISIBLE
                }
                3 -> {
                    txtStatus.text = "审核通过"
                    txtStatus.visibility = View.VISIBLE
                }
                4 -> {
                    txtStatus.text = "审核不通过"
                    txtStatus.visibility = View.VISIBLE
                }
            }
        } else {
            txtStatus.visibility = View.GONE
        }

        // The heart icon and the count colour follow upvoteStatus. This is what changes after the
        // callbacks below flip the flag and rebind.
        if (item.upvoteStatus) {
            imgUpvote.setImageResource(R.drawable.icon_upvote_done)
            txtUpvote.setTextColor(ContextCompat.getColor(mActivity, R.color.color_smart_red))
        } else {
            imgUpvote.setImageResource(R.drawable.icon_upvote)
            txtUpvote.setTextColor(ContextCompat.getColor(mActivity, R.color.color_extra_font))
        }
        // Counts above 99 show as "99+". A zero upvote count is INVISIBLE, so it keeps its space
        // in the layout, while a zero comment count is GONE.
        if (item.upvoteNum > 99) {
            txtUpvote.text = "99+"
            txtUpvote.visibility = View.VISIBLE
        } else if (item.upvoteNum == 0) {
            txtUpvote.visibility = View.INVISIBLE
        } else {
            txtUpvote.visibility = View.VISIBLE
            txtUpvote.text = item.upvoteNum.toString()
        }
        if (item.commentTotal > 99) {
            txtComment.text = "99+"
            txtComment.visibility = View.VISIBLE
        } else if (item.commentTotal == 0) {
            txtComment.visibility = View.GONE
        } else {
            txtComment.visibility = View.VISIBLE
            txtComment.text = item.commentTotal.toString()
        }
        llUpvote.setOnClickListener {
            if(item.groupStatus == "2"){//下架
                ToastManager.getInstance(mActivity).showToast("该社群已下线",2)
                return@setOnClickListener
            }
            // The request is sent only when the host is a MainNativeActivity, because startRequest
            // is called on that type. item.id must be non-null for the map built next.
            if (mActivity is MainNativeActivity) {
                val param = HashMap<String, Any>()
                param["id"] = item.id!!
                // The current status picks the request: an upvoted post sends reduceUpvote, any
                // other sends increaseUpvote. Local state changes only inside onResponse.
                if (item.upvoteStatus) {
                    (mActivity as MainNativeActivity).startRequest(
                        GTNetworkManager.getInstance().create(
                            RuxinApiService::class.java
                        ).reduceUpvote(param), object :
                            CommSubscriber<BaseResponse<Any?>>(mActivity) {
                            override fun onResponse(response: BaseResponse<Any?>) {
                                item.upvoteStatus = false
                                item.upvoteNum -= 1
                                // Handler() binds to the calling thread's Looper, so the rebind
                                // runs in a later message on that thread rather than inside the
                                // callback.
                                Handler().post {
                                    adapter.notifyItemChanged(getPosition(holder))
                                }
                            }
                        })
                } else {
                    (mActivity as MainNativeActivity).startRequest(
                        GTNetworkManager.getInstance().create(
                            RuxinApiService::class.java
                        ).increaseUpvote(param), object :
                            CommSubscriber<BaseResponse<Any?>>(mActivity) {
                            override fun onResponse(response: BaseResponse<Any?>) {
                                item.upvoteStatus = true
                                item.upvoteNum += 1
                                // Rebinding the row rereads the updated item, which redraws the
                                // icon, colour and count.
                                adapter.notifyItemChanged(getPosition(holder))
                            }
                        })
                }
            }
        }
        holder.itemView.setOnClickListener {
            val linkUrl = item.linkUrl ?: ""
            // The flag is appended with '&', which assumes linkUrl already has a query string. A
            // null linkUrl gives the url "&hiddenSystemNavBar=true".
            val params = hashMapOf<String, Any>("url" to linkUrl+"&hiddenSystemNavBar=true")
            NavRouter.getInstance()
                .withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                .toUri(mActivity, "/gt/link")
        }
    }

}
