/*
 * Base for the Robolectric tests. start() stores base_url and grants the storage permissions, then
 * builds MainActivity through its full lifecycle. startWithServer first launches a VerifyServer
 * with fixed announcement, URL and notes, and a given version and force flag. idle advances the
 * main looper's clock, while waitFor alternates looper idling with real sleeps so the app's own
 * threads can post their results. settle runs after each test, waits until no thread is inside a
 * MainActivity inner class, and then stops any server.
 */
package com.SolvaTor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.SolvaTor.ToolClass.SPUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.VerifyServer;

/** Starts MainActivity as Android does, pointed at a verification server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /** A base_url where nothing listens. */
    static final String NO_SERVER = "http://127.0.0.1:1/";

    VerifyServer server;

    /** Lets the app's request threads finish before Robolectric resets the environment. */
    @After
    public void settle() throws InterruptedException {
        // If some thread is still busy after waitFor's retries, its assert fails the test here.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(AppCase::working));
        if (server != null) server.stop();
    }

    private static boolean working(StackTraceElement[] stack) {
        boolean inTask = false;
        for (StackTraceElement e : stack) {
            // Any thread whose stack contains Looper.loop is not counted, even while it runs
            // MainActivity code.
            if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) return false;
            // Only frames from MainActivity's nested or anonymous classes, whose names contain $,
            // mark a thread as busy.
            inTask |= e.getClassName().startsWith("com.SolvaTor.MainActivity$");
        }
        return inTask;
    }

    MainActivity start(String baseUrl) {
        // Written before the activity is built, so the value is already in place for everything
        // setup() runs.
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "base_url", baseUrl);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    MainActivity startWithServer(String version, boolean force) throws Exception {
        server = new VerifyServer("今晚维护", version, "https://example.com/app.apk", "修复闪退", force);
        return start(server.baseUrl());
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds with a 20ms sleep each, so about 5 seconds of real time plus the time
        // spent idling.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The assert after the loop makes a condition that never holds fail the test instead of
        // hanging it.
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog dialogTitled(String title) throws InterruptedException {
        waitFor(() -> findDialog(title) != null);
        // Searches again after the wait and returns the first matching dialog.
        return findDialog(title);
    }

    static AlertDialog findDialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed dialog with the same title is
            // skipped.
            if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
