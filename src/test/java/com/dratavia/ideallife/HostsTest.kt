/*
 * Checks the two other screens that host the app's pages. FakeMainActivity opens the app's web
 * holder over itself and receives activity results meant for the main page. MainActivity is driven
 * through mainActivity(), which starts a new process, marks the page ready and waits until the
 * launch asks the page for the user. It is run signed out and then signed in, to show that the
 * talk-back service binding and the invitation screen come only with a signed-in user.
 */
package com.dratavia.ideallife

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.dratavia.ideallife.activity.FakeMainActivity
import com.dratavia.ideallife.activity.MainActivity
import com.dratavia.ideallife.activity.VirtualWebHolderActivity
import com.dratavia.module_common_business.function.InviteStep3Activity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zhihu.matisse.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The other hosts of the app's pages: FakeMainActivity (embedded host) and MainActivity (web-only main screen). */
class HostsTest : AppTest() {

    /**
     * The application whose shadow reports bound services and started activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fakeMainOpensTheAppOverItselfAndHandsResultsToTheMainWeb() {
        val main = AppStart.main()
        // Built after the main screen, so both exist when the host opens the web holder.
        val host = Robolectric.buildActivity(FakeMainActivity::class.java).setup().get()
        host.findViewById<View>(R.id.txt_jump).performClick()
        val opened = main.page.awaitStarted(VirtualWebHolderActivity::class.java)
        assertEquals(0, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)   // from the host screen, not the application

        main.page.jssdk("video.picker", null)   // a page asks for a video; the choice comes back to the host
        val pick = main.page.awaitStarted(MatisseActivity::class.java)
        // Delivers a canceled result to the host screen, the screen that started the picker.
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, null)
        // A canceled pick reaches the main page as a promise_result with empty data.
        assertTrue(main.page.pumpUntil({ main.page.received().any { it["type"]?.asString == "promise_result" && it["data"]?.asString == "" } }, 3000))
    }

    /** MainActivity by intent, its page answering api.user with [user]; returns once the launch, ended by the page's ready, has asked for the user. */
    private fun mainActivity(user: JsonObject): Pair<ActivityController<MainActivity>, Page> {
        // A new process, so each call starts a launch of its own.
        AppStart.newProcess()
        app.getSharedPreferences("LaunchFragment", Context.MODE_PRIVATE).edit().putInt("GuideVersion", 1).commit()
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val page = Page(screen.get().findViewById(R.id._web))
        var asked = false
        // Records that the launch asked for the user, and answers with the given user.
        page.register("api.user") { asked = true; user }
        // The token is stored JSON-quoted, as the page's script writes it.
        page.setItem("accessToken", "\"${user["accessToken"].asString}\"")
        page.jssdk("app.web.ready", null)
        // Moves the clock 100 ms per poll until the launch has asked the page for the user.
        assertTrue(page.pumpUntil({ page.advance(100); asked }, 5000))   // the launch screen's end asked the page for the user
        return screen to page
    }

    @Test
    fun mainActivitySignedInRegistersTalkbackAndOpensTheInvitationSignedOutNeither() {
        // Binds must find the service's binder; without this the signed-in check of one connection
        // could not be made.
        MainScreen.bindTalkback()
        val user = backend.store().list("users")[0].asJsonObject
        // An invitation for the second check; the signed-in start opens it.
        backend.store().list("invitations").add(JsonParser.parseString("""{"id":"inv1","phone":"13800000001","auditStatus":"1","roomFullName":"Maple Garden 1-101"}"""))

        val (signedOut, _) = mainActivity(user.deepCopy().apply { addProperty("userPhone", "") })   // no phone: not signed in
        // Signed out: nothing bound.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // Drains every started activity until none is left; none of them may be the invitation
        // screen.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == InviteStep3Activity::class.java.name })
        // The signed-out screen is destroyed before the second start.
        signedOut.pause().stop().destroy()

        val (screen, page) = mainActivity(user)
        val main = screen.get()
        val invite = page.awaitStarted(InviteStep3Activity::class.java)
        // The invitation screen gets the invitation as JSON in its data extra.
        assertEquals("inv1", JsonParser.parseString(invite.getStringExtra("data")).asJsonObject["id"].asString)
        assertTrue(page.pumpUntil({ main.message.isNotEmpty() }, 5000))
        // Signed in: exactly one service connection bound.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }
}
