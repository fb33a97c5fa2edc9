/*
 * Static helpers shared by the custom views. sAccent is process-wide state that views read through
 * getAccent when they build their drawables, and setAccent pushes each change to the registered
 * listeners. loadAccent only reads the saved value; a caller must pass it to setAccent for it to
 * take effect. dp, withAlpha and lerpColor are pure conversions with no state.
 */
package com.SolvaTor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

import com.SolvaTor.ToolClass.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 液态玻璃公共工具：当前强调色（可监听）、dp 换算、颜色运算、触感反馈与毛玻璃壁纸底图。
 */
public class LiquidUI {

    /** 色盘第一色，未保存主题色时使用。 */
    private static final int DEFAULT_ACCENT = 0xFFD8869F;

    private static int sAccent = DEFAULT_ACCENT;
    private static final List<OnAccentChangedListener> sListeners = new ArrayList<>();

    public interface OnAccentChangedListener {
        void onAccentChanged(int newAccent);
    }

    public static int getAccent() {
        return sAccent;
    }

    public static void setAccent(int accent) {
        sAccent = accent;
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without breaking the loop.
        for (OnAccentChangedListener l : new ArrayList<>(sListeners)) l.onAccentChanged(accent);
    }

    public static void addAccentListener(OnAccentChangedListener l) {
        // A duplicate registration is ignored, so each listener fires once per change.
        if (!sListeners.contains(l)) sListeners.add(l);
    }

    public static void removeAccentListener(OnAccentChangedListener l) {
        sListeners.remove(l);
    }

    /** 读取色盘保存的主题色（glass_accent）。 */
    public static int loadAccent(Context context) {
        // Passes DEFAULT_ACCENT as the fallback for the glass_accent key.
        return (Integer) SPUtils.getParam(context, "glass_accent", DEFAULT_ACCENT);
    }

    public static int dp(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp is 4.5,
        // which becomes 5.0 and then 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bytes and replaces the alpha byte: withAlpha(0xFFD8869F, 0x66) gives
        // 0x66D8869F.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** 逐 ARGB 通道线性插值。 */
    public static int lerpColor(int from, int to, float t) {
        int out = 0;
        // Shifts 0, 8, 16 and 24 handle blue, green, red and alpha separately, so no channel
        // carries into its neighbour. For example, 0xC9 toward 0x9F at t=0.5 gives 201 - 21 = 180
        // (0xB4). t=0 returns from, and t=1 returns to.
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            out |= (Math.round(a + (b - a) * t) & 0xFF) << shift;
        }
        return out;
    }

    public static void hapticTap(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** 模糊壁纸底图：内容根视图铺一层随强调色着色的半透明渐变，透出窗口背景图。 */
    public static void applyGlassWallpaper(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Does nothing while the content view has no child, so it only works once a layout has
        // been set.
        if (content == null || content.getChildCount() == 0) return;
        GradientDrawable frost = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{withAlpha(sAccent, 0x66), 0x8CFFFFFF, withAlpha(sAccent, 0x40)});
        content.getChildAt(0).setBackgroundDrawable(frost);
    }
}
