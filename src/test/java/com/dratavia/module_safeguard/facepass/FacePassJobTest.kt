/*
 * Drives the face-pass applet end to end under Robolectric against an in-process backend. Each
 * test opens the applet's link from the main page into a FaceHolderActivity, then taps views and
 * waits with until for the next screen or backend record. The helpers narrow every lookup:
 * fragment returns a visible fragment by tag, auth and member read from the form and list
 * fragments, and faces reads the backend's face records for room 4001. takePhoto runs the tips,
 * action sheet, camera and crop in order, so it only works while the form fragment is showing.
 */
package com.dratavia.module_safeguard.facepass

import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeJobs
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeJobs.rows
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.SafeJobs.untilToast
import com.sollenia.base.activity.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class FacePassJobTest : AppTest() {

    /**
     * Started in open after the main page and before the applet opens; tests read its store to
     * check what the app sent.
     */
    private lateinit var backend: Backend
    private lateinit var holder: FaceHolderActivity

    @After
    fun end() = SafeguardRun.end()

    @Before
    fun open() {
        val main = SafeJobs.main()
        backend = Backend.start()
        // the applet's link from the main page: ArouterEngine maps /safeguard/PassThrough* to the list
        holder = SafeguardRun.open(main, "http://lifeapp.example/safeguard/PassThrough", "face-pass", FaceHolderActivity::class.java)
    }

    /**
     * takeIf isVisible returns null for a fragment that is still in the manager but hidden, so a
     * wait keyed on a fragment passes only once that screen is showing.
     */
    private fun fragment(name: String): Fragment? = holder.supportFragmentManager.findFragmentByTag(name)?.takeIf { it.isVisible }

    /**
     * Null while the form fragment is hidden or has no view yet, which lets the until lambdas poll
     * it with safe calls.
     */
    private fun <T : View> auth(id: Int): T? = fragment("FaceAuthFragment")?.view?.findViewById(id)

    /**
     * The list is nested: each outer row is a room holding an inner list of member rows. Both
     * levels are flattened and the first member row whose texts include name is returned, or null
     * while the list is still empty.
     */
    private fun member(name: String): View? {
        val rooms = fragment("FaceListFragment")?.view?.findViewById<RefreshListView>(R.id.rl_face)?.realListView ?: return null
        return rows(rooms).flatMap { rows(it.findViewById(R.id._listview)) }.firstOrNull { texts(it).contains(name) }
    }

    /**
     * Both the added member and the owner's row 6001 live in room 4001, so every face assertion
     * goes through this query.
     */
    private fun faces() = backend.store().where("faces", "roomId", "4001")

    /** The photo step: tips → action sheet → camera (stand-in) → UCrop → the crop back through the holder. */
    private fun takePhoto() {
        // Each step waits for the next screen before tapping, because clicks post their work
        // asynchronously and the next view may not exist yet.
        auth<View>(R.id.img_choose_pic)!!.performClick()
        until("tips") { fragment("FaceTipsFragment") != null }
        fragment("FaceTipsFragment")!!.view!!.findViewById<View>(R.id.btn_photo).performClick()
        until("action sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id._camera) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id._camera).performClick()
        val camera = started(holder, CameraActivity::class.java)
        camera.findViewById<View>(com.sollenia.base.R.id._capture).performClick()
        // Ok is pressed only once the preview is visible, that is, once capture has produced an
        // image to confirm.
        until("preview") { camera.findViewById<View>(com.sollenia.base.R.id._preview).visibility == View.VISIBLE }
        camera.findViewById<View>(com.sollenia.base.R.id._ok).performClick()
        // SafeJobs.crop finishes the crop and sends the result back to the holder, where the form
        // picks it up.
        SafeJobs.crop(holder)
    }

    @Test
    fun familyFaceAddedWithCodeThenOwnersPhotoUpdatedThenFaceDeleted() {
        // On entry the list must load its rooms and the hint toast must appear before anything is
        // tapped.
        until("rooms with members") { member("Mei（Lin Mei）") != null }
        untilToast("添加人脸后，刷脸即可通行小区门禁")

        // Add a family member's face: photo, room (the owner's), name, phone, SMS code.
        fragment("FaceListFragment")!!.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        // Waiting for the prefilled house confirms that the form loaded the owner's room before it
        // is filled in.
        until("form") { auth<TextView>(R.id.txt_pass_house)?.text.toString() == "Maple Garden1-101" }
        takePhoto()
        auth<EditText>(R.id.edit_name)!!.setText("Lin Tao")
        auth<DividerRelativeLayout>(R.id.dl_mobile)!!.rightText.setText("13800000009")
        auth<View>(R.id.txt_send_code)!!.performClick()
        // The code is read from the backend's smsCodes records instead of being known in advance,
        // so the test follows whatever code was issued to that phone.
        until("code sent") { backend.store().first("smsCodes", "mobile", "13800000009") != null }
        auth<EditText>(R.id.edit_code)!!.setText(backend.store().first("smsCodes", "mobile", "13800000009")["code"].asString)
        auth<View>(R.id.btn_confirm)!!.performClick()
        // The new member appears labelled as an unverified user. The stored record must carry the
        // phone, the KINSFOLK customer type and a faceUrl pointing at the uploaded file.
        until("list with the new face") { member("未认证用户（Lin Tao）") != null }
        val added = faces().single { it["realName"].asString == "Lin Tao" }
        assertEquals("13800000009", added["userPhone"].asString)
        assertEquals("KINSFOLK", added["customerType"].asString)
        assertTrue(added["faceUrl"].asString.contains("/files/one_face_through-"))

        // The owner's own row opens editable; a new photo is uploaded and updated at once.
        member("Mei（Lin Mei）")!!.performClick()
        // The owner's form is recognised by its prefilled phone, which shows it opened in edit
        // mode with the owner's data.
        until("owner's form") { auth<DividerRelativeLayout>(R.id.dl_mobile)?.rightText?.text.toString() == "13800000001" }
        takePhoto()
        // There is no confirm press: the owner's photo is saved as soon as the crop returns, so
        // the wait ends when row 6001 gets a non-empty faceUrl.
        until("owner's face updated") { faces().first { it["id"].asInt == 6001 }["faceUrl"].asString.isNotEmpty() }

        // Long press deletes the added face.
        until("list again") { member("Mei（Lin Mei）") != null }
        member("未认证用户（Lin Tao）")!!.performLongClick()
        until("delete dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        untilToast("删除成功")
        assertTrue(faces().none { it["realName"].asString == "Lin Tao" })
    }

    @Test
    fun formRefusesMissingPhotoInvalidPhoneAndWrongCode() {
        until("list") { member("Mei（Lin Mei）") != null }
        fragment("FaceListFragment")!!.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        until("form") { auth<TextView>(R.id.txt_pass_house)?.text.toString() == "Maple Garden1-101" }
        auth<EditText>(R.id.edit_name)!!.setText("Lin Tao")
        // Confirming with a name but no photo must be refused first, with the empty-avatar toast.
        auth<View>(R.id.btn_confirm)!!.performClick()
        untilToast("头像不得为空")

        // A seven-digit phone is refused when the code is requested, so no SMS record is created.
        auth<DividerRelativeLayout>(R.id.dl_mobile)!!.rightText.setText("1380000")
        auth<View>(R.id.txt_send_code)!!.performClick()
        untilToast("请输入正确的手机号！")

        takePhoto()
        auth<DividerRelativeLayout>(R.id.dl_mobile)!!.rightText.setText("13800000009")
        auth<View>(R.id.txt_send_code)!!.performClick()
        until("code sent") { backend.store().first("smsCodes", "mobile", "13800000009") != null }
        val code = backend.store().first("smsCodes", "mobile", "13800000009")["code"].asString
        // The entered code always differs from the issued one: if the issued code is 000000 the
        // test enters 111111, otherwise it enters 000000.
        auth<EditText>(R.id.edit_code)!!.setText(if (code == "000000") "111111" else "000000")
        auth<View>(R.id.btn_confirm)!!.performClick()
        untilToast("验证错误")
        // After every refusal the backend must hold no face for the new name.
        assertTrue(faces().none { it["realName"].asString == "Lin Tao" })
    }
}
