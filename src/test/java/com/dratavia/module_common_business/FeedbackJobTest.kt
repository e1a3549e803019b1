/*
 * Runs the town mailbox end to end against the test backend. The mailbox is opened from the
 * signed-in main page, a photo is picked through the photo picker's result and uploaded, and the
 * advice is submitted and checked in the backend's store. The history screen is then opened to
 * find the new advice next to one already stored for user 5001. The other test checks that a
 * missing advice text stops the submission.
 */
package com.dratavia.module_common_business

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.support.v7.widget.RecyclerView
import com.dratavia.ideallife.AppStart
import com.dratavia.ideallife.AppTest
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class FeedbackJobTest : AppTest() {

    private lateinit var main: AppStart.Main

    /** The app started and signed in on its main page: the mailbox signs in with its own auth code. */
    @Before
    fun setUp() {
        main = SafeguardRun.main()
    }

    @After
    fun end() = SafeguardRun.end()

    /**
     * Reads the backend's stored advices for user 5001. adviceIsRequired shows that one is there
     * before anything is submitted.
     */
    private fun advices() = backend.store().where("advices", "userId", "5001")

    /** The mailbox applet's link, opened from the main page with its webInfo (ArouterEngine maps /feedback); the main page answers the auth code. */
    private fun openMailbox() = SafeguardRun.open(main, "http://lifeapp.example/feedback", "town-mailbox", FeedBackActivity::class.java)

    @Test
    fun adviceWithAPhotoReachesTheHistory() {
        val mailbox = openMailbox()
        // Waits for the profile load, since the phone checked here is the one the form is filled
        // with later.
        until("the user's profile") { UserInfoManager().readUserVo()?.userPhone == "13800000001" }

        // The permissions are granted before the tap, and the tap must then start the picker for a
        // result, as the next lines check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mailbox.findViewById<GridView>(R.id.grid_feedback_img).performItemClick(null, 0, 0)
        val picker = shadowOf(mailbox).nextStartedActivityForResult
        assertEquals(PhotoPickerActivity::class.java.name, picker.intent.component!!.className)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "bench.png")
        // A 60 by 40 PNG is written to the cache directory, so the mailbox gets a real image file
        // to upload.
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker's request as the picker would, with RESULT_OK and the file's path in
        // KEY_SELECTED_PHOTOS.
        shadowOf(mailbox).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, arrayListOf(photo.path)))
        // uploadImgPath gets the uploaded file's URL. The prefix checked below shows it was stored
        // under the backend's files with the town_mailbox_img- name.
        until("the uploaded photo") { mailbox.uploadImgPath.size == 1 }
        val url = mailbox.uploadImgPath[0]
        assertTrue(url, url.startsWith(backend.url() + "files/town_mailbox_img-"))

        mailbox.findViewById<EditText>(R.id.edit_suggest).setText("The bench by the pond is broken")
        mailbox.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        // Submitting with advice text and a phone closes the mailbox with a success toast.
        SafeguardRun.tap(mailbox.findViewById<View>(R.id.btn_upload), "提交")
        until("the mailbox closing") { mailbox.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The stored advice's screenShot is the uploaded URL, so the photo reached the backend
        // with the advice.
        assertEquals(url, advices().last()["screenShot"].asString)

        val again = openMailbox()
        again.findViewById<View>(R.id.tv_common_top_right).performClick()
        val history = started(again, FeedHistoryActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.rl_reply)
        // Two rows show: the advice already stored, with its reply, and the one just submitted,
        // marked as not replied.
        until("both advices") { rows.childCount == 2 }
        assertTrue(texts(history).containsAll(listOf("The gate light is out", "已回复", "Fixed on Friday, thank you", "The bench by the pond is broken", "未回复")))
        // single throws unless exactly one of the two rows holds the new advice; that row's
        // container must hold exactly one view, one for its one photo.
        val mine = (0 until 2).map { rows.getChildAt(it) }.single { texts(it).contains("The bench by the pond is broken") }
        assertEquals(1, mine.findViewById<ViewGroup>(R.id.ll_container).childCount)
    }

    @Test
    fun adviceIsRequired() {
        val mailbox = openMailbox()
        mailbox.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        mailbox.findViewById<View>(R.id.btn_upload).performClick()
        assertEquals(mailbox.getString(R.string.please_input_feedbackmsg), ShadowToast.getTextOfLatestToast())
        assertFalse(mailbox.isFinishing)
        // Still only the advice that was stored before, so nothing was sent.
        assertEquals(1, advices().size)
    }
}
