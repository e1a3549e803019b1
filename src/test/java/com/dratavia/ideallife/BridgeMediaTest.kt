/*
 * Exercises the bridge's camera, album, picker, QR and image long-press actions. Each flow starts
 * as a call from the page, and the test then plays the part of whatever the action opened: it
 * builds the started activity with Robolectric and clicks its views, calls the album screen's
 * static callbacks, or feeds an activity result back to the main activity. Before each test,
 * external storage is mounted and camera and storage permissions are granted, so flows reach the
 * app's consent dialogs and screens. Helpers pump the page's loop until the next consent dialog,
 * started-for-result screen or sheet appears, and answers are read after page.await.
 */
package com.dratavia.ideallife

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.view.View
import com.dratavia.ideallife.activity.MainNativeActivity
import com.sollenia.base.activity.CameraActivity
import com.sollenia.base.qrcode.QRCodeActivity
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.zhihu.matisse.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Photo, video, QR and image long-press actions of the main page's bridge. */
class BridgeMediaTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainNativeActivity
    private lateinit var page: Page

    @Before
    fun start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppStart.main().let { main = it.activity; page = it.page }
    }

    /**
     * Takes the next intent the main screen started with startActivity; the result is null when
     * none is queued.
     */
    private fun started(): Intent = shadowOf(main).nextStartedActivity

    /** The consent dialog a feature asks first: agree or refuse. */
    private fun consent(agree: Boolean) {
        // The dialog may appear only after the page's queued work runs, so the loop is pumped for
        // up to two seconds first.
        page.pumpUntil({ ShadowDialog.getLatestDialog()?.isShowing == true }, 2000)
        // btn_ensure agrees and btn_cancel refuses. The latest dialog shown is always the one
        // used.
        ShadowDialog.getLatestDialog().findViewById<View>(if (agree) R.id.btn_ensure else R.id.btn_cancel).performClick()
    }

    private fun startedForResult(screen: String): Intent {
        var found: Intent? = null
        // Fails the test if no matching screen is started within five seconds.
        assertTrue(page.pumpUntil({
            // Each pump drains the queue of started-for-result intents and skips those whose class
            // name does not end with the wanted screen, so earlier intents in the queue are used
            // up.
            found = generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className?.endsWith(screen) == true }
            found != null
        }, 5000))
        return found!!
    }

    private fun sheet(): View {
        // Waits for a dialog fragment whose view is built, then returns the view of the last
        // dialog fragment, which is the newest sheet.
        page.pumpUntil({ main.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }, 2000)
        return main.supportFragmentManager.fragments.last { it is DialogFragment }.view!!
    }

    /**
     * Writes a QR image of the given text into the cache, so actions can be handed a real file
     * path.
     */
    private fun png(text: String) = File(app.cacheDir, "$text.png").apply { writeBytes(qrPng(text)) }

    @Test
    fun cameraAlbumSaveAndDataUrl() {
        val camera = page.call("photo.camera", params("front" to false))
        // A condition that is never true just runs the loop for the given time, which gives the
        // action room to start its screen.
        page.pumpUntil({ false }, 200)
        // The started intent is turned into a real CameraActivity, so its capture, preview and ok
        // views can be used.
        val screen = Robolectric.buildActivity(CameraActivity::class.java, started()).setup().get()
        screen.findViewById<View>(R.id._capture).performClick()
        page.pumpUntil({ screen.findViewById<View>(R.id._preview).visibility == View.VISIBLE }, 5000)
        screen.findViewById<View>(R.id._ok).performClick()
        val shot = page.await(camera).data().asJsonObject
        assertEquals(0, shot["failed"].asInt)
        assertTrue(File(shot["list"].asJsonArray[0].asJsonObject["img"].asString.removePrefix("file://")).length() > 0)

        val photo = png("album")
        val album = page.call("photo.album", params("count" to 1))
        page.pumpUntil({ false }, 200)
        assertEquals(AlbumActivity::class.java.name, started().component!!.className)
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))   // the album screen's pick
        assertEquals("file://${photo.path}", page.await(album).data().asJsonObject["list"].asJsonArray[0].asJsonObject["img"].asString)
        val cancelled = page.call("photo.album")
        page.pumpUntil({ false }, 200)
        // Cancelling through the album's static callback answers the pending call with CANCEL.
        AlbumActivity.sCancel.onAction("")
        assertEquals("CANCEL", page.await(cancelled)["code"].asString)

        // photo.save.album takes a data URL string and writes a PNG into a folder under DCIM.
        val saved = page.await(page.call("photo.save.album", dataUrl(qrPng("save"))))
        assertEquals("SUCCESS", saved["code"].asString)
        val dcim = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "examplecorp")
        // single() also fails if more than one file was written.
        assertTrue(dcim.listFiles()!!.single().name.endsWith(".png"))
        // An empty string and a string that is not a data URL are both refused before anything is
        // written.
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("photo.save.album", ""))["code"].asString)
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("photo.save.album", "not a data url"))["code"].asString)

        val url = page.await(page.call("image.dataurl", params("path" to "file://${photo.path}"))).data().asString
        assertTrue(url.startsWith("data:image/jpeg;base64,"))
        // A bare path that points at no file is refused with ERR_PARAMS_INVALID.
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("image.dataurl", params("path" to "/no/such.png")))["code"].asString)
    }

    @Test
    fun pickerAsksConsentThenCropsAndVideoPickerAnswersBase64() {
        // The permission value picks the consent dialogs: with camera_3, the album asks storage_3,
        // and without the parameter they are camera_0 and storage_0. Refusing the first consent
        // ends the flow with no answer at all, so result stays null and no sheet opens.
        val refused = page.call("photo.picker", params("permission" to "camera_2"))
        consent(false)
        page.pumpUntil({ false }, 300)
        assertNull(page.result(refused))
        assertFalse(main.supportFragmentManager.fragments.any { it is DialogFragment })
        val albumRefused = page.call("photo.picker", params("permission" to "camera_3"))
        consent(true)
        // Agreeing opens the picker sheet, and choosing the album asks a second consent. Refusing
        // that one answers CANCEL, unlike the first refusal.
        sheet().findViewById<View>(R.id._album).performClick()
        consent(false)   // storage_3, for the album
        assertEquals("CANCEL", page.await(albumRefused)["code"].asString)

        val photo = png("pick")
        // allowEdit sends the picked photo through UCrop before the call is answered.
        val picker = page.call("photo.picker", params("allowEdit" to true))
        consent(true)   // camera_0
        sheet().findViewById<View>(R.id._album).performClick()
        consent(true)   // storage_0, for the album
        page.pumpUntil({ false }, 200)
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        // The crop screen is started for result, so it is looked up in that queue rather than
        // built as an activity.
        val crop = startedForResult("UCropActivity")
        assertEquals(Uri.parse("file://${photo.path}"), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI))
        // the crop screen's part: the cut picture written where the app asked
        val out = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        File(out.path!!).writeBytes(photo.readBytes())
        // Returning RESULT_OK with the output URI completes the picker call, and the answer's img
        // is that output URI, not the original file.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        assertEquals(out.toString(), page.await(picker).data().asJsonObject["list"].asJsonArray[0].asJsonObject["img"].asString)

        val video = File(app.cacheDir, "v.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24)) }
        val pick = page.call("video.picker")
        // The call's first answer is ERR_INVALID_ACTION. The picked video's answer comes later for
        // the same call and is read with await.
        assertEquals("ERR_INVALID_ACTION", pick["code"].asString)
        val chooser = startedForResult(MatisseActivity::class.java.simpleName)
        // The chooser's picks come back as a list of paths under the extra_result_selection_path
        // key.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(video.path)))
        // The answer must contain the base64 form of the file's four bytes, so the video's content
        // is sent and not only its path.
        assertTrue(page.await(pick).data().asString.contains("AAAAGA=="))
    }

    @Test
    fun qrActionsAndTheLongPressSheet() {
        // qrcode.image takes a plain file path and answers an object whose text field holds the
        // decoded content.
        assertEquals("HT-5-101", page.await(page.call("qrcode.image", png("HT-5-101").path)).data().asJsonObject["text"].asString)
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("qrcode.image", ""))["code"].asString)
        // qrcode.base64 answers the decoded text with its quote characters kept, so the expected
        // string includes them.
        assertEquals("\"HT-base64\"", page.await(page.call("qrcode.base64", dataUrl(qrPng("HT-base64")))).data().asString)
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("qrcode.dataUrl", ""))["code"].asString)

        val refused = page.call("qrcode.camera", params("permission" to "camera_1"))
        consent(false)
        page.pumpUntil({ false }, 300)
        // After a refusal, neither an answer nor a started scanner is expected; the elvis operator
        // lets one null check cover both.
        assertNull(page.result(refused) ?: shadowOf(main).nextStartedActivity)
        val scan = page.call("qrcode.camera", params("permission" to "camera_1"))
        consent(true)
        page.pumpUntil({ false }, 200)
        val scanner = Robolectric.buildActivity(QRCodeActivity::class.java, started()).setup().get()
        // Backing out of the scanner answers the scan call with CANCEL.
        scanner.onBackPressed()
        assertEquals("CANCEL", page.await(scan)["code"].asString)

        val image = dataUrl(qrPng("HT-long"))
        // The long press opens a sheet at once. Its QR entry becomes visible only after the image
        // is found to hold a code, which is given up to five seconds.
        val decoded = page.call("image.long.pressed", image)
        val qr = sheet().findViewById<View>(R.id._qrcode)
        assertTrue(page.pumpUntil({ qr.visibility == View.VISIBLE }, 5000))
        qr.performClick()
        val answer = page.await(decoded).data().asJsonObject
        // Choosing the QR entry answers with type QRCODE_IMAGE and the decoded text as data.
        assertEquals("QRCODE_IMAGE", answer["type"].asString)
        assertEquals("HT-long", answer["data"].asString)

        val save = page.call("image.long.pressed", image)
        page.pumpUntil({ false }, 300)
        sheet().findViewById<View>(R.id._save).performClick()
        assertEquals("SUCCESS", page.await(save)["code"].asString)
        // Exactly one file under DCIM shows that the save entry wrote the image once.
        assertEquals(1, File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "examplecorp").listFiles()!!.size)
        val cancel = page.call("image.long.pressed", image)
        page.pumpUntil({ false }, 300)
        sheet().findViewById<View>(R.id._cancel).performClick()
        assertEquals("CANCEL", page.await(cancel)["code"].asString)
    }
}
