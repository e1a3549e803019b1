/*
 * Hosts the shared main web view on the user tab. Whenever the tab becomes visible, it routes that
 * view to /fmine, moves it into user_root and fades the root in; when the tab hides, it routes the
 * view back to /findex. Visibility is mirrored in mUserVisible and in the global
 * AppConfig.currentTab. Bus events read that state to reload the page, re-attach the view, or post
 * show-tab and hide-tab events.
 */
package com.dratavia.ideallife.func.main

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.R
import com.dratavia.ideallife.updater.Updater
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.view.MrWebView

class UserFragment : BaseDrataviaFragment() {

    /**
     * This holds the last known visibility of this tab, and onEvent reads it before re-attaching
     * the web view or posting commonshow_tab.
     */
    var mUserVisible: Boolean = false
    /**
     * It is refreshed from WebViewManager.getMain() on every displayVirtualWeb call and stays null
     * until the first call.
     */
    var mVirtualWeb: MrWebView? = null

    override fun onUserVisible(isVisible: Boolean) {
        displayVirtualWeb(isVisible)

        mUserVisible = isVisible

        if (isVisible) {
            AppConfig.currentTab = AppConfig.TAB.MINE
        } else {
            AppConfig.currentTab = AppConfig.TAB.NONE
        }
    }

    /**
     * This mirrors onUserVisible for show and hide transactions: hidden=true clears mUserVisible
     * and sets currentTab to NONE.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        mUserVisible = !hidden
        displayVirtualWeb(mUserVisible)

        if (hidden) {
            AppConfig.currentTab = AppConfig.TAB.NONE
        } else {
            AppConfig.currentTab = AppConfig.TAB.MINE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The first display counts as visible, so the view is attached and MINE is set without waiting
     * for onUserVisible.
     */
    override fun onFirstView() {
        displayVirtualWeb(true)

        AppConfig.currentTab = AppConfig.TAB.MINE
        mUserVisible = true
    }

    /**
     * It does nothing when there is no main web view. Otherwise a visible call navigates and
     * attaches the view, while a hidden call only navigates and leaves the view where it is.
     */
    private fun displayVirtualWeb(visible: Boolean) {
        mVirtualWeb = WebViewManager.getMain()

        if (mVirtualWeb != null) {

            if (visible) {
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/fmine", false, true, null)

                // user_root fades from transparent to opaque over 500 ms each time the tab becomes
                // visible.
                val mRootViewAnimator = ObjectAnimator.ofFloat(
                    requireView().findViewById<FrameLayout>(R.id.user_root),
                    "alpha",
                    0.0f,
                    1.0f
                )
                mRootViewAnimator.duration = 500
                mRootViewAnimator.start()

                // If the view already sits in user_root, only its layout params are reset.
                // Otherwise it is first detached, because Android throws IllegalStateException
                // when a view that has a parent is added to another ViewGroup.
                if (requireView().findViewById<FrameLayout>(R.id.user_root) == mVirtualWeb!!.parent) {
                    mVirtualWeb!!.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    if (mVirtualWeb!!.parent != null) {
                        (mVirtualWeb!!.parent as ViewGroup).removeView(mVirtualWeb)
                    }
                    mVirtualWeb!!.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    requireView().findViewById<FrameLayout>(R.id.user_root).addView(mVirtualWeb)
                }


            } else {
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/findex", false, true, null)
            }
        }
    }


    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        val params = baseEvent.params
        when (baseEvent.type) {
            "commonquery_message_count" -> {
                val jsonStr = baseEvent.params
                // An absent or empty param map ends the handler. The data entry must be a JSON
                // string, as the cast requires.
                if (jsonStr == null || jsonStr.isEmpty()) {
                    return
                }
                val data = jsonStr["data"]
                val cellWidgetEntity = GsonUtils.fromJson2(
                    data as String,
                    MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java
                )

                // Only code USER_0001 reloads the page; any other code is ignored.
                if ("USER_0001" == cellWidgetEntity.code) {
                    mVirtualWeb?.reload()
                }

            }
            "commonweb_holder_destroyed" -> {
                // A destroyed web holder may have taken the shared view away, so a visible tab
                // re-attaches it and claims MINE again.
                if (mUserVisible) {
                    AppConfig.currentTab = AppConfig.TAB.MINE
                    displayVirtualWeb(mUserVisible)
                }
            }
            "commonweb_load_finished" -> {
                // The event must carry the loaded address as a String under url, or the cast
                // throws.
                val url = params["url"] as String
                if (url.contains("/fmine")) {
                    // A /fmine load posts commonshow_tab only while this tab is visible, and it
                    // also clears any pending login flag.
                    if (mUserVisible && mVirtualWeb != null) {
                        AppConfig.currentTab = AppConfig.TAB.MINE

                        RxBusHelper.post(BaseEvent.withType("commonshow_tab"))

                        AppConfig.isProcessingLogin = false
                    }

                } else {
                    // For other pages while MINE is current, an index-page load clears the login
                    // flag if one is pending. If none is pending, it posts commonhide_tab and sets
                    // currentTab to NONE.
                    if (AppConfig.currentTab == AppConfig.TAB.MINE) {

                        val indexUrl = Updater.getInstance().getIndexUrl()
                        if (url.startsWith(indexUrl)) {
                            url.replace("file:///android_asset/main/index.html#", "")
                            if (AppConfig.isProcessingLogin) {
                                AppConfig.isProcessingLogin = false
                            } else {

                                RxBusHelper.post(BaseEvent.withType("commonhide_tab"))

                                AppConfig.currentTab = AppConfig.TAB.NONE
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
    }


    override fun initView(view: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_user
    }
}
