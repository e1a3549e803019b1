/*
 * Brings the app to a known running state for Robolectric tests. newProcess clears singletons,
 * login settings and headers through reflection. launch builds MainNativeActivity, and mainPage
 * answers the web page's API calls from the store's first user. main() chains these: it accepts
 * privacy, signals that the page is ready, waits for LaunchFinishEvent and the token request, then
 * reports the town. Every screen launch() starts goes into started, so end() can close them after
 * each test and put back the exception handler that the first main() captured. The screenshot
 * helpers render any view tree to a PNG.
 */
package com.dratavia.ideallife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dratavia.commonservice.network.GTNetworkManager;
import com.dratavia.ideallife.activity.MainNativeActivity;
import com.dratavia.module_common_business.config.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import backend.Backend;

import com.dratavia.ideallife.launch.LaunchFinishEvent;
import com.dratavia.ideallife.updater.Updater;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The app's start as the host runs it, with the backend stand-in; shared by the start and its tests. */
public final class AppStart {
    static {
        // as the JVM's own default does (prints); the crash reporter keeps the handler it finds and ends the process when there is none
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // The lambda only prints, so an uncaught error on any thread appears in the log and
            // the run goes on.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }

    private AppStart() {
    }

    /** The run's backend stand-in, its data back to the seed; the app's server setting points at it. */
    public static Backend backend() throws IOException {
        Backend backend = Backend.start();
        backend.store().reset();
        return backend;
    }

    /** Starts the launcher screen (onCreate, onStart, onResume); the system binds the talk-back service a signed-in start asks for. */
    public static ActivityController<MainNativeActivity> launch() {
        // Bound before the activity is built, so the binding is already in place when the start
        // asks for it.
        MainScreen.INSTANCE.bindTalkback();
        // setup() runs create, start, postCreate, resume and visible; the controller is kept so
        // end() can destroy the screen later.
        ActivityController<MainNativeActivity> controller = Robolectric.buildActivity(MainNativeActivity.class).setup();
        started.add(controller);
        // Runs what the start posted to the paused main looper, such as the privacy dialog, before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The main web page's part: the user and token the backend holds, as the page answers them after a login. */
    public static Page mainPage(Activity activity) throws Exception {
        // Page wraps the WebView with id _virtual_web; each handler below answers one action name
        // and ignores its data argument.
        Page page = new Page(activity.findViewById(R.id._virtual_web));
        Backend backend = Backend.start();
        JsonObject user = backend.store().list("users").get(0).getAsJsonObject();
        JsonObject area = backend.store().first("areas", "areaId", user.get("defaultAreaId").getAsString());
        JsonObject project = new JsonObject();   // the project as the page keeps it: its town's id, and its area
        project.add("id", area.get("townId"));
        project.add("areaId", area.get("areaId"));
        project.add("areaName", area.get("areaName"));
        page.register("api.user", data -> user);
        // The token goes back as a bare JSON string, not inside an object.
        page.register("api.token", data -> new JsonPrimitive(user.get("accessToken").getAsString()));
        page.register("api.project", data -> project);
        // Navigation calls get an empty object back, while the messages stay in received() for
        // tests to inspect.
        page.register("api.navigator", data -> new JsonObject());
        return page;
    }

    /** The page after a login: it reports the user's town ("town.change"), as it does on the device. */
    public static void chooseTown(Page page) throws IOException {
        // Reads the same user and area as mainPage, so the town reported matches the project the
        // page gives.
        Backend backend = Backend.start();
        JsonObject user = backend.store().list("users").get(0).getAsJsonObject();
        JsonObject area = backend.store().first("areas", "areaId", user.get("defaultAreaId").getAsString());
        JsonObject params = new JsonObject();
        params.addProperty("townId", area.get("townId").getAsString());
        params.addProperty("areaId", area.get("areaId").getAsString());
        params.addProperty("areaName", area.get("areaName").getAsString());
        // The values go as strings, while mainPage's project copies the store's JSON elements
        // unchanged.
        page.jssdk("town.change", params);
    }

    /** The main screen after a start that is not the first: privacy accepted, the page ready and signed in, its tabs in. */
    public static final class Main {
        public final MainNativeActivity activity;
        public final Page page;
        private boolean finished;

        private Main(MainNativeActivity activity, Page page) {
            this.activity = activity;
            this.page = page;
        }

        @Subscribe
        public void onLaunchFinished(LaunchFinishEvent event) {
            finished = true;
        }
    }

    /**
     * The handler in place at the first main(), kept across tests so end() can reinstall it after
     * a crash reporter has replaced it.
     */
    private static Thread.UncaughtExceptionHandler crashHandler;
    /**
     * Every controller that launch() built, whoever called it, so end() closes them all.
     */
    private static final java.util.List<ActivityController<MainNativeActivity>> started = new java.util.ArrayList<>();

    /** As a new process finds it (no updater, event bus or crash reporter left from the test before), then the start. */
    public static Main main() throws Exception {
        newProcess();
        // mIsInited is static, which is why setBoolean is given a null receiver.
        java.lang.reflect.Field pushInited = com.dratavia.ideallife.helper.JPushHelper.class.getDeclaredField("mIsInited");
        pushInited.setAccessible(true);
        pushInited.setBoolean(null, false);   // the push client not started yet
        com.dratavia.module_common_business.config.AppConfig.INSTANCE.setALocation(null);   // no location known yet
        // Captured only once, before any start has let a crash reporter install its own handler.
        if (crashHandler == null) crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // GuideVersion 1 marks the guide pages as seen; commit writes at once, so the launch below
        // already reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LaunchFragment", android.content.Context.MODE_PRIVATE)
                .edit().putInt("GuideVersion", 1).commit();
        MainNativeActivity activity = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The isShowing check matters because getLatestDialog can return a dialog from an earlier
        // main() in the same test, once acceptance is stored.
        if (privacy != null && privacy.isShowing()) privacy.findViewById(R.id.btn_ensure).performClick();
        Main main = new Main(activity, mainPage(activity));
        // Registered before app.web.ready is sent, so the LaunchFinishEvent it leads to cannot be
        // missed.
        EventBus.getDefault().register(main);
        main.page.jssdk("app.web.ready", null);
        // Each try moves page time on by 200 ms so the splash's timed steps go forward; after 5 s
        // without the event the start fails with an AssertionError.
        if (!main.page.pumpUntil(() -> { main.page.advance(200); return main.finished; }, 5000)) throw new AssertionError("no launch end");
        // Unregistered so this Main stops receiving bus events once the launch is over.
        EventBus.getDefault().unregister(main);
        // The token request shows the page's sign-in exchange has begun; the town is reported only
        // after it, as on the device.
        if (!main.page.pumpUntil(() -> main.page.received().stream().anyMatch(m -> m.has("action")
                && "api.token".equals(m.get("action").getAsString())), 5000)) throw new AssertionError("no token asked");
        // A condition that never holds makes pumpUntil pump for the full second, so the replies to
        // the page's requests can settle.
        main.page.pumpUntil(() -> false, 1000);
        chooseTown(main.page);
        main.page.pumpUntil(() -> false, 1000);
        return main;
    }

    /** No updater, event bus, login, town or request headers left from the start before, as a new process finds it. */
    public static void newProcess() throws Exception {
        // EventBus.getDefault() builds a new bus when defaultInstance is null, so subscribers from
        // an earlier test are dropped; Updater's sInstance is nulled the same way.
        for (String[] f : new String[][]{{Updater.class.getName(), "sInstance"}, {EventBus.class.getName(), "defaultInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppConfig config = AppConfig.INSTANCE;
        config.setLogin(false);
        config.setProcessingLogin(false);
        config.setCurrentTownId(null);
        config.setCurrentAreaId(null);
        config.setCurrentAreaName(null);
        config.setApplicationUser(null);
        config.setOpenAppletFromNative(false);
        // The global headers map is cleared in place on the shared GTNetworkManager instance,
        // reached through reflection on the field.
        java.lang.reflect.Field headers = GTNetworkManager.class.getDeclaredField("mGlobalHeaders");
        headers.setAccessible(true);
        ((java.util.Map<?, ?>) headers.get(GTNetworkManager.getInstance())).clear();
    }

    /** After each test of the running app (AppTest): the screens main() and launch() started closed, and the thread handler the crash reporter (started on consent) took given back. */
    public static void end() {
        // the main screens started stay subscribed to the app-wide events of the next test: they close
        for (ActivityController<MainNativeActivity> controller : started) {
            try {
                // The catch lets the remaining screens still close when one step throws.
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // a screen the test already closed
            }
        }
        // Emptied so the next test closes only the screens it starts itself.
        started.clear();
        // Restored only if a main() captured a handler; tests that never called main() leave the
        // handler as it is.
        if (crashHandler != null) Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** Draws a view as the screen shows it into target/screenshots/NAME.png and prints where. */
    public static File screenshot(View root, String name) throws IOException {
        // A view that was never laid out has width 0, so it is first measured and laid out at 1080
        // by 1920; a view already laid out keeps its size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Math.max(1, …) because createBitmap throws for a height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the test run's working directory; mkdirs creates the folder on first use.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return file;
    }

    /**
     * Captures the activity's whole window through its decor view.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    public static File screenshot(Dialog dialog, String name) throws IOException {
        return screenshot(dialog.getWindow().getDecorView(), name);
    }
}
