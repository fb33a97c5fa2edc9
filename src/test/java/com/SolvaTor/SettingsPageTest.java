/*
 * Tests the settings page. The tab bar and the home chip swap the two scroll views. The auto-start
 * switch writes its label into a private file and shows a toast. The accent palette saves
 * glass_accent, scales up the chosen dot and offers a restart dialog. The restart test builds a
 * second MainActivity from the intent the first one queued and checks that it starts with the
 * saved accent. find and click search a view tree depth-first for a TextView with exactly the
 * given text.
 */
package com.SolvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolvaTor.ToolClass.SPUtils;
import com.SolvaTor.ui.GlassSwitch;
import com.SolvaTor.ui.GlassTabBar;
import com.SolvaTor.ui.LiquidUI;
import com.SolvaTor.ui.SettingRowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 8, 9 and 10: tabs, the auto-start switch, the accent palette. */
public class SettingsPageTest extends AppCase {

    /**
     * Clicking the palette's third dot (index 2) must save this color.
     */
    private static final int GREEN = 0xFF7AD8B0;

    @Test
    public void tabsSwitchPagesAndTheChipGoesHome() throws Exception {
        MainActivity a = start(NO_SERVER);
        View home = a.findViewById(R.id.main_content_scroll);
        View settings = a.findViewById(R.id.settings_content_scroll);
        GlassTabBar tabs = a.findViewById(R.id.tab_bar);
        tabs.getChildAt(1).performClick();
        // One second of looper time lets the page switch finish, so the settings page is at full
        // alpha.
        idle(1000);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(1f, settings.getAlpha(), 0f);
        a.findViewById(R.id.btn_home_chip).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
        // The home chip also moves the tab selection back to the first tab.
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void autoStartSwitchPersistsAndToasts() throws Exception {
        MainActivity a = start(NO_SERVER);
        SettingRowView row = a.findViewById(R.id.sr_auto_start);
        GlassSwitch sw = (GlassSwitch) row.getSlot().getChildAt(0);
        assertEquals("自动启动游戏", ((TextView) row.findViewById(R.id.srow_title)).getText().toString());
        assertFalse(sw.isOn());
        // performClick toggles the switch and notifies its listener synchronously, so the file and
        // the toast can be checked right away.
        sw.performClick();
        assertTrue(sw.isOn());
        // The file stores the label text rather than a boolean.
        assertEquals("开启", savedAutoStart(a));
        assertEquals("自动启动游戏已开启", ShadowToast.getTextOfLatestToast());
        sw.performClick();
        assertEquals("关闭", savedAutoStart(a));
        assertEquals("自动启动游戏已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paletteDotSavesAccentAndRestartAppliesIt() throws Exception {
        MainActivity a = start(NO_SERVER);
        ViewGroup dots = (ViewGroup) ((SettingRowView) a.findViewById(R.id.sr_accent)).getSlot().getChildAt(0);
        dots.getChildAt(2).performClick();
        idle(500);
        assertEquals(GREEN, (int) (Integer) SPUtils.getParam(a, "glass_accent", 0));
        // The chosen dot grows to 1.15x, while the others stay at 1.
        assertEquals(1.15f, dots.getChildAt(2).getScaleX(), 0.001f);
        assertEquals(1f, dots.getChildAt(0).getScaleX(), 0.001f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A dialog about the accent update must be showing; find searches its decor view.
        assertNotNull(find(dialog.getWindow().getDecorView(), "主题色已更新"));

        click(dialog.getWindow().getDecorView(), "立即重启");
        // The restart button closes the dialog at once, and 200ms later the activity is finishing.
        assertFalse(dialog.isShowing());
        idle(200);
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        // A fresh activity built from the restart intent must come up with the saved green, both
        // in LiquidUI and in the accent row's icon bubble.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(GREEN, LiquidUI.getAccent());
        View bubble = b.findViewById(R.id.sr_accent).findViewById(R.id.srow_icon);
        assertEquals(GREEN, ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void notNowOnlyClosesTheDialog() throws Exception {
        MainActivity a = start(NO_SERVER);
        ViewGroup dots = (ViewGroup) ((SettingRowView) a.findViewById(R.id.sr_accent)).getSlot().getChildAt(0);
        dots.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Not-now closes the dialog without finishing the activity; this test does not check the
        // saved accent.
        click(dialog.getWindow().getDecorView(), "暂不");
        idle(500);
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    private static String savedAutoStart(MainActivity a) throws Exception {
        try (FileInputStream in = a.openFileInput("游戏开关状态.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View find(View v, String text) {
        // Matches exact text only, and the first match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        // If no view has the text, find returns null and this line throws, failing the test.
        find(root, text).performClick();
    }
}
