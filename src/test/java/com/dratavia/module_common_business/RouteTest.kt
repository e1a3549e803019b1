/*
 * Checks that NavRouter turns an in-app path or a web link into an activity start, using a
 * Robolectric host activity. Each test routes from the shared host and then reads the shadow's
 * next started intent to see which class was launched and which extras it carries. The
 * score-centre link is tried first with isLogin false and then with it true. tearDown puts isLogin
 * back to false so the flag set here does not reach later tests.
 */
package com.dratavia.module_common_business

import android.support.v7.app.AppCompatActivity
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.function.rewardspoints.RewardsHomepageActivity
import com.dratavia.module_common_business.function.rewardspoints.RewardsTaskActivity
import com.dratavia.platform.router.NavRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * host with an empty queue of started intents.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        AppConfig.isLogin = false
    }

    @Test
    fun routePathOpensItsActivityWithTheExtras() {
        NavRouter.getInstance().withInt("INDEX", 2).toUri(activity, "/common/rewards/task")
        // nextStartedActivity takes the intent off the queue, so each read sees one start in
        // order.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RewardsTaskActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("INDEX", 0))
    }

    @Test
    fun scoreCentreLinkNeedsASignedInUser() {
        NavRouter.getInstance().toUri(activity, "http://lifeapp.example/me/scoreCenter")
        // A null here means the router started nothing while isLogin was false.
        assertNull(shadowOf(activity).nextStartedActivity)
        AppConfig.isLogin = true
        NavRouter.getInstance().toUri(activity, "http://lifeapp.example/me/scoreCenter")
        assertEquals(RewardsHomepageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
