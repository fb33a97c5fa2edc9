/*
 * UI tests for the home page. They cover the initial texts and visibility, the clear button that
 * tracks the key field, and the glass key card's pixel brightness at rest and while pressed. They
 * also cover the quick-action grid and the static openUrl and copyToClipboard calls. Every test
 * starts against NO_SERVER, so nothing depends on a network reply. idle(1000) lets the home
 * stack's animations finish before checks that read alpha, translation or pixels.
 */
package com.SolvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvaTor.ui.GlassCardView;
import com.SolvaTor.ui.GlassTabBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;


/** Jobs 1, 7, 11, 12 and 13: the home page, its glass key card, the clear-key button, the quick grid, the native side's calls. */
public class HomePageTest extends AppCase {

    @Test
    public void homePageOpens() throws Exception {
        MainActivity a = start(NO_SERVER);
        idle(1000);
        // The subtitle joins the game name and the version with a middle dot.
        assertEquals("超自然行动组 · v1.0", ((TextView) a.findViewById(R.id.tv_sub_title)).getText().toString());
        assertEquals("请输入卡密", ((EditText) a.findViewById(R.id.et_card_key)).getHint().toString());
        assertTrue(((GlassTabBar) a.findViewById(R.id.tab_bar)).getChildAt(0).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.settings_content_scroll).getVisibility());
        LinearLayout stack = a.findViewById(R.id.home_stack);
        // After one second, every card in the stack must be fully opaque and back at its resting
        // offset.
        for (int i = 0; i < stack.getChildCount(); i++) {
            assertEquals(1f, stack.getChildAt(i).getAlpha(), 0f);
            assertEquals(0f, stack.getChildAt(i).getTranslationY(), 0f);
        }
    }

    @Test
    public void clearButtonShowsWithTextAndEmptiesTheField() throws Exception {
        MainActivity a = start(NO_SERVER);
        EditText key = a.findViewById(R.id.et_card_key);
        View clear = a.findViewById(R.id.btn_clear_kami);
        assertEquals(View.GONE, clear.getVisibility());
        key.setText("KEY-1");
        // The clear button follows the field's text as soon as it changes, with no looper idling
        // needed.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", key.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyCardDrawsGlassAndBrightensWhilePressed() throws Exception {
        MainActivity a = start(NO_SERVER);
        idle(1000);
        EditText key = a.findViewById(R.id.et_card_key);
        // In this layout the card is the key field's grandparent.
        GlassCardView card = (GlassCardView) key.getParent().getParent();
        int x = card.getWidth() * 4 / 5, y = card.getHeight() / 2;
        int glass = brightness(card, x, y);
        // y=-6 lies 6px above the card. The glass must beat that outside pixel by more than 30 in
        // summed RGB.
        assertTrue(glass > brightness(card, x, -6) + 30);

        // Links the field's touches to the card's press effect.
        card.attachPressTarget(key);
        float kx = x - key.getLeft(), ky = y - key.getTop();
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, kx, ky, 0));
        idle(300);
        // Held down for 300ms, the sampled point must be brighter than at rest.
        assertTrue(brightness(card, x, y) > glass);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, kx, ky, 0));
        idle(500);
        // 500ms after release, the pixel must return exactly to its resting value.
        assertEquals(glass, brightness(card, x, y));
    }

    /** R+G+B of the window's pixel at (x, y) relative to the view. */
    private static int brightness(View v, int x, int y) {
        View decor = v.getRootView();
        // Draws the whole window into the bitmap, so a sample point outside the view still reads
        // whatever lies there.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow turns view coordinates into bitmap coordinates. The returned sum
        // ranges from 0 for black to 765 for white.
        int c = bitmap.getPixel(at[0] + x, at[1] + y);
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void quickGridActions() throws Exception {
        MainActivity a = start(NO_SERVER);
        a.findViewById(R.id.quick_overlay).performClick();
        // Without overlay permission, the overlay tile opens the overlay settings screen and shows
        // the grant prompt.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("请授予悬浮窗权限", ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.quick_overlay).performClick();
        // Once permission is granted, the same tile only shows a toast.
        assertEquals("悬浮窗权限已授予", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_card_key)).setText("KEY-1");
        // Clearing the cache also empties the key field.
        a.findViewById(R.id.quick_clear).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.et_card_key)).getText().toString());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.quick_qq).performClick();
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // Checks only the query part of the link that this tile opens.
        assertTrue(qq.getDataString().contains("uin=123456789&card_type=group"));

        a.findViewById(R.id.quick_about).performClick();
        // The about toast must end with the version text.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("版本 1.0"));

        a.findViewById(R.id.quick_restart).performClick();
        // Restart is delayed: after 260ms the activity is finishing and an intent for a new
        // MainActivity has been queued.
        idle(260);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeSideOpensUrlsAndCopies() throws Exception {
        MainActivity a = start(NO_SERVER);
        // openUrl is static and takes no activity argument, yet the intent it starts is recorded
        // on the running activity.
        MainActivity.openUrl("https://example.com/help");
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/help", open.getDataString());
        MainActivity.copyToClipboard("pid=42");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads back the first item of the primary clip.
        assertEquals("pid=42", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
