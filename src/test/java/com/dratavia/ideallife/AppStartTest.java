/*
 * Exercises the app's launch against the backend store. The tests cover the privacy dialog and the
 * timing of a refusal, and the splash ending by a guide skip, page readiness or timeout. They also
 * cover the hot-version check that decides the web index URL, and the signed-in main screen with
 * its tabs and badge. Each test begins as a new process and counts LaunchFinishEvent posts through
 * a subscription on the fresh bus. The helpers read tab titles from the MagicIndicator's adapter
 * and tab pages by their container id.
 */
package com.dratavia.ideallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeView;
import com.dratavia.ideallife.activity.MainNativeActivity;
import com.dratavia.ideallife.func.main.MainHomepageFragment;
import com.dratavia.ideallife.launch.LaunchFinishEvent;
import com.dratavia.ideallife.updater.Updater;
import com.dratavia.module_common_business.UserInfoHelper;
import com.google.gson.JsonObject;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's start from its launcher, against the backend stand-in. */
public class AppStartTest extends AppTest {

    /**
     * An AtomicInteger, because the event may be posted from another thread while tests read the
     * count on the test thread.
     */
    private final AtomicInteger launchFinished = new AtomicInteger();
    /**
     * The uncaught-exception handler from before the test, put back in stopListening.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void listen() throws Exception {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // each test is a new process: no updater or event bus left from the one before
        AppStart.newProcess();
        // Registered after newProcess has nulled the default bus, so the subscription is on the
        // new bus that the app's start will post to.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // the crash reporter (Bugly, started on consent) took the thread handler: the one before goes back
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Subscribe
    public void onLaunchFinished(LaunchFinishEvent event) {
        launchFinished.incrementAndGet();
    }

    /** The start: privacy dialog (accept), splash, update check, main screen with the backend's tabs. */
    @Test
    public void startsToTheMainScreenWithTheBackendTabs() throws Exception {
        // launch() rather than main(), so the test sees the privacy dialog and the guide that
        // main() gets past.
        MainNativeActivity activity = AppStart.launch().get();
        // The page's handlers are registered before privacy is accepted, so the page can answer as
        // soon as the app asks.
        Page page = AppStart.mainPage(activity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        AppStart.screenshot(privacy, "1-privacy");
        privacy.findViewById(R.id.btn_ensure).performClick();
        // Accepting stores is_privacy_accept as true in the user data.
        assertEquals(Boolean.TRUE, UserInfoHelper.getUserData("is_privacy_accept", Boolean.class));

        page.advance(3100);   // a first start shows the guide pages
        AppStart.screenshot(activity, "2-splash");
        // Skipping the guide ends the launch: exactly one LaunchFinishEvent must arrive within 5
        // s.
        activity.findViewById(R.id.skip).performClick();
        assertTrue(page.pumpUntil(() -> launchFinished.get() == 1, 5000));

        // the update check answers (the backend has no newer version), the page gives the user and token,
        // then (after its login) the town, and the tabs come
        signedIn(page);
        // Up to 10 s, since the update check, the login and the town must all come before the four
        // tabs.
        assertTrue(page.pumpUntil(() -> tabTitles(activity).size() == 4, 10000));
        // signed in: the home's badge counts the user's unread messages
        BGABadgeView badge = activity.findViewById(R.id.img_new);
        // The badge text must become 2, the unread count the backend's data gives for this user.
        assertTrue(page.pumpUntil(() -> "2".equals(badge.getBadgeViewHelper().getBadgeText()), 5000));
        page.advance(1000);
        AppStart.screenshot(activity, "3-main");

        assertEquals(Arrays.asList("掌上APP", "圈子", "集市", "福利"), tabTitles(activity));
        List<Fragment> shown = mainFragments(activity);
        // The first tab page in the container is the home page, and it is the one visible.
        assertTrue(shown.get(0) instanceof MainHomepageFragment);
        assertTrue(shown.get(0).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id._tab).getVisibility());
        // The store holds no newer web version, so the index remains the bundled asset URL.
        assertEquals("file:///android_asset/main/index.html", Updater.getInstance().getIndexUrl());
    }

    /** Refused: stored, and a new start within 500 ms does not ask again; later it asks, and an accept is kept. */
    @Test
    public void privacyRefusedThenAccepted() throws Exception {
        // A first launch with nothing stored shows the dialog, and cancel stores false.
        AppStart.launch();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Boolean.FALSE, UserInfoHelper.getUserData("is_privacy_accept", Boolean.class));

        Long refused = UserInfoHelper.getUserData("LAST_REFUSE", Long.class);
        // The refusal time is stored as wall-clock milliseconds; the check allows 5 s of slack.
        assertTrue(Math.abs(System.currentTimeMillis() - refused) < 5000);

        // the rule reads the wall clock, and a start here takes a few hundred ms of it: the refusal
        // is dated so that the next start falls within 500 ms of it, then long before it
        UserInfoHelper.putUserData("LAST_REFUSE", System.currentTimeMillis() + 300);
        // Stored as now + 300, so a check made up to 800 ms later is still at most 500 ms past it,
        // and no new dialog appears.
        AppStart.launch();
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(Boolean.FALSE, UserInfoHelper.getUserData("is_privacy_accept", Boolean.class));

        // 2000 ms back is outside the 500 ms window, so the start builds a new dialog.
        UserInfoHelper.putUserData("LAST_REFUSE", System.currentTimeMillis() - 2000);
        AppStart.launch();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.findViewById(R.id.btn_ensure).performClick();
        assertEquals(Boolean.TRUE, UserInfoHelper.getUserData("is_privacy_accept", Boolean.class));

