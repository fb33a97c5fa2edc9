/*
 * Horizontal bar whose inflated children act as tabs. onFinishInflate gives each child a
 * TabClickListener that carries its index, then selects tab 0. select() gives every child a fresh
 * pill background, tinted with the accent only for the chosen index, and dims the other children.
 * A click calls select with animation and then reports the index to the listener; a direct select
 * call reports nothing.
 */
package com.SolvaTor.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 玻璃底栏：布局里声明的子 View 就是各个 Tab，选中的一栏衬一颗强调色胶囊。
 */
public class GlassTabBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private OnTabSelectedListener mListener;

    public GlassTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = LiquidUI.dp(context, 5);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bar = new GradientDrawable();
        bar.setCornerRadius(LiquidUI.dp(context, 28));
        bar.setColor(0xD9FDFCF6);
        bar.setStroke(LiquidUI.dp(context, 1), 0x99FFFFFF);
        setBackgroundDrawable(bar);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Click listeners are bound only here, so children added after inflation do not act as
        // tabs.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new TabClickListener(i));
        }
        // This runs before any listener can be set, so the initial selection is silent.
        select(0, false);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** 只标记选中的 Tab，不回调监听器。 */
    public void select(int position, boolean animate) {
        // A position outside 0..childCount-1 leaves every tab unselected and dimmed to 0.55.
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // Each call builds a new drawable for each tab, so the next select picks up a changed
            // accent.
            GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(LiquidUI.dp(getContext(), 23));
            // 0x59 is about 35% opacity on the accent. Unselected tabs get color 0, which is fully
            // transparent.
            pill.setColor(selected ? LiquidUI.withAlpha(LiquidUI.getAccent(), 0x59) : 0);
            tab.setBackgroundDrawable(pill);
            float alpha = selected ? 1f : 0.55f;
            if (animate) tab.animate().alpha(alpha).setDuration(200).start();
            else tab.setAlpha(alpha);
        }
    }

    class TabClickListener implements OnClickListener {
        private final int position;
        TabClickListener(int position) { this.position = position; }
        @Override
        public void onClick(View v) {
            LiquidUI.hapticTap(v);
            select(position, true);
            if (mListener != null) mListener.onTabSelected(position);
        }
    }
}
