/*
 * Hosts fragment screens in an activity whose whole window content slides up from the bottom on
 * entry and slides back down when minimized. onCreate moves the decor view's first child into a
 * new FrameLayout (mRootView), and every slide animates that wrapper's Y. The close button sets
 * isMannualMinimize and calls finish(). The overridden finish() then slides the content off screen
 * and, when the slide ends, sends the task to the background instead of destroying the activity.
 * Because the flag stays set, the next onResume or onNewIntent replays the entry slide. Back
 * handling and the navigation methods keep a fragment back stack whose entry names equal the
 * fragment tags, and record the visible fragment in lastFragment.
 */
package com.dratavia.module_common_business

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.activity.BaseLibFragment
import com.sollenia.base.view.MarqueeTextView

abstract class NativeMiniAppHolderActivity : BaseDrataviaActivity() {

    /**
     * Wrapper created in onCreate around the original content; it is the only view the enter and
     * exit animations move.
     */
    private var mRootView: FrameLayout? = null
    private var mRootViewAnimator: ObjectAnimator? = null
    /**
     * Set only by the close button; finish() animates only while it is true, and
     * onResume/onNewIntent clear it and replay the entry slide.
     */
    private var isMannualMinimize = false
    /**
     * Fragment currently shown; the next navigation call hides it, and onBackPressed resets it to
     * the fragment under the popped entry.
     */
    var lastFragment: BaseLibFragment? = null

    companion object {
        private val TAG = NativeMiniAppHolderActivity::class.java.simpleName

        /**
         * Intent key for an Int entry-slide duration in milliseconds; a value of 0 or less places
         * the content without animating.
         */
        const val EXTRA_ANIM_DURATION = "EXTRA_ANIM_DURATION"
    }

    override fun initView() {
    }

