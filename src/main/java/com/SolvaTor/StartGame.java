/*
 * Builds a rounded capsule TextView showing MainActivity.currentGameInfo.name and adds it to the
 * WindowManager as an application overlay window near the top-left of the screen. The caller must
 * already hold the draw-over-apps permission that TYPE_APPLICATION_OVERLAY needs.
 * FLAG_NOT_FOCUSABLE keeps the capsule from taking key focus from whatever runs behind it.
 */
package com.SolvaTor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.SolvaTor.ui.LiquidUI;

/**
 * 悬浮窗：一颗不抢焦点的玻璃胶囊，显示当前游戏名。
 */
public class StartGame {

    public static void showFloatWindow(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        TextView capsule = new TextView(activity);
        capsule.setText(MainActivity.currentGameInfo.name);
        capsule.setTextColor(0xFF1B1820);
        capsule.setTypeface(Typeface.DEFAULT_BOLD);
        int padH = LiquidUI.dp(activity, 16), padV = LiquidUI.dp(activity, 8);
        capsule.setPadding(padH, padV, padH, padV);
        GradientDrawable glass = new GradientDrawable();
        // A 999dp radius is more than half of any height this capsule reaches, so GradientDrawable
        // clamps it and both ends come out fully round.
        glass.setCornerRadius(LiquidUI.dp(activity, 999));
        glass.setColor(0xE6FDFCF6);
        // The stroke takes the accent as it is at this moment; a later LiquidUI.setAccent does not
        // recolor a window that is already shown.
        glass.setStroke(LiquidUI.dp(activity, 2), LiquidUI.getAccent());
        capsule.setBackgroundDrawable(glass);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner, here 12dp in and
        // 80dp down.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = LiquidUI.dp(activity, 12);
        lp.y = LiquidUI.dp(activity, 80);
        // Each call adds another window, and nothing here removes or reuses an earlier one, so two
        // calls show two capsules.
        wm.addView(capsule, lp);
    }
}
