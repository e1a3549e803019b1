/*
 * Exercises the rewards screens opened through the router's login-gated route: the homepage's
 * score, growth and task panels, the screens it links to, and the sign-in prompt a signed-out user
 * sees. openHomepage sets the shared backend and page fields, so a test that reads them must call
 * it first. Before each navigation the count of messages the page has received is taken.
 * answered() then considers only calls made after that navigation.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.ideallife.Page
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_common_business.JobRun
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.MyExchangeActivity
import com.dratavia.module_common_business.R
import com.dratavia.platform.router.NavRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RewardsJobTest : AppTest() {

    @After
    fun signOut() = SafeguardRun.end()

    /**
     * Set by openHomepage; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var backend: Backend
    private lateinit var page: Page

    /** Signed in (the start's page signed in), the login-gated route opened through ArouterEngine; the main page answers the token and the user. */
    private fun openHomepage(): RewardsHomepageActivity {
        val main = SafeguardRun.main()
        page = main.page
        backend = Backend.start()
        // Messages received before the navigation are skipped, so an earlier api.token call does
        // not satisfy the wait.
        val before = page.received().size
        NavRouter.getInstance().toUri(main.activity, "/common/rewards/homepage")
        // started() runs first, so the homepage exists before answered() pumps the page for its
        // api.token call.
        return started(main.activity, RewardsHomepageActivity::class.java).also { SafeguardRun.answered(page, "api.token", before) }
    }

    /** The list row a view is in. */
    private fun row(view: View): View = if (view.parent is RecyclerView) view else row(view.parent as View)

    @Test
    fun theHomepageShowsTheUsersGrowthScoreAndTasks() {
        val home = openHomepage()
        // The score comes from the store, so the displayed text is checked against whatever the
        // seed holds.
        val score = backend.store().first("rewards", "userId", "5001")["totalScore"].asString
        until("the score") { texts(home).contains("我的积分：$score") }
        // The growth panel reads 320, with 280 still needed before the next level.
        until("the growth") { home.findViewById<TextView>(R.id.txt_current_score).text == "320" }
        assertEquals("还需280成长值升级", home.findViewById<TextView>(R.id.txt_score_update).text.toString())
        until("the task centre and the points") { texts(home).containsAll(listOf("活力社区", "参与了1次活动", "Reusable bag")) }
        assertTrue(home.findViewById<TextView>(R.id.txt_announce).text.startsWith("已有2位小区居民参与任务"))
    }

    @Test
    fun growthCentreAndTasksOpenFromTheHomepage() {
        val home = openHomepage()
        until("the homepage") { texts(home).containsAll(listOf("我的积分：860", "活力社区")) }

        home.findViewById<View>(R.id.cl_user_level).performClick()
        // The count is taken before the growth screen starts, so its api.user call is the one that
        // gets answered.
        val before = page.received().size
        val growth = started(home, RewardsGrowthActivity::class.java)
        SafeguardRun.answered(page, "api.user", before)
        until("the level") { texts(growth).containsAll(listOf("Leaf", "280", "Mei", "+20成长值", "Free parking hour")) }

        // The points label sits inside a list row, and the row is the view that gets clicked.
        row(home.findViewById(R.id.txt_my_points)).performClick()
        val centre = started(home, RewardsPointActivity::class.java)
        until("the centre") { texts(centre).containsAll(listOf("860", "Reusable bag")) }
        // The exchange and detail links are both tapped on the centre screen, and each started()
        // looks for the new screen launched from centre.
        centre.findViewById<View>(R.id.ll_my_exchange).performClick()
        val exchanges = started(centre, MyExchangeActivity::class.java)
        until("the user's exchange") { texts(exchanges).contains("Reusable bag") }
        centre.findViewById<View>(R.id.ll_points_detail).performClick()
        val detail = started(centre, GrowthPointsDetailActivity::class.java)
        until("the score records") { texts(detail).containsAll(listOf("860", "-200积分")) }

        // The first task row opens the task screen with its tabs.
        home.findViewById<RecyclerView>(R.id.rl_task).getChildAt(0).performClick()
        val tasks = started(home, RewardsTaskActivity::class.java)
        until("the task tabs and tasks") { texts(tasks).containsAll(listOf("活力社区", "邻里互助", "Garden clean-up", "可增加20成长值")) }
    }

    @Test
    fun theHomepageAsksASignedOutUserToSignIn() {
        // Opened without SafeguardRun.main(), so no user is signed in.
        val host = JobRun.host()
        NavRouter.getInstance().toUri(host, "/common/rewards/homepage")
        // No screen starts; the latest dialog asks the user to go to the login page instead.
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("是否去登录页登录"))
    }
}
