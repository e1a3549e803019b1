/*
 * Subclasses get JUnit's hook order. startBackend runs once per class before any test. resetStore
 * runs before each subclass's own @Before methods, because JUnit runs superclass @Before methods
 * first. closeApp runs after the subclass's @After methods.
 */
package com.dratavia.ideallife;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/** What the tests of the running app share: the host with the page's web view recorded and native graphics, the backend stand-in from its seed data and the app-wide state of a new process in each test, and the app's screens closed after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppStart.backend();   // before the app starts: it reads the server setting in onCreate
    }

    @Before
    public void resetStore() throws Exception {
        // Runs before each subclass's own @Before methods, so their setup always meets an emptied
        // store.
        backend.store().reset();
        AppStart.newProcess();   // each test starts from the app-wide state a new process has
    }

    @After
    public void closeApp() {
        // Runs after the subclass's @After methods, so their cleanup still finds the screens open.
        AppStart.end();
    }
}
