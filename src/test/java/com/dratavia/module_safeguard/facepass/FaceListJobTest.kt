/*
 * Follows face records through the older face pass screens and checks each step against the
 * store's faces. The signed-in owner approves a waiting face, adds a family member with a camera
 * photo that is cropped and uploaded, then deletes that face in edit mode. The list screen shows
 * passed faces and waiting faces with masked names, while the store keeps full names. The photo
 * path needs SafeJobs.main() for the camera permission and runs the camera result, the crop and
 * the upload before confirming.
 */
package com.dratavia.module_safeguard.facepass

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeJobs
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeJobs.rows
import com.dratavia.module_safeguard.SafeJobs.untilToast
import com.dratavia.module_safeguard.business.facepass.NewFaceVerifyActivity
import com.dratavia.module_safeguard.business.facepass.OwnerFaceAuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The older face pass screens: FaceListActivity (its link opened from the main page, signed in through its auth code) → the owner's approval, a new face, a delete. */
class FaceListJobTest : AppTest() {

    @After
    fun end() = SafeguardRun.end()

    /**
     * rows() lays the list out, so its rows exist even before the screen is drawn.
     */
    private fun faces(activity: Activity, list: Int) = rows(activity.findViewById<RecyclerView>(list))

    /**
     * The first text in a row is taken as its masked name.
     */
    private fun names(activity: Activity, list: Int) = faces(activity, list).map { texts(it).first() }

    /**
     * The id is compared in its string form.
     */
    private fun face(backend: Backend, id: Int) = backend.store().first("faces", "id", id.toString())

    @Test
    fun ownerApprovesAWaitingFaceAddsOneWithTheCameraAndDeletesIt() {
        val list = SafeguardRun.open(SafeJobs.main(), "http://lifeapp.example/safeguard/face/list", "face-pass", FaceListActivity::class.java)
        val backend = Backend.start()
        // The seed has one passed face and one waiting face.
        until("passed and waiting faces") { names(list, R.id.rl_face) == listOf("L*n Mei") && names(list, R.id.rl_auth) == listOf("Z*ou Lan") }

        // The waiting tenant's face: the owner passes it.
        faces(list, R.id.rl_auth)[0].findViewById<View>(R.id.img_face).performClick()
        val approval = started(list, OwnerFaceAuthActivity::class.java)
        // The approval screen shows the full name, unlike the masked list.
        assertEquals("Zhou Lan", approval.findViewById<TextView>(R.id.edit_name).text.toString())
        approval.findViewById<View>(R.id.btn_confirm).performClick()
        until("approved") { approval.isFinishing }
        // The store records status 2, with the signed-in user 5001 as approver.
        assertEquals(2, face(backend, 6002)["approvalStatus"].asInt)
        assertEquals("5001", face(backend, 6002)["approvedBy"].asString)
        // After the reload, the approved face has moved from the waiting list to the passed list.
        until("list reloaded") { names(list, R.id.rl_face) == listOf("L*n Mei", "Z*ou Lan") && names(list, R.id.rl_auth).isEmpty() }

        // Another family member: name, ID number, a photo from the camera, cropped.
        list.findViewById<View>(R.id.btn_verify_other).performClick()
        val verify = started(list, NewFaceVerifyActivity::class.java)
        verify.findViewById<EditText>(R.id.edit_name).setText("Lin Tao")
        verify.findViewById<EditText>(R.id.edit_id).setText("110105201001012015")
        // The family choice is stored as customerType KINSFOLK, as asserted after confirming.
        verify.findViewById<View>(R.id.rb_family).performClick()
        verify.findViewById<View>(R.id.img_potrait).performClick()
        // Item 0 of the portrait action sheet is taken as the camera option, and the intent
        // checked next shows that it was.
        findList(ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup)!!.performItemClick(null, 0, 0)
        val camera = shadowOf(verify).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The JPEG goes to the URI the screen passed as EXTRA_OUTPUT, so the screen reads its own
        // file when the result arrives without a data intent.
        verify.contentResolver.openOutputStream(output)!!.use { it.write(SafeJobs.photo().readBytes()) }
        shadowOf(verify).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // crop() finishes the UCrop screen this result starts and returns the crop to the form.
        SafeJobs.crop(verify)
        // uploaded, and its answer (the photo's URL) taken by the form
        until("photo uploaded") { NewFaceVerifyActivity::class.java.getDeclaredField("pictureUrl").apply { isAccessible = true }.get(verify) != null }
        verify.findViewById<View>(R.id.btn_confirm).performClick()
        // The success toast is awaited before the store is read, so the save has finished.
        untilToast("已认证")
        val added = backend.store().first("faces", "realName", "Lin Tao")
        assertEquals("KINSFOLK", added["customerType"].asString)
        assertEquals(2, added["approvalStatus"].asInt)
        until("new face listed") { names(list, R.id.rl_face).contains("L*n Tao") }

        // Edit mode: the new face's delete button, confirmed.
        list.findViewById<View>(R.id.txt_edit).performClick()
        // Edit mode shows each row's delete button, and the row is picked by its masked name.
        faces(list, R.id.rl_face).first { texts(it).first() == "L*n Tao" }.findViewById<View>(R.id.img_delete).performClick()
        // The confirmation's ensure button carries out the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        untilToast("删除成功")
        assertTrue(backend.store().where("faces", "realName", "Lin Tao").isEmpty())
        // The list is back to the two faces it showed before the addition.
        assertEquals(listOf("L*n Mei", "Z*ou Lan"), names(list, R.id.rl_face))
    }

    /** The action sheet's list of items. */
    private fun findList(group: ViewGroup): ListView? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { it as? ListView ?: (it as? ViewGroup)?.let(::findList) }
}
