/*
 * Tests owner and family certification of a room. chooseIdentity walks three ChooseBlockActivity
 * screens (buildings, rooms, identities) from the page's app.ownerAuth, and readIdCard fills the
 * owner form's name and ID number through the camera flow. Each test then checks the store's
 * houseMembers records, the result screen's text and, where one exists, the answer to the page's
 * session. Some tests open the forms directly through NavRouter to check their validation toasts.
 */
package com.dratavia.module_common_business.function

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratavia.ideallife.AppTest
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.function.HouseJobs.act
import com.dratavia.module_common_business.function.HouseJobs.db
import com.dratavia.module_common_business.function.HouseJobs.next
import com.dratavia.module_common_business.function.HouseJobs.resolved
import com.dratavia.module_common_business.function.HouseJobs.row
import com.dratavia.module_common_business.function.HouseJobs.restart
import com.dratavia.module_common_business.function.HouseJobs.start
import com.dratavia.module_common_business.function.HouseJobs.text
import com.dratavia.module_common_business.function.HouseJobs.views
import com.dratavia.ideallife.AppStart.Main
import com.dratavia.module_common_business.function.HouseJobs.tap
import com.dratavia.module_common_business.function.HouseJobs.waitFor
import com.dratavia.module_common_business.view.PhotoActionSheetDialog
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.CameraActivity
import com.umeng.socialize.ShareAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Owner and family auth of a room (the page's app.ownerAuth or the main screen's dialog, ChooseBlockActivity's steps, the forms, the result). */
class OwnerAuthJobsTest : AppTest() {

    @After
    fun tearDown() = HouseJobs.closeAll()

    /**
     * The inner list of the RefreshListView; row() needs it as a RecyclerView.
     */
    private fun list(a: Activity) = a.findViewById<RefreshListView>(R.id.content_listView).realListView

    /** The page's app.ownerAuth: the area's buildings, a building's rooms, then the identity step. */
    private fun chooseIdentity(main: Main, room: Int, identity: Int): Pair<Int, List<Activity>> {
        // The session is returned so a test can read the page's answer through resolved.
        val session = main.act("app.ownerAuth", "areaName" to "Maple Garden", "areaId" to "2001")
        val blocks = next(ChooseBlockActivity::class.java)
        // Always the first building; the room and the identity come from the caller. For example,
        // (1, 0) picks the second room and the first identity.
        tap(row(list(blocks), 0))
        val rooms = next(ChooseBlockActivity::class.java)
        tap(row(list(rooms), room))
        val identities = next(ChooseBlockActivity::class.java)
        tap(row(list(identities), identity))
        // The three step screens are returned so a test can check that they all finish.
        return session to listOf(blocks, rooms, identities)
    }

    /** Name and ID number through the ID-card reader: the camera stand-in's photo, uploaded and read. */
    private fun readIdCard(auth: OwnerAuthActivity) {
        // Camera permission is granted first, so the camera flow goes ahead without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Tapping the name field opens a dialog, and confirming it opens the photo action sheet.
        tap(auth.findViewById(R.id.edit_name))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure))
        // single fails unless exactly one photo sheet is showing.
        val sheet = auth.supportFragmentManager.fragments.filterIsInstance<PhotoActionSheetDialog>().single()
        tap(sheet.view!!.findViewById(R.id._camera))
        val camera = next(CameraActivity::class.java)
        tap(camera.findViewById(com.sollenia.base.R.id._capture))
        // The confirm button is tapped only after the captured preview is visible.
        waitFor { camera.findViewById<View>(com.sollenia.base.R.id._preview).visibility == View.VISIBLE }
        tap(camera.findViewById(com.sollenia.base.R.id._ok))
        // The ID number field fills once the photo has been uploaded and its reading comes back.
        waitFor { auth.findViewById<TextView>(R.id.edit_idcard).text.isNotEmpty() }
    }

    /**
     * The owner records of a room in the store.
     */
    private fun owners(roomId: String) = db { where("houseMembers", "roomId", roomId).filter { it["customerType"].asString == "OWNER" } }

    @Test
    fun ownerOfAFreeRoomIsCertifiedAndWaitsForTheAdmin() {
        val main = start()
        // The second room and the first identity; the record checked below is in room 4002, and
        // this identity leads to the owner form.
        val (session, steps) = chooseIdentity(main, 1, 0)
        val auth = next(OwnerAuthActivity::class.java)
        // The signed-in user's phone, shown with only its first three and last four digits.
        assertEquals("138****0001", auth.findViewById<TextView>(R.id.edit_mobile).text.toString())
        readIdCard(auth)
        assertEquals("Lin Mei", auth.findViewById<TextView>(R.id.edit_name).text.toString())
        // a proof photo from the picker stand-in
        tap(row(auth.findViewById(R.id.rl_pic), 0))
        // A 64×48 JPEG written to the cache, used as the photo picked as proof.
        val photo = File(auth.cacheDir, "deed.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // Hands the picker's start back to the form as RESULT_OK, with the file path under
        // SELECTED_PHOTOS.
        shadowOf(auth).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.path)))
        // The photo list's count reaches 2 once the picked photo has been added.
        waitFor { auth.findViewById<RecyclerView>(R.id.rl_pic).adapter!!.itemCount == 2 }
        tap(auth.findViewById(R.id.btn_confirm))

        val result = next(OwnerResultActivity::class.java)
        // The status text expected for a request that is waiting for review.
        assertEquals("待认证", result.findViewById<TextView>(R.id.txt_status).text.toString())
        val owner = owners("4002").single()
        assertEquals("5001" to "110105199003072012", owner["userId"].asString to owner["cardId"].asString)
        // approvalStatus 1 means the record is still pending, the same value as an application
        // that has not been handled yet.
        assertEquals(1, owner["approvalStatus"].asInt)
        // The stored picture address points under /files/, which shows the photo was uploaded
        // before the form was sent.
        assertTrue(owner["pictureUrl"].asString.contains("/files/"))
        // The step screens and the form all finish once the result is shown.
        assertTrue(steps.all { it.isFinishing } && auth.isFinishing)
        // The page's session is answered with the chosen area's id.
        assertEquals("2001", main.resolved(session)!!.asJsonObject["areaId"].asString)
    }

    @Test
    fun familyMemberAppliesToTheOwnerAndSharesTheLink() {
        // User 5002, the first room (4001, per the record below) and the second identity, which
        // leads to the family form.
        chooseIdentity(start("5002"), 0, 1)
        val form = next(FamilyAuthActivity::class.java)
        form.findViewById<EditText>(R.id.edit_name).setText("Chen Bo")
        tap(form.findViewById(R.id.btn_confirm))

        val result = next(OwnerResultActivity::class.java)
        val applied = db { where("houseMembers", "roomId", "4001").single { it["userId"].asString == "5002" } }
        // The application is stored as KINSFOLK with approvalStatus 1, waiting for the owner.
        assertEquals("KINSFOLK" to 1, applied["customerType"].asString to applied["approvalStatus"].asInt)
        tap(result.findViewById(R.id.btn_operation))
        // The shared link carries the id of the new record.
        assertTrue(ShareAction.REQUESTS.last().contains("/h5/apply?id=" + applied["id"].asString))
    }

    @Test
    fun aCertifiedRoomGivesTheRepeatResult() {
        // User 5002 picks the owner identity for the first room, which already has an owner, so
        // the result screen shows the repeat texts.
        chooseIdentity(start("5002"), 0, 0)
        val result = next(OwnerResultActivity::class.java)
        assertEquals("该房屋之前已通过认证", result.findViewById<TextView>(R.id.txt_status).text.toString())
        assertEquals("该房屋已有业主认证，如有疑问请联系物业", result.findViewById<TextView>(R.id.txt_tips1).text.toString())
    }

    @Test
    fun anInvalidIdNumberIsNotSubmitted() {
        // The seeded ID number is changed in its last digit, so the number the reader fills in is
        // refused by the form.
        val main = start { first("users", "id", "5001").getAsJsonObject("identity").addProperty("idCard", "110105199003072013") }
        // Opens the owner form directly through the route, for room 4002.
        NavRouter.getInstance().withInt("roomId", 4002).withString("roomFullName", "1-102").toUri(main.activity, "/common/ownerVerify")
        val auth = next(OwnerAuthActivity::class.java)
        readIdCard(auth)
        tap(auth.findViewById(R.id.btn_confirm))
        // The form shows this toast instead of sending the request.
        assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast())
        // No owner record is written for 4002.
        assertTrue(owners("4002").isEmpty())
    }

    @Test
    fun theFamilyFormNeedsANameAndAPhone() {
        val main = start("5002")
        // Opens the family form directly as TENANT for room 4001.
        NavRouter.getInstance().withInt("roomId", 4001).withString("customerType", "TENANT").toUri(main.activity, "/common/familyVerify")
        val form = next(FamilyAuthActivity::class.java)
        // Confirming with an empty name shows the name toast.
        tap(form.findViewById(R.id.btn_confirm))
        assertEquals("姓名不得为空!", ShadowToast.getTextOfLatestToast())

        // The user record loses its phone, so the next form has a name but no phone.
        db { first("users", "id", "5002").remove("userPhone") }
        NavRouter.getInstance().withInt("roomId", 4001).withString("customerType", "TENANT").toUri(main.activity, "/common/familyVerify")
        val noPhone = next(FamilyAuthActivity::class.java)
        noPhone.findViewById<EditText>(R.id.edit_name).setText("Chen Bo")
        tap(noPhone.findViewById(R.id.btn_confirm))
        assertEquals("手机号不得为空!", ShadowToast.getTextOfLatestToast())
        // Neither attempt wrote a houseMembers record for 5002.
        assertTrue(db { where("houseMembers", "userId", "5002").isEmpty() })
    }

    /** The main screen's check at a signed-in start: no house in the area → "添加房屋" → the page's building chooser. */
    @Test
    fun aUserWithNoHouseInTheAreaIsAskedToAddOne() {
        // Removes the user's record h1, so the signed-in user has no house in the area and the
        // main screen's check shows its welcome dialog.
        val page = restart { list("houseMembers").remove(first("houseMembers", "id", "h1")) }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("欢迎来到Maple Garden", text(dialog, R.id.txt_title))
        tap(views(dialog, TextView::class.java).single { it.text == "添加房屋" })
        // The dialog's button posts an api.navigator message to the page; the last such message is
        // the one the tap sent.
        val nav = page.received().last { it["action"]?.asString == "api.navigator" }["data"].asJsonObject
        // The path carries the area's id and name.
        assertEquals("/chooseBuilding?areaId=2001&areaName=Maple Garden", nav["path"].asString)
    }
}
