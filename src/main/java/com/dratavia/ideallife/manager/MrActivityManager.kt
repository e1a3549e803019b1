/*
 * Tracks the app's activities through application lifecycle callbacks and keeps a weakly held,
 * ordered record of them that other code can query or unwind. initialize must run first: it
 * registers the callbacks and routes BaseActivityMananger pop requests into this object. On each
 * resume the callbacks note the current activity and may relaunch a mini-app that sat on top of a
 * main or web-holder screen. They then add the resumed activity or move it to the end of the
 * stack, while pause and destroy remove entries again. pop and backToDesktop act on the last
 * entry, which is treated as the top.
 */
package com.dratavia.ideallife.manager

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dratavia.ideallife.activity.MiniAppActivity
import com.dratavia.ideallife.activity.VirtualWebHolderActivity
import com.dratavia.module_common_business.BaseActivityMananger
import com.dratavia.module_common_business.NativeMiniAppHolderActivity
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.util.LogUtil

import java.lang.ref.WeakReference

object MrActivityManager {

    val TAG = MrActivityManager::class.java.simpleName
    /**
     * Reads the single "current" slot, which every resume sets and nothing here clears, so it can
     * return an activity that has since paused, or null once that activity is collected.
     */
    val current: Activity?
        get() {
            if (mCurrentActivity.isEmpty()) return null
            val reference = mCurrentActivity["current"]
            return reference?.get()
        }

    /**
     * Insertion order is stack order, with the last entry as the top; keys are activity.toString()
     * and values are weak so the map never keeps an activity alive.
     */
    private var mActivityStack = LinkedHashMap<String, WeakReference<Activity>>()
    private var mCurrentActivity = LinkedHashMap<String, WeakReference<Activity>>()
    private var mActivityManager: ActivityManager? = null

    /**
     * Scans every tracked activity by simple class name; a collected reference yields an empty
     * name and so never matches.
     */
    fun isSafeGuard(): Boolean {

        mActivityStack.forEach {
            val activity = it.value
            val activityName = activity.get()?.javaClass?.simpleName ?: ""
            if (activityName.contains("SafeContactAddActivity") ||
                    activityName.contains("RingActivity") ||
                    activityName.contains("RingActivity") ||
                    activityName.contains("SafeContactListActivity")) {
                return true
            }
        }

        return false
    }

    /**
     * The entry is removed before finish, so the later pause and destroy callbacks find nothing
     * left to remove. A collected entry is dropped and the next one down is tried, e.g. [A,
     * B(collected)] removes B, then removes and finishes A.
     */
    fun pop() {
        if (mActivityStack.isEmpty()) return
        val last = mActivityStack.entries.last()
        val value = last.value.get()
        mActivityStack.remove(last.key)

        if (value == null) pop()
        else value.finish()
    }

    /**
     * Only the top entry is examined and it is never removed; a top activity other than the two
     * main screens or a VirtualWebHolderActivity is left alone.
     */
    fun backToDesktop() {
        if (mActivityStack.isEmpty()) return
        val last = mActivityStack.entries.last()
        val value = last.value.get()
        if (value != null) {
            val actName = value.javaClass.simpleName
            // With false, moveTaskToBack only acts when this activity is the root of its task.
            if ("MainActivity" == actName) value.moveTaskToBack(false)
            else if ("MainNativeActivity" == actName) value.moveTaskToBack(false)
            else if (value is VirtualWebHolderActivity) {
                value.finish()
            }
        }
    }

    /**
     * Removal is by the toString key; an activity not on the stack is ignored.
     */
    fun pop(activity: Activity) {
        mActivityStack.remove(activity.toString())
    }

    /**
     * Until this runs nothing is tracked and current stays null.
     */
    fun initialize(app: Application) {
        mActivityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)