    override fun onResume() {
        super.onResume()
        if (isMannualMinimize) {
            isMannualMinimize = false
            initEnterAnim()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Disables the system transition so it does not run together with the activity's own
        // slide.
        overridePendingTransition(0, 0)
        super.onNewIntent(intent)
        // Stops any running slide-out, with its listener removed, before the entry slide can be
        // replayed.
        clearRootViewAnim()
        if (isMannualMinimize) {
            isMannualMinimize = false
            initEnterAnim()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        translucentStatusBar()
        lightStatusBar()
        super.onCreate(savedInstanceState)

        findViewById<FrameLayout>(R.id._close).setOnClickListener {
            isMannualMinimize = true
            finish()
        }

        findViewById<FrameLayout>(R.id._back).setOnClickListener {
            onBackPressed()
        }

        // The status bar is made translucent above, so the bar's top margin grows by its height,
        // e.g. a margin of 0 becomes 24 px when the bar is 24 px tall.
        val bar = findViewById<LinearLayout>(R.id._bar)
        if (bar != null) {
            val statusBarHeight = getSystemBarHeight()
            val layoutParams = bar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin += statusBarHeight
            bar.layoutParams = layoutParams
        }
        // Wrap the window content in a FrameLayout so it can be slid in and out
        mRootView = FrameLayout(this)
        val group = window.decorView as ViewGroup
        val subChild = group.getChildAt(0)
        val oldLayoutParams = subChild.layoutParams
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The child must leave the decor view first, because a view with a parent cannot be added
        // elsewhere; the wrapper then takes its old layout params.
        group.removeView(subChild)
        mRootView?.addView(subChild, layoutParams)
        group.addView(mRootView, oldLayoutParams)
        initEnterAnim()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun finish() {
        // Once the activity is really finishing, further finish() calls do nothing.
        if (isFinishing) {
            return
        }

        clearRootViewAnim()

        // Without a manual minimize, finish() returns without finishing; real closing goes through
        // super.finish() in onBackPressed or exit().
        if (!isMannualMinimize) {
            return
        }

        // Slides from the current Y down to the screen height, e.g. from 0 to 1920 px on a 1920 px
        // tall display, over 500 ms.
        mRootViewAnimator = ObjectAnimator.ofFloat(
            mRootView!!,
            "Y",
            mRootView!!.y,
            resources.displayMetrics.heightPixels.toFloat()
        )
        mRootViewAnimator?.duration = 500L
        mRootViewAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Removes the activity from the manager's stack and moves the task back; the
                // activity stays alive, so a later resume runs the entry slide again.
                BaseActivityMananger.mBaseActivityManageListener?.popStack(this@NativeMiniAppHolderActivity)
                moveTaskToBack(true)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        mRootViewAnimator?.start()
    }

    private fun initEnterAnim() {
        clearRootViewAnim()

        // The extra is read and then removed, so only the first entry uses it; a launch with 300
        // slides for 300 ms, and a replay after minimizing uses the 500 default.
        val anim = intent.getIntExtra(EXTRA_ANIM_DURATION, 500)
        intent.removeExtra(EXTRA_ANIM_DURATION)
        if (anim > 0) {
            // Places the content just below the screen at once; the animator is started in post()
            // so it runs after the current layout pass.
            mRootView?.y = resources.displayMetrics.heightPixels.toFloat()
            mRootView?.x = 0f
            mRootView?.post {
                mRootViewAnimator = ObjectAnimator.ofFloat(
                    mRootView!!,
                    "Y",
                    mRootView!!.y,
                    0f
                )
                mRootViewAnimator?.duration = anim.toLong()
                mRootViewAnimator?.start()
            }
        } else {
            mRootView?.y = 0f
            mRootView?.x = 0f
        }
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val backStackEntryCount = fragmentManager.backStackEntryCount

        // popBackStackImmediate is used so the count read next already reflects the pop; e.g. 2
        // entries become 1 and the remaining entry's fragment becomes lastFragment, while 1 entry
        // becomes 0 and the activity closes.
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate()
            val currCount = fragmentManager.backStackEntryCount
            if (currCount > 0) {
                // Entry names equal fragment tags because navigation passes the same tag to
                // add/replace and addToBackStack, so the name finds the fragment.
                val backStateName = fragmentManager.getBackStackEntryAt(currCount - 1).name
                val lastFragment = fragmentManager.findFragmentByTag(backStateName) as BaseLibFragment
                this.lastFragment = lastFragment
            } else {
                super.finish()
            }

        } else {
            super.finish()
        }
    }

    /**
     * Closes at once through the base finish, skipping the slide-out and the minimize flag.
     */
    fun exit() {
        super.finish()
    }

    fun setHolderTitle(title: String) {
        val view = findViewById<MarqueeTextView>(R.id._title)
        view.text = title
    }

    fun navigation() {
    }

    fun popFragment(fragment: BaseLibFragment) {
        val fragmentTag = fragment.javaClass.simpleName
        val transAction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag(fragmentTag)

        transAction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        supportFragmentManager.popBackStack()
    }

    /**
     * The tag is the fragment's simple class name, so at most one instance per class is tracked;
     * isReplace empties the back stack and replaces the container, otherwise the existing or new
     * instance is shown over the hidden lastFragment, and every call pushes one entry named by the
     * tag.
     */
    fun navigation(fragment: BaseLibFragment, bundle: Bundle?, isReplace: Boolean) {
        val fragmentTag = fragment.javaClass.simpleName
        val transAction = supportFragmentManager.beginTransaction()
        val findFragment = supportFragmentManager.findFragmentByTag(fragmentTag)

        transAction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (findFragment == null) {
            transAction.add(R.id._container, fragment, fragmentTag)
        }

        lastFragment?.let { transAction.hide(it) }

        if (isReplace) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            transAction.replace(R.id._container, fragment, fragmentTag)
        } else {
            transAction.show(findFragment ?: fragment)
        }

        transAction.addToBackStack(fragmentTag)
        // The existing instance is kept when one was found and this is not a replace; otherwise
        // the passed fragment becomes lastFragment.
        lastFragment = (findFragment as? BaseLibFragment)?.takeIf { !isReplace } ?: fragment
        fragment.arguments = bundle
        transAction.commit()
    }

    private fun clearRootViewAnim() {
        // Listeners go first because cancel() also fires onAnimationEnd, which would otherwise pop
        // the activity and move the task back.
        mRootViewAnimator?.removeAllListeners()
        mRootViewAnimator?.cancel()
    }
}
