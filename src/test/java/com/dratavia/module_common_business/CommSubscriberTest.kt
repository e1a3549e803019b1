/*
 * Checks how CommSubscriber.onError handles HTTP errors. Each case feeds it a Retrofit
 * HttpException built from a status and a response body, then idles the main looper. The outcome
 * is read from two places: the types of the BaseEvents posted on the RxBus, collected in events,
 * and Robolectric's latest dialog.
 */
package com.dratavia.module_common_business

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.eventbus.entities.ErrorBean
import com.dratavia.uikit.dialog.MultiChoiceDialog
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class CommSubscriberTest {

    private val events = ArrayList<String>()
    private val disposables = CompositeDisposable()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Collects the type of every BaseEvent delivered on the main thread, so a test can assert
        // exactly which events one error caused.
        RxBusHelper.doOnMainThread(BaseEvent::class.java, disposables, object : RxBusHelper.OnEventListener<BaseEvent> {
            override fun onEvent(t: BaseEvent) {
                events.add(t.type)
            }

            override fun onError(errorBean: ErrorBean) {}
        })
    }

    /**
     * Clearing the disposables ends the subscription, so later tests' events are not added to this
     * list.
     */
    @After
    fun tearDown() = disposables.clear()

    /**
     * The default body is an error JSON with the given errorCode. A caller that passes text
     * replaces the whole body, so errorCode is then unused.
     */
    private fun fail(status: Int, errorCode: String, text: String = """{"errorCode":"$errorCode","errorMessage":"denied"}""") {
        val body = ResponseBody.create(MediaType.parse("application/json"), text)
        object : CommSubscriber<Any>(activity, "") {
            override fun onResponse(t: Any) {}
        }.onError(HttpException(Response.error<Any>(status, body)))
        // The dialog and the logout event are posted to the main looper; idling it runs them
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun invalidLoginAsksToSignIn() {
        // A 401 with errorCode "401" shows the MultiChoiceDialog sign-in prompt and posts no
        // event.
        fail(401, "401")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MultiChoiceDialog && dialog.isShowing)
        assertTrue(events.isEmpty())
    }

    @Test
    fun expiredAccessTokenLogsOut() {
        // A 400 with errorCode 100017 posts exactly one commonlogout and shows no dialog.
        fail(400, "100017")
        assertEquals(listOf("commonlogout"), events)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun expiredRefreshTokenLogsOutOnlyASignedInUser() {
        // With no access token stored, 100018 does nothing. After a token is put, the same error
        // posts the one logout.
        fail(400, "100018")
        assertTrue(events.isEmpty())
        UserInfoHelper.putString(UserInfoHelper.ACCESS_TOKEN, "token")
        fail(400, "100018")
        assertEquals(listOf("commonlogout"), events)
    }

    /** An error body that is not JSON (a proxy's page) or is empty is dropped: no crash, no sign-in, no logout. */
    @Test
    fun anErrorBodyThatIsNotJsonIsDropped() {
        // The errorCode argument "" is unused, since the body text replaces the default JSON.
        fail(502, "", "<html><body>Bad Gateway</body></html>")
        fail(500, "", "")
        assertTrue(events.isEmpty())
        assertNull(ShadowDialog.getLatestDialog())
    }
}
