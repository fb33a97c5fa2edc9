/*
 * Tests the delayed init that binds the start button, and the start path that runs once a key is
 * accepted. Before each test, MainActivity's static isInitWin flag is reset, so every test behaves
 * as a first launch whatever an earlier test left in it. verified() runs the success task directly
 * instead of going through the network. The tests then branch on overlay permission and on the
 * auto-start file: without permission, the overlay settings screen opens. With permission and
 * auto-start off, the capsule window appears at once. With auto-start on, the game's launcher
 * activity starts first and the window follows after 2s of looper time.
 */
package com.SolvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SolvaTor.ToolClass.SPUtils;
import com.SolvaTor.ui.GlassSwitch;
import com.SolvaTor.ui.SettingRowView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 4 and 6: the init step, and starting the game behind the card-key check. */
public class GameStartTest extends AppCase {

    private static final String GAME = "com.pi.czrxdfirst";

    @Before
    public void firstLaunchOfThisProcess() throws Exception {
        // setAccessible lets the test write the field whatever its access level.
        Field f = MainActivity.class.getDeclaredField("isInitWin");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
    }

    @Test
    public void initAfter200msSavesTheModeAndBindsTheStartButton() throws Exception {
        MainActivity a = start(NO_SERVER);
        View startButton = a.findViewById(R.id.kaiqi);
        // The looper clock must move 200ms before the mode is saved and the start button gets its
        // listener.
        idle(200);
        assertTrue((Boolean) SPUtils.getParam(a, "app_init_mode", false));
        assertTrue(startButton.hasOnClickListeners());
    }

    @Test
    public void withoutOverlayPermissionItIsAskedFor() throws Exception {
        MainActivity a = start(NO_SERVER);
        // Overlay permission is not granted in this test, so the success path asks for it.
        verified(a);
        // The accepted key is written back into the key field.
        assertEquals("KEY-1", ((EditText) a.findViewById(R.id.et_card_key)).getText().toString());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("请授予悬浮窗权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freshInstallShowsAutoStartOffAndShowsTheFloatingWindowAtOnce() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = start(NO_SERVER);
        SettingRowView row = a.findViewById(R.id.sr_auto_start);
        // With no switch file yet, the auto-start switch starts off.
        assertFalse(((GlassSwitch) row.getSlot().getChildAt(0)).isOn());
        verified(a);
        // Polls rather than checking once, letting posted work and app threads run until exactly
        // one capsule window exists.
        waitFor(() -> floatingWindows(a) == 1);
        try (FileInputStream in = a.openFileInput("size_config.txt")) {
            String sizes = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // matches() needs the whole file to be exactly three lines (real screen width, real
            // screen height and game view width, each in px) with no trailing newline.
            assertTrue(sizes, sizes.matches("屏幕真实宽度: \\d+px\n屏幕真实高度: \\d+px\n游戏视图宽度: \\d+px"));
        }
        // With auto-start off, no activity is launched.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void autoStartOnLaunchesTheGameThenTheFloatingWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs a package with a MAIN/LAUNCHER activity in the shadow package manager, so the
        // app can resolve a launch intent for the game.
        pm.installPackage(game);
        ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        MainActivity a = start(NO_SERVER);
        // Writes the on label into the switch file before verifying, so the success task sees
        // auto-start turned on.
        autoStart(a, "开启");
        verified(a);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
        // Right after the game launches there is no window yet; it appears only after the looper
        // clock moves 2000ms.
        assertEquals(0, floatingWindows(a));
        idle(2000);
        assertEquals(1, floatingWindows(a));
    }

    private static void autoStart(MainActivity a, String state) throws Exception {
        // The settings switch writes this same private file, and its content is the on or off
        // label text.
        try (FileOutputStream out = a.openFileOutput("游戏开关状态.txt", Context.MODE_PRIVATE)) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the app runs after the server accepts a key. */
    private static void verified(MainActivity a) {
        // Builds the inner task objects through their outer instances and runs the success task on
        // the test thread, so no server is contacted.
        a.new CardVerifyTask("KEY-1", "mark").new VerifySuccessTask("KEY-1").run();
    }

    private static int floatingWindows(MainActivity a) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        int n = 0;
        for (View v : wm.getViews()) {
            // Counts only TextViews whose text equals the expected game name, ignoring any other
            // attached views.
            if (v instanceof TextView && "超自然行动组".contentEquals(((TextView) v).getText())) n++;
        }
        return n;
    }
}
