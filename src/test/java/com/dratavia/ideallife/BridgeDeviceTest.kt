/*
 * Drives the main page's bridge through page.call with device, screen, network, location,
 * clipboard, local storage and file actions, and checks each answer against what Robolectric's
 * shadows, the preferences or the file system then hold. Before each test, start() points
 * java.io.tmpdir at target/bridge-tmp and only then opens a fresh main page, so cache actions use
 * a folder the test controls. end() puts the saved value back. Answers are JSON: "code" gives the
 * outcome and data() the payload. Slow actions such as uploads, downloads, unzip and the cache
 * size are read only after page.await.
 */
package com.dratavia.ideallife

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import com.amap.api.location.AMapLocation
import com.dratavia.module_common_business.config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Device, screen, network, location, clipboard, local storage and file actions of the main page's bridge. */
class BridgeDeviceTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read before start() overrides the property, so end() can restore the JVM's own temporary
     * folder for later test classes.
     */
    private val tmp = System.getProperty("java.io.tmpdir")
    private lateinit var page: Page

    @Before
    fun start() {
        // The app's temporary folder (java.io.tmpdir is the app's cache folder on a device).
        System.setProperty("java.io.tmpdir", File("target/bridge-tmp").absolutePath)
        page = AppStart.main().page
    }

    @After
    fun end() {
        System.setProperty("java.io.tmpdir", tmp)
    }

    @Test
    fun deviceAndScreenAnswerFromTheDisplayAndVibrate() {
        val metrics = app.resources.displayMetrics
        // The top padding is the status bar height turned from pixels into dp and truncated; for
        // example, 72 px at density 3.0 gives 24.
        assertEquals((AppConfig.statusBarHeight / metrics.density).toInt(), page.call("padding.top").data().asInt)
        assertEquals(0, page.call("padding.bottom").data().asInt)
        assertEquals(metrics.widthPixels, page.call("screen.widthPixels").data().asInt)
        assertEquals(metrics.heightPixels, page.call("screen.heightPixels").data().asInt)
        assertEquals(metrics.density, page.call("screen.density").data().asFloat)
        val ratio = page.call("screen.ratio").data().asFloat
        // The ratio is the long side over the short side, so it stays at least 1 in either
        // orientation; for example, 1920 by 1080 gives about 1.778, checked within 0.001.
        assertEquals(maxOf(metrics.widthPixels, metrics.heightPixels).toFloat() / minOf(metrics.widthPixels, metrics.heightPixels), ratio, 0.001f)
        assertEquals(Build.MODEL, page.call("device.model").data().asString)
        assertEquals("Android", page.call("device.os").data().asString)
        // The secure setting is written first so that device.id has a known value to hand back.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")   // the device's id
        assertEquals("9774d56d682e549c", page.call("device.id").data().asString)
        // a side effect only: the vibrator runs 25 ms, and the page is told the action gave nothing back
        assertEquals("ERR_INVALID_ACTION", page.call("device.vibrate")["code"].asString)
        // The shadow vibrator records how long its last run lasted.
        assertEquals(25L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // An action the bridge does not know answers with the same code as device.vibrate, so the
        // code alone does not tell the two apart.
        assertEquals("ERR_INVALID_ACTION", page.call("no.such.action")["code"].asString)
    }

    @Test
    fun networkLocationClipboardAndLocalStorage() {
        assertEquals("SUCCESS", page.call("network.isReachable")["code"].asString)
        // The network type comes from the shadowed connectivity state, so any of these four names
        // passes.
        assertTrue(page.call("network.type").data().asString in listOf("WWAN", "WIFI", "ETHERNET", "UNKNOWN"))
        assertEquals("SUCCESS", page.call("location.enabled")["code"].asString)
        // Location permission starts ungranted here, so authorized becomes true only after the
        // fine location grant.
        assertFalse(page.call("location.authorized").data().asBoolean)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(page.call("location.authorized").data().asBoolean)
        // With no stored location, the bridge still answers an object, and its latitude is the
        // empty string rather than missing.
        AppConfig.setALocation(null)
        assertEquals("", page.call("location.get.last").data().asJsonObject["latitude"].asString)
        // location.get.last reads the location stored in AppConfig, so setting it there is enough
        // and no location service is needed.
        AppConfig.setALocation(AMapLocation("gps").apply { latitude = 30.5; longitude = 114.3 })
        assertEquals(114.3, page.call("location.get.last").data().asJsonObject["longitude"].asDouble, 0.0)

        // clipboard.set takes a plain string rather than an object. The text is checked on the
        // system clipboard and also read back through clipboard.get.
        page.call("clipboard.set", "门牌 5-101")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("门牌 5-101", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("门牌 5-101", page.call("clipboard.get").data().asString)
        page.call("clipboard.clear")
        // After a clear, data() may be null or an empty string, and both count as an empty
        // clipboard here.
        assertEquals("", page.call("clipboard.get").data()?.asString ?: "")

        // setItem writes to the BaseWebView_MAIN_main preferences and also records the key under
        // nativeStorageKey in the MainActivity preferences.
        assertTrue(page.call("localStorage.setItem", params("key" to "ht.model.app", "value" to "v1")).data().asBoolean)
        assertEquals("v1", app.getSharedPreferences("BaseWebView_MAIN_main", 0).getString("ht.model.app", null))
        assertEquals("ht.model.app", app.getSharedPreferences("MainActivity", 0).getString("nativeStorageKey", null))
        assertEquals("v1", page.call("localStorage.getItem", params("key" to "ht.model.app")).data().asString)
        page.call("localStorage.removeItem", params("key" to "ht.model.app"))
        // A removed key reads back as the string "undefined", not as null or an error code.
        assertEquals("undefined", page.call("localStorage.getItem", params("key" to "ht.model.app")).data().asString)
        // A parameter that is not an object makes setItem answer false rather than an error code.
        assertFalse(page.call("localStorage.setItem", "no object").data().asBoolean)
        assertTrue(page.call("localStorage.clear").data().asBoolean)
        // clear empties the whole preferences file, including keys not set in this test.
        assertTrue(app.getSharedPreferences("BaseWebView_MAIN_main", 0).all.isEmpty())
    }

    @Test
    fun filesGoUpAndDownAndUnzipInTheSandboxAndTheCacheClears() {
        // Paths starting with {SANDBOX} resolve under this folder, as the download and unzip
        // checks below show.
        val sandbox = File(app.filesDir, "sandbox")
        val photo = File(app.cacheDir, "up.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Upload and download run against the server named by a system property; the trailing
        // slash is trimmed so that paths join with a single slash.
        val server = System.getProperty("hearttown.server").trimEnd('/')
        val up = page.await(page.call("http.upload", params("url" to "$server/zuul/storage/file/upload", "path" to "file://${photo.path}", "mediaType" to "image/jpeg")))
        // The upload's data is a JSON string, and the first URL in it containing /files/ is taken
        // as where the server stored the photo.
        val url = Regex("http[^\"]+/files/[^\"]+").find(up.data().asString)!!.value
        // Downloading that URL into a nested sandbox path checks the round trip byte for byte and
        // that missing folders are created.
        val down = page.await(page.call("http.download", params("url" to url, "filepath" to "{SANDBOX}/inner/dl/up.jpg")))
        assertEquals(File(sandbox, "inner/dl/up.jpg").absolutePath, down.data().asString)
        assertTrue(File(sandbox, "inner/dl/up.jpg").readBytes().contentEquals(photo.readBytes()))
        // the server's error status fails both ways, and the file downloaded before stays
        assertEquals("ERR_NETWORK", page.await(page.call("http.download", params("url" to "$server/files/none.jpg", "filepath" to "{SANDBOX}/inner/dl/up.jpg")))["code"].asString)
        assertTrue(File(sandbox, "inner/dl/up.jpg").readBytes().contentEquals(photo.readBytes()))
        assertEquals("ERR_NETWORK", page.await(page.call("http.upload", params("url" to "$server/zuul/storage/none", "path" to "file://${photo.path}")))["code"].asString)
        assertTrue(page.call("file.exists", "{SANDBOX}/inner/dl/up.jpg").data().asBoolean)
        assertTrue(page.call("file.isDirectory", "{SANDBOX}/inner/dl").data().asBoolean)
        // A path that climbs out of the sandbox with .. is answered as not existing.
        assertFalse(page.call("file.exists", "{SANDBOX}/../../shared_prefs").data().asBoolean)   // outside the sandbox
        // An empty path answers false rather than a params error.
        assertFalse(page.call("file.exists", "").data().asBoolean)
        // An upload without a path and a download without a url are both refused with
        // ERR_PARAMS_INVALID.
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("http.upload", params("url" to "$server/x")))["code"].asString)
        assertEquals("ERR_PARAMS_INVALID", page.await(page.call("http.download", params("filepath" to "{SANDBOX}/x")))["code"].asString)

        val zip = File(app.cacheDir, "pack.zip")
        // A single entry inside a subfolder checks that unzip creates the www folder under the
        // target directory.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("www/index.html")); it.write("<html/>".toByteArray()); it.closeEntry() }
        page.await(page.call("unzip", params("zipPath" to zip.path, "dirPath" to "{SANDBOX}/outer/app1")))
        assertEquals("<html/>", File(sandbox, "outer/app1/www/index.html").readText())

        val cache = File(System.getProperty("java.io.tmpdir"))   // the main web view's cache folder
        File(cache, "c.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        // The lower bound is the 100-byte file plus the 4-byte downloaded photo plus the 7-byte
        // unzipped page, so 111. cache.size must count the sandbox's inner and outer trees as well
        // as the web view cache.
        assertTrue(page.await(page.call("cache.size")).data().asLong >= 100 + 4 + 7)
        assertTrue(page.await(page.call("cache.clear")).data().asBoolean)
        // cache.clear removes the sandbox's inner and outer trees as well as the web view cache's
        // files.
        assertFalse(File(sandbox, "inner").exists() || File(sandbox, "outer").exists() || File(cache, "c.bin").exists())

        // actions the code marks not implemented throw to the page
        for (action in listOf("zip", "http.get", "http.post", "ble.list", "ble.connect", "ble.disconnect")) {
            val thrown = runCatching { page.call(action) }.exceptionOrNull()
            // The NotImplementedError may reach the test wrapped in other exceptions, so the whole
            // cause chain is searched. The action name is the assertion message.
            assertTrue(action, generateSequence(thrown) { it.cause }.any { it is NotImplementedError })
        }
    }
}
