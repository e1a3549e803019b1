/*
 * Drives the home screen's AI button and the shake handling on a fully started, signed-in app from
 * AppStart.main(). Robolectric records startActivity calls rather than running them, so each test
 * takes the started intent from the shadow application and builds that activity itself. Silence
 * timeouts are tested by advancing page time. The speech test scripts the words and the intent
 * through AIUIAgent. The shake test edits the backend store between starts, so the next main()
 * reads the changed user.
 */
package com.dratavia.ideallife

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import com.dratavia.ideallife.activity.AiManageDialogActivity
import com.dratavia.ideallife.func.main.LinkFragment
import com.dratavia.module_safeguard.safeguard.SafeAlarmActivity
import com.iflytek.aiui.AIUIAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor

/** The home's AI button (first-time guide, then the voice panel; the speech stand-in's words → getAiPath → the routed cell) and shake → judgeShake → /safeguard/alarm. */
class AiPanelTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aiButtonShowsTheGuideTheFirstTimeThenThePanelWhichClosesWithoutTalk() {
        // Granted on the shadow application before the start, so any check that the start or the
        // panel makes for these permissions finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        // Every shadow media player reports a 1000 ms duration and no preparation delay; without a
        // provider the shadow has no media info for the data source, and playing the sound fails.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }   // the device plays the ring
        val main = AppStart.main()
        val decor = main.activity.window.decorView
        decor.findViewById<View>(R.id.img_ai).performClick()
        val guide = decor.findViewById<View>(R.id.root)   // the guide's component over the button
        assertNotNull(guide)
        (guide.parent as View).performClick()   // a tap dismisses it, then the assistant opens
        // awaitStarted consumes the panel's intent from the started queue, and the test builds the
        // activity from it so the panel's own code runs.
        val panel = Robolectric.buildActivity(AiManageDialogActivity::class.java, main.page.awaitStarted(AiManageDialogActivity::class.java)).setup().get()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.view_micro).visibility)
        // 5200 ms is 200 ms past the 5 s limit, so the panel's delayed close has already run when
        // isFinishing is checked.
        main.page.advance(5200)   // nothing said within 5 s
        assertTrue(panel.isFinishing)

        Thread.sleep(600)   // past the fast-click guard
        decor.findViewById<View>(R.id.img_ai).performClick()   // from then on: no guide, the panel at once
        assertNull(decor.findViewById<View>(R.id.root))
        main.page.awaitStarted(AiManageDialogActivity::class.java)
    }

    @Test
    fun wordsHandedToTheSpeechServiceOpenTheTownsCellAndAnUnknownIntentClosesThePanel() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val main = AppStart.main()
        val decor = main.activity.window.decorView
        // One round: open the panel, dismiss the guide if it shows, speak, hand over an intent,
        // and wait for the panel to close. The second call finds no guide because the first
        // dismissed it.
        fun talk(intent: String) {
            Thread.sleep(600)   // past the fast-click guard
            decor.findViewById<View>(R.id.img_ai).performClick()
            decor.findViewById<View>(R.id.root)?.let { (it.parent as View).performClick() }   // the first time's guide
            val panel = Robolectric.buildActivity(AiManageDialogActivity::class.java, main.page.awaitStarted(AiManageDialogActivity::class.java)).setup().get()
            // The same 5200 ms that closed a silent panel in the first test must leave the panel
            // open once words have arrived, in STATE_INPUT.
            AIUIAgent.deliverWords("我要逛集市")
            main.page.advance(5200)   // talk began: the panel stays
            assertEquals(panel.STATE_INPUT, panel.state)
            assertFalse(panel.isFinishing)
            // Known or not, the intent closes the panel, so the round only waits up to 5 s for
            // isFinishing.
            AIUIAgent.deliverIntent("我要逛集市", intent)
            assertTrue(main.page.pumpUntil({ panel.isFinishing }, 5000))
        }
        // Kept to check by identity that an unknown intent leaves the same fragment in front.
        val home = main.activity.currentFragmet
        talk("openMoon")   // the backend knows no such intent in the town
        assertSame(home, main.activity.currentFragmet)
        talk("openMarket")   // the town's cell for it: the market tab
        // The safe casts and the == true treat any other fragment, or a missing url argument, as
        // not there yet, so pumpUntil keeps waiting.
        assertTrue(main.page.pumpUntil({ (main.activity.currentFragmet as? LinkFragment)?.arguments?.getString("url")?.contains("/fair/") == true }, 5000))
    }

    @Test
    fun aShakeOpensTheTownsAlarmOnlySignedInAndWhereTheTownHasOne() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A shadow accelerometer is added to the sensor manager, so the app can register a
        // listener on it and receive the readings sent below.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        fun shake(): Intent? {
            // Each call waits 1100 ms, 100 ms more than the one-second gap, so an earlier call's
            // shake cannot cause this one to be ignored.
            Thread.sleep(1100)   // one shake a second
            // Drains the queue of started activities so the search below sees only what this shake
            // starts. count() forces the lazy sequence to run until nextStartedActivity returns
            // null.
            generateSequence { shadowOf(app).nextStartedActivity }.count()   // what was started before
            // A single reading of 30, 20 and 9.8 has a magnitude of about 37, nearly four times
            // gravity's 9.8.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 20f, 9.8f)).build())
            var alarm: Intent? = null
            // Takes started intents one at a time for up to 1.5 s and keeps the first aimed at
            // SafeAlarmActivity. Other intents are consumed and skipped, and null comes back if no
            // alarm starts.
            page.pumpUntil({ alarm = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SafeAlarmActivity::class.java.name }; alarm != null }, 1500)
            return alarm
        }
        // mainPage signs in the first user of the store, so changing its accountType before each
        // main() decides who is signed in.
        val user = backend.store().list("users")[0].asJsonObject
        user.addProperty("accountType", "VISITOR")
        page = AppStart.main().page
        assertNull(shake())   // a visitor is not signed in
        // Closes the visitor's screens and restores the crash handler, so only the owner's start
        // reacts to the next shake.
        AppStart.end()
        user.addProperty("accountType", "OWNER")
        page = AppStart.main().page   // the page answers the signed-in owner
        val alarm = shake()!!
        assertEquals("SAFETY_GUARD", alarm.getStringExtra("code"))
        assertEquals("a3", alarm.getStringExtra("appId"))
        // No restart follows: the first shake option is taken out of the store, and the same
        // running app must now open no alarm.
        backend.store().list("shakeOptions").remove(0)
        assertNull(shake())   // the town has no alarm for a shake
    }

    /**
     * Set before each shake() to the page of the start just made, because shake() pumps this field
     * rather than a page it is given.
     */
    private lateinit var page: Page
}