        AppStart.launch();   // accepted: no dialog any more
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    /** A newer hot version is downloaded into the sandbox and the index URL moves to it. */
    @Test
    public void newerHotVersionMovesTheIndex() throws Exception {
        // Raising the store's web version to 1.0.1, with its own index.html content, gives the
        // update check something newer to download.
        JsonObject web = backend.store().object("version").getAsJsonObject("web");
        web.addProperty("version", "1.0.1");
        web.getAsJsonObject("files").addProperty("index.html", "<html><body>1.0.1</body></html>");
        MainNativeActivity activity = startPastSplash();

        // Where the downloaded index is expected, inside the app's files directory.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sandbox/www/index.html");
        Page page = AppStart.mainPage(activity);
        // Waits for either sign, the URL moving to a file under the data directory or the file
        // appearing; the assertions after it check both.
        assertTrue(page.pumpUntil(() -> Updater.getInstance().getIndexUrl().startsWith("file:///data") || index.exists(), 10000));
        assertEquals("<html><body>1.0.1</body></html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0.1", Updater.getInstance().getMainAppVersion());
        assertEquals("file://" + index.getAbsolutePath(), Updater.getInstance().getIndexUrl());
        // The WebView then has to load the new index, which shows as the shadow's last loaded URL.
        assertTrue(page.pumpUntil(() -> ("file://" + index.getAbsolutePath()).equals(
                shadowOf((android.webkit.WebView) activity.findViewById(R.id._virtual_web)).getLastLoadedUrl()), 5000));
    }

    /** An older (or the same) hot version leaves the bundled index. */
    @Test
    public void olderHotVersionLeavesTheIndex() throws Exception {
        // 0.9.0 is older than the bundled version, so no sandbox directory is created and the
        // index stays where it was.
        backend.store().object("version").getAsJsonObject("web").addProperty("version", "0.9.0");
        MainNativeActivity activity = startPastSplash();
        Page page = AppStart.mainPage(activity);
        signedIn(page);
        assertTrue(page.pumpUntil(() -> tabTitles(activity).size() == 4, 10000));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sandbox/www").exists());
        assertEquals("file:///android_asset/main/index.html", Updater.getInstance().getIndexUrl());
    }

    /** Not a first start: the splash ends when the main page reports it is ready. */
    @Test
    public void splashEndsOnWebReady() throws Exception {
        seenGuide();
        MainNativeActivity activity = AppStart.launch().get();
        // A bare Page is enough here, because the test only sends app.web.ready and registers no
        // handlers.
        Page page = new Page(activity.findViewById(R.id._virtual_web));
        // 2 s with no ready signal and no end shows the splash is waiting for the page, not for a
        // short timer.
        page.advance(2000);
        assertEquals(0, launchFinished.get());
        page.jssdk("app.web.ready", null);
        page.advance(200);
        assertTrue(page.pumpUntil(() -> launchFinished.get() == 1, 2000));
    }

    /** Not a first start and no ready page: the splash ends on its own after about nine seconds. */
    @Test
    public void splashEndsOnItsTimeout() throws Exception {
        seenGuide();
        MainNativeActivity activity = AppStart.launch().get();
        Page page = new Page(activity.findViewById(R.id._virtual_web));
        // 8000 ms pass without an end; 1500 ms more makes 9.5 s, past the timeout, and the end
        // must then come.
        page.advance(8000);
        assertEquals(0, launchFinished.get());
        page.advance(1500);
        assertTrue(page.pumpUntil(() -> launchFinished.get() == 1, 2000));
    }

    /**
     * Starts with the guide seen and privacy accepted, then signals that the page is ready and
     * advances 200 ms per try until the launch ends.
     */
    private MainNativeActivity startPastSplash() throws Exception {
        seenGuide();
        MainNativeActivity activity = AppStart.launch().get();
        // In this fresh start nothing has been accepted, so the latest dialog is the privacy
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        Page page = AppStart.mainPage(activity);
        page.jssdk("app.web.ready", null);
        assertTrue(page.pumpUntil(() -> { page.advance(200); return launchFinished.get() == 1; }, 5000));
        return activity;
    }

    /** The page answers the app's user and token requests, then reports the town it signed in to. */
    private static void signedIn(Page page) throws Exception {
        // Messages without an action map to the empty string, so get is never called on a missing
        // key and equals is simply false.
        assertTrue(page.pumpUntil(() -> page.received().stream().anyMatch(m -> "api.token".equals(
                m.has("action") ? m.get("action").getAsString() : "")), 5000));
        page.pumpUntil(() -> false, 1000);
        AppStart.chooseTown(page);
    }

    private static void seenGuide() {
        // commit writes at once, so the launch that follows reads GuideVersion 1 and skips the
        // guide pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchFragment", Context.MODE_PRIVATE)
                .edit().putInt("GuideVersion", 1).commit();
    }

    /** The main screen's tab titles, from its indicator. */
    private static List<String> tabTitles(MainNativeActivity activity) {
        List<String> titles = new ArrayList<>();
        MagicIndicator indicator = activity.findViewById(R.id.tab_indicator);
        // Until the backend's tabs arrive, the navigator may be unset or of another type; an empty
        // list then lets pumpUntil keep waiting.
        if (!(indicator.getNavigator() instanceof CommonNavigator)) return titles;
        CommonNavigatorAdapter adapter = ((CommonNavigator) indicator.getNavigator()).getAdapter();
        // A null adapter also gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getTitleView(activity, i)).getText().toString());
        }
        return titles;
    }

    /** The tab pages in the main screen's container, in the order they were added. */
    private static List<Fragment> mainFragments(MainNativeActivity activity) {
        List<Fragment> result = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the _viewpager container count as tab pages; other
            // fragments the manager holds are skipped.
            if (f.getId() == R.id._viewpager) result.add(f);
        }
        return result;
    }
}
