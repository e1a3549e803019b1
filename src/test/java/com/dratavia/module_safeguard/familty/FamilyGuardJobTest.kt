/*
 * Exercises the family guard applet: the member list, adding, updating and deleting a guarded
 * member, paging the alert history, handling an alert, and handling a voice emergency call. open
 * starts the main page and the backend, then opens the applet's link into
 * SafeGuardFamilyListActivity. Every later screen is launched from one before it and taken with
 * started, and the checks read both views and the backend store. rowsOf and member find list rows,
 * members reads user 5001's records, and pick and takePhoto drive the dialogs and the crop screen.
 */
package com.dratavia.module_safeguard.familty

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.dratavia.ideallife.AppTest
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.module_common_business.JobRun.started
import com.dratavia.module_common_business.JobRun.texts
import com.dratavia.module_common_business.JobRun.until
import com.dratavia.module_common_business.NewCropAvatarActivity
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.SafeJobs
import com.dratavia.module_safeguard.SafeguardRun
import com.dratavia.module_safeguard.SafeJobs.rows
import com.dratavia.module_safeguard.SafeJobs.untilToast
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.CameraActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FamilyGuardJobTest : AppTest() {

    private lateinit var backend: Backend
    /**
     * The member list, from which the add, update, history and detail screens are launched.
     */
    private lateinit var list: SafeGuardFamilyListActivity

    /** The family guard applet's link opened from the main page, with its webInfo; the main page answers the auth code. */
    @Before
    fun open() {
        val main = SafeJobs.main()
        backend = Backend.start()
        list = SafeguardRun.open(main, "http://lifeapp.example/safeguard/guardMyfamily", "family-guard", SafeGuardFamilyListActivity::class.java)
    }

    @After
    fun end() = SafeguardRun.end()

    /**
     * Rows of the inner list inside the RefreshListView with this id.
     */
    private fun rowsOf(activity: Activity, id: Int) = rows(activity.findViewById<RefreshListView>(id).realListView)

    /**
     * A row's first text joins the name and the relation, so callers pass both, such as a name
     * followed by 父亲.
     */
    private fun member(name: String) = rowsOf(list, R.id.rl_family).firstOrNull { texts(it).first() == name }

    private fun members() = backend.store().where("guardMembers", "userId", "5001")

    /**
     * Opens a picker and presses finish without scrolling, so the option stored is the one the
     * dialog shows first.
     */
    private fun pick(picker: Int, screen: Activity) {
        screen.findViewById<View>(picker).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_finish).performClick()
    }

    /** The photo: action sheet → camera (stand-in) → the app's crop screen, whose crop comes back on the bus. */
    private fun takePhoto(screen: Activity) {
        screen.findViewById<View>(R.id.img_potrait).performClick()
        until("action sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id._camera) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id._camera).performClick()
        val camera = started(screen, CameraActivity::class.java)
        camera.findViewById<View>(com.sollenia.base.R.id._capture).performClick()
        until("preview") { camera.findViewById<View>(com.sollenia.base.R.id._preview).visibility == View.VISIBLE }
        camera.findViewById<View>(com.sollenia.base.R.id._ok).performClick()
        var request: Intent? = null
        // The crop screen is started for a result. The loop drains the started-for-result intents
        // until one targets NewCropAvatarActivity and keeps that intent.
        until("crop screen") { request = shadowOf(screen).nextStartedActivityForResult?.intent; request?.component?.className == NewCropAvatarActivity::class.java.name }
        // The crop activity is built by hand from the captured intent, because Robolectric only
        // records the start.
        val crop = Robolectric.buildActivity(NewCropAvatarActivity::class.java, request).setup().get()
        // clipView is private, so reflection reaches it. Its clip() returns a Bitmap only once the
        // photo has loaded, and runCatching treats any failure as not ready yet.
        val clipView = NewCropAvatarActivity::class.java.getDeclaredField("clipView").apply { isAccessible = true }.get(crop)
        until("photo in the crop view") { runCatching { clipView.javaClass.getMethod("clip").invoke(clipView) is Bitmap }.getOrDefault(false) }
        crop.findViewById<View>(R.id.tv_common_top_right).performClick()
    }

    @Test
    fun memberAddedWithPhotoThenUpdatedThenDeleted() {
        until("members") { member("Lin Fang 母亲") != null }
        // The last text of a member row is the number of days guarded, in the pattern 已守护 followed
        // by digits and 天.
        assertTrue(texts(member("Lin Fang 母亲")!!).last().matches(Regex("已守护\\d+天")))

        list.findViewById<View>(R.id.img_intro).performClick()
        // The intro button opens a LinkActivity whose params carry the guard mini-app path, and
        // the test checks only that intent.
        val intro = shadowOf(list).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, intro.component!!.className)
        assertTrue(intro.getStringExtra("EXTRA_PARAMS")!!.contains("open-miniApp/guard"))

        list.findViewById<View>(R.id.img_add).performClick()
        val add = started(list, AddMemberActivity::class.java)
        until("room") { add.findViewById<TextView>(R.id.txt_room).text.toString() == "Maple Garden1-101" }
        add.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming without a photo is refused with a toast before the other fields are checked.
        untilToast("请上传家人照片")
        takePhoto(add)
        // uploaded, and its answer (the photo's URL) taken by the form
        until("photo uploaded") { AddMemberActivity::class.java.getDeclaredField("pictureUrl").apply { isAccessible = true }.get(add) != null }
        add.findViewById<EditText>(R.id.txt_name).setText("Lin Tao")
        pick(R.id.rl_relation, add)
        pick(R.id.rl_gender, add)
        Thread.sleep(500)   // a tap within 500 ms of the last counts as a double tap
        add.findViewById<View>(R.id.btn_confirm).performClick()
        untilToast("添加成功")
        val added = members().single { it["name"].asString == "Lin Tao" }
        // The relation and sex come from the pickers' first options, and the house and project
        // come from the room shown on the form.
        assertEquals(listOf("父亲", "1", "4001", "2001"), listOf("relationType", "sex", "houseId", "projectId").map { added[it].asString })
        assertTrue(added["pictureUrl"].asString.contains("/files/member_guard_img-"))
        until("list reloaded") { member("Lin Tao 父亲") != null }

        // The row opens the update form with the member's house; a new name is saved in place.
        member("Lin Tao 父亲")!!.performClick()
        val update = started(list, AddMemberActivity::class.java)
        assertEquals("Maple Garden1-101", update.findViewById<TextView>(R.id.txt_room).text.toString())
        update.findViewById<EditText>(R.id.txt_name).setText("Lin Taotao")
        Thread.sleep(500)   // a tap within 500 ms of the last counts as a double tap
        update.findViewById<View>(R.id.btn_confirm).performClick()
        untilToast("修改成功")
        // Ids are compared as JSON elements, so the same record is found after the rename and its
        // house is unchanged.
        assertEquals(listOf("Lin Taotao", "4001"), listOf("name", "houseId").map { members().single { m -> m["id"] == added["id"] }[it].asString })
        until("list reloaded") { member("Lin Taotao 父亲") != null }

        member("Lin Taotao 父亲")!!.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ensure).performClick()
        untilToast("删除成功")
        // Only the member who existed before the test remains.
        assertEquals(listOf("Lin Fang"), members().map { it["name"].asString })
    }

    @Test
    fun historyPagesThenAlertMarkedKnownAfterCallingTheProperty() {
        until("members") { member("Lin Fang 母亲") != null }
        list.findViewById<View>(R.id.tv_common_top_right).performClick()
        val history = started(list, GuardHistoryActivity::class.java)
        // The first page holds 10 alerts, and pullUp loads the next page, bringing the total to
        // 12.
        until("first page") { rowsOf(history, R.id.rl_guard_history).size == 10 }
        assertEquals("您的家人Lin Fang在2026-12-12 07:30:00离开园区，请及时关注！", texts(rowsOf(history, R.id.rl_guard_history)[0])[1])
        SafeJobs.pullUp(history.findViewById(R.id.rl_guard_history))
        until("second page") { rowsOf(history, R.id.rl_guard_history).size == 12 }

        rowsOf(history, R.id.rl_guard_history)[0].performClick()
        val detail = started(history, GuardDetailActivity::class.java)
        until("pending alert") { detail.findViewById<TextView>(R.id.txt_status).text.toString() == "待处理" }
        // Calling the property goes through a phone sheet whose entry starts a tel: intent, which
        // the shadow records without dialling.
        detail.findViewById<View>(R.id.txt_contract).performClick()
        until("phone sheet") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id._call)?.text?.toString() == "呼叫 0571-88880000" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id._call).performClick()
        assertEquals("tel:0571-88880000", shadowOf(detail).nextStartedActivity.data.toString())
        // The cancel button marks the alert as known: the status turns to handled, the record list
        // appears and the button hides. In the backend, g12 gets isKnown 1 and two records in
        // order, the property call and then the acknowledgement.
        detail.findViewById<View>(R.id.txt_cancel).performClick()
        until("handled") { detail.findViewById<TextView>(R.id.txt_status).text.toString() == "已处理" && detail.findViewById<View>(R.id.ll_record).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.txt_cancel).visibility)
        val event = backend.store().first("guardEvents", "id", "g12")
        assertEquals("1", event["isKnown"].asString)
        assertEquals(listOf("家属已联系物业", "家属已知晓"), event["records"].asJsonArray.map { it.asJsonObject["content"].asString })
    }

    @Test
    fun voiceEmergencyCallHandledAfterCallingTheProperty() {
        until("signed in") { member("Lin Fang 母亲") != null }
        // The detail screen is opened through the router with id ai1 instead of from a list row.
        NavRouter.getInstance().withString("id", "ai1").toUri(list, "/safeguard/AIGuardDetail")
        val detail = started(list, GuardAiDetailActivity::class.java)
        until("pending call") { detail.findViewById<TextView>(R.id.txt_status).text.toString() == "待处理" }
        assertEquals("1-101 有住户呼救", detail.findViewById<TextView>(R.id.txt_warning_content).text.toString())
        detail.findViewById<View>(R.id.txt_contract).performClick()
        until("phone sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id._call) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id._call).performClick()
        assertEquals("tel:0571-88880000", shadowOf(detail).nextStartedActivity.data.toString())
        // There is no cancel tap here: the call alone moves the status to handled and adds its
        // single record.
        until("handled, record listed") { detail.findViewById<TextView>(R.id.txt_status).text.toString() == "已处理" && detail.findViewById<View>(R.id.ll_record).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.txt_cancel).visibility)
        assertEquals("家属已联系物业", backend.store().first("aiCalls", "id", "ai1")["records"].asJsonArray[0].asJsonObject["content"].asString)
    }
}
