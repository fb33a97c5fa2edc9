/*
 * Button that, in both constructors, replaces its background with a fully rounded capsule filled
 * with the current accent, and sets white, bold, centred text with all-caps turned off.
 */
package com.SolvaTor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 液态胶囊按钮：当前强调色填充，白色粗体文字居中。
 */
public class LiquidButton extends Button {

    public LiquidButton(Context context) {
        super(context);
        init(context);
    }

    public LiquidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable capsule = new GradientDrawable();
        capsule.setCornerRadius(LiquidUI.dp(context, 999));
        // The fill is fixed at construction, so a later setAccent does not repaint buttons that
        // already exist.
        capsule.setColor(LiquidUI.getAccent());
        setBackgroundDrawable(capsule);
        setTextColor(0xFFFFFFFF);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }
}