        BaseActivityMananger.mBaseActivityManageListener = object : BaseActivityMananger.BaseActivityManageListener{
            override fun popStack(activity: Activity) {
                MrActivityManager.pop(activity)
            }

            // The no-argument request leaves the stack unchanged.
            override fun popStack() {
            }
        }
    }

    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            LogUtil.i(TAG, "onActivityCreated $activity")
        }

        override fun onActivityStarted(activity: Activity?) {
            LogUtil.i(TAG, "onActivityStarted $activity")
        }

        // The top entry is read before the resumed activity is recorded, so latestActivity is
        // whatever was on top previously.
        override fun onActivityResumed(activity: Activity?) {
            if (activity == null) {
            } else {
                LogUtil.i(TAG, "onActivityResumed $activity")
                mCurrentActivity["current"] = WeakReference(activity)
                val set = mActivityStack.entries
                val entry = set.lastOrNull()
                val latestActivity = entry?.value?.get()

                // Example: with stack [MainActivity@1, MiniAppActivity@2], the user returns to
                // MainActivity. The top is restorable, so the mini-app class is started again
                // without animation, and because Main's key already exists the order stays the
                // same.
                if (isMainActivity(activity) && latestActivity != null) {

                    // When the previous top is itself a main screen, the whole stack is dropped
                    // and only the resumed main is re-added below.
                    if (isMainActivity(latestActivity)) {
                        mActivityStack.clear()
                    } else if (couldBeRestore(latestActivity)) {
                        val intent = Intent(activity, latestActivity.javaClass)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(0,0)
                    }
                } else if (isVirtualHolder(activity) && latestActivity != null) {
                    // Intents carrying the isAppletAuth extra skip the relaunch; otherwise a
                    // restorable top is started again, here with the default transition.
                    if (activity.intent.hasExtra("isAppletAuth")) {
                        // 重启动
                    } else if (couldBeRestore(latestActivity)) {
                        val intent = Intent(activity, latestActivity.javaClass)
                        activity.startActivity(intent)
                    }
                }

                when {
                    // Main and web-holder entries are added only if absent, so they keep their
                    // original position and a resume never moves them above a mini-app.
                    isMainActivity(activity) -> {
                        val key = activity.toString()
                        if (!mActivityStack.containsKey(key)) mActivityStack[key] = WeakReference(activity)
                    }
                    isVirtualHolder(activity) -> {
                        val key = activity.toString()
                        if (!mActivityStack.containsKey(key)) mActivityStack[key] = WeakReference(activity)
                        // Returning here skips the entry log below.
                        return
                    }
                    else -> {
                        // A manually closed MiniAppActivity resuming while a main screen is on top
                        // relaunches the main class instead and is not recorded.
                        if (activity is MiniAppActivity && activity.mManualClose
                                && latestActivity != null && isMainActivity(latestActivity)) {
                            // main 在最上面, 应该让 main，activity 在顶部
                            val intent = Intent(activity, latestActivity.javaClass)
                            activity.startActivity(intent)
                            return
                        }
                        // Removing then re-inserting moves the key to the end, because a plain
                        // overwrite in LinkedHashMap keeps the first insertion position.
                        val key = activity.toString()
                        mActivityStack.remove(key)
                        mActivityStack[key] = WeakReference(activity)
                    }
                }

                mActivityStack.forEach {
                    LogUtil.i(TAG, "entry: ${it.key}")
                }
            }
        }

        // Activities that are neither main nor restorable are removed on pause, so they stay on
        // the stack only while resumed. Main and mini-app entries survive pause so a later resume
        // can relaunch them.
        override fun onActivityPaused(activity: Activity?) {
            LogUtil.i(TAG, "onActivityPaused $activity")

            if (activity != null) {
                if (!isMainActivity(activity) && !couldBeRestore(activity)) {
                    pop(activity)
                }
            }

            if (activity is BaseDrataviaActivity) {
                if (activity.isMannualFinish) {
                    pop(activity)
                }
            }
        }

        override fun onActivityStopped(activity: Activity?) {
            LogUtil.i(TAG, "onActivityStopped $activity")
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            LogUtil.i(TAG, "onActivitySaveInstanceState $activity")
        }

        override fun onActivityDestroyed(activity: Activity?) {
            if (activity == null) {
            } else {
                LogUtil.i(TAG, "onActivityDestroyed $activity")

                // BaseDrataviaActivity instances are removed here only when manually finished;
                // others are removed on every destroy.
                if (activity is BaseDrataviaActivity) {
                    if (activity.isMannualFinish) {
                        pop(activity)
                    }
                } else {
                    val key = activity.toString()
                    mActivityStack.remove(key)
                }
            }

        }


        // Matching is by simple name only, so a class with either name in any package counts as
        // main.
        private fun isMainActivity(activity: Activity): Boolean {
            return activity.javaClass.simpleName == "MainActivity" || activity.javaClass.simpleName == "MainNativeActivity"
        }

        // Exact class comparison, so subclasses of VirtualWebHolderActivity are not treated as
        // holders.
        private fun isVirtualHolder(activity: Activity): Boolean {
            return activity.javaClass == VirtualWebHolderActivity::class.java
        }

        // Any class whose simple name contains "MiniApp", MiniAppActivity included, or any
        // NativeMiniAppHolderActivity can be relaunched when it was on top.
        private fun couldBeRestore(activity: Activity): Boolean {
            val simpleName = activity.javaClass.simpleName
            return simpleName.contains("MiniApp") || activity is NativeMiniAppHolderActivity
        }
    }
}
