/*
 * Builds a horizontal settings row by inflating a child layout into itself, caching its five child
 * views and applying optional XML attributes for the icon, title, subtitle, chevron and icon tint.
 * The icon's background is a rounded bubble filled with the LiquidUI accent. It is built at
 * construction and rebuilt each time the accent listener fires. The listener is added in init and
 * on each attach, and removed on detach. Callers fill the trailing slot through getSlot and adjust
 * the text, chevron and tints through the setters.
 */
package com.SolvaTor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvaTor.R;

/**
 * A settings row: rounded icon bubble (accent tint), title + optional
 * subtitle, then a trailing slot and an optional chevron.
 */
public class SettingRowView extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private FrameLayout mSlot;
    private ImageView mChevron;

    /**
     * One listener instance for the row's whole life, so the object removed on detach is the same
     * one that was added.
     */
    private final LiquidUI.OnAccentChangedListener mAccentListener = new AccentListener();

    public SettingRowView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, the inflated views become children of this row, so the
        // findViewById lookups below only work after this call.
        LayoutInflater.from(context).inflate(R.layout.view_setting_row, this, true);
        mIcon = findViewById(R.id.srow_icon);
        mTitle = findViewById(R.id.srow_title);
        mSubtitle = findViewById(R.id.srow_subtitle);
        mSlot = findViewById(R.id.srow_slot);
        mChevron = findViewById(R.id.srow_chevron);

        // The one-argument constructor passes null attrs, so the subtitle and chevron keep
        // whatever visibility the inflated layout gives them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingRowView);
            // A resource id of 0 means the attribute is absent, and the layout's own icon is kept.
            int iconRes = a.getResourceId(R.styleable.SettingRowView_rowIcon, 0);
            if (iconRes != 0) mIcon.setImageResource(iconRes);
            CharSequence title = a.getText(R.styleable.SettingRowView_rowTitle);
            if (title != null) mTitle.setText(title);
            CharSequence sub = a.getText(R.styleable.SettingRowView_rowSubtitle);
            // An absent or empty subtitle hides the subtitle view instead of showing blank text.
            setRowSubtitle(sub == null ? null : sub.toString());
            // When the attribute is not set it defaults to false, so the chevron is hidden.
            setChevronVisible(a.getBoolean(R.styleable.SettingRowView_rowChevron, false));
            // A color of 0 is treated as "no tint", which means a fully transparent tint cannot be
            // requested this way.
            int tint = a.getColor(R.styleable.SettingRowView_rowIconTint, 0);
            if (tint != 0) mIcon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            a.recycle();
        }

        tintIconBubble(LiquidUI.getAccent());
        LiquidUI.addAccentListener(mAccentListener);
    }

    private void tintIconBubble(int accent) {
        // Each call makes a new drawable and replaces the background, rather than recoloring the
        // old one.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.RECTANGLE);
        bubble.setCornerRadius(LiquidUI.dp(getContext(), 12.0F));
        bubble.setColor(accent);
        // A thin semi-transparent accent ring around the bubble.
        bubble.setStroke(LiquidUI.dp(getContext(), 1),
                LiquidUI.withAlpha(accent, 0x66));
        mIcon.setBackgroundDrawable(bubble);
    }

    /** Set the icon drawable. */
    public void setRowIcon(int drawableRes) {
        mIcon.setImageResource(drawableRes);
    }

    public void setRowTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setRowSubtitle(String subtitle) {
        // Hiding with GONE instead of INVISIBLE lets the title take the space the subtitle would
        // have used.
        if (subtitle == null || subtitle.length() == 0) {
            mSubtitle.setVisibility(View.GONE);
        } else {
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility(View.VISIBLE);
        }
    }

    /** The trailing slot. */
    public FrameLayout getSlot() {
        // The slot is returned directly, so callers add and remove its children themselves.
        return mSlot;
    }

    public void setChevronVisible(boolean visible) {
        mChevron.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Tint the trailing chevron. */
    public void tintChevron(int color) {
        mChevron.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Re-tint the icon glyph itself. */
    public void tintRowIcon(int color) {
        mIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach; a listener already registered is not added twice.
        LiquidUI.addAccentListener(mAccentListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in init or on attach.
        LiquidUI.removeAccentListener(mAccentListener);
    }

    class AccentListener implements LiquidUI.OnAccentChangedListener {
        /**
         * Rebuilds the whole bubble, fill and ring, from the new accent.
         */
        @Override public void onAccentChanged(int newAccent) { tintIconBubble(newAccent); }
    }
}
