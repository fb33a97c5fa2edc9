/*
 * Builds a centered dialog in code: a dimmed transparent window holding a padded body with a
 * tinted icon, a title, a message and a row for up to two pill buttons. The constructor creates
 * the fixed views and window settings, and the chained setters fill text and add buttons. Each
 * button dismisses the dialog before calling its listener. show replays a fade and scale entrance
 * on the body each time it is called.
 */
package com.SolvaTor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvaTor.R;

/**
 * 可爱的玻璃拟态弹窗。
 *
 * 设计：
 *  - 透明窗口 + 暗化遮罩，中间一张半透明卡片；
 *  - 顶部是跟随主题强调色变色的图标（glass_avatar + ic_palette）；
 *  - 标题 + 副标题的文案，搭配一对胶囊按钮（次要 + 主要）；
 *  - 出现时带一点弹性回弹动画。
 */
public class GlassDialog extends Dialog {

    private final LinearLayout mRoot;
    /**
     * The body is the visible card; show animates it rather than the full-width root.
     */
    private final LinearLayout mBody;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mMessage;
    private final LinearLayout mButtonRow;

    /**
     * Each call to negative or positive creates and adds a new button, so calling one twice puts
     * two buttons in the row.
     */
    private TextView mNegative;
    private LiquidButton mPositive;

    public GlassDialog(Context ctx) {
        super(ctx);
        // Requesting the window feature must come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRoot = new LinearLayout(ctx);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        // 更大的左右留白，让卡片更像一颗小型浮岛而不是整个界面的弹窗。
        mRoot.setPadding(LiquidUI.dp(ctx, 34), 0, LiquidUI.dp(ctx, 34), 0);

        mBody = new LinearLayout(ctx);
        mBody.setOrientation(LinearLayout.VERTICAL);
        mBody.setGravity(Gravity.CENTER_HORIZONTAL);
        mBody.setBackgroundResource(R.drawable.glass_dialog_bg);
        mBody.setPadding(LiquidUI.dp(ctx, 26), LiquidUI.dp(ctx, 24),
            LiquidUI.dp(ctx, 26), LiquidUI.dp(ctx, 24));
        mRoot.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mIcon = new ImageView(ctx);
        mIcon.setImageResource(R.drawable.ic_palette);
        mIcon.setBackgroundResource(R.drawable.glass_avatar);
        // The accent colour is read once here; icon() swaps the image but this tint stays on it.
        mIcon.setColorFilter(LiquidUI.getAccent());
        mBody.addView(mIcon, new LinearLayout.LayoutParams(LiquidUI.dp(ctx, 54), LiquidUI.dp(ctx, 54)));

        mTitle = new TextView(ctx);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(0xFF1B1820);
        mTitle.setTextSize(17);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setIncludeFontPadding(false);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = LiquidUI.dp(ctx, 16);
        mBody.addView(mTitle, titleLp);

        mMessage = new TextView(ctx);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(0xFF4E4960);
        mMessage.setTextSize(13.5f);
        mMessage.setLineSpacing(LiquidUI.dp(ctx, 3), 1f);
        mMessage.setIncludeFontPadding(false);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgLp.topMargin = LiquidUI.dp(ctx, 10);
        mBody.addView(mMessage, msgLp);

        // 胶囊按钮行
        mButtonRow = new LinearLayout(ctx);
        mButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LiquidUI.dp(ctx, 46));
        rowLp.topMargin = LiquidUI.dp(ctx, 22);
        // The row has a fixed 46 dp height, and buttons fill it via MATCH_PARENT.
        mBody.addView(mButtonRow, rowLp);

        setContentView(mRoot);

        Window win = getWindow();
        if (win != null) {
            // A transparent window background leaves glass_dialog_bg on the body as the only
            // visible card surface.
            win.setBackgroundDrawableResource(android.R.color.transparent);
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 背景压暗程度，让卡片更立体
            win.setDimAmount(0.62f);
            // 开启背后窗口的压暗
            try { win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); } catch (Throwable ignored) {}
        }
        // Tapping the dimmed area dismisses the dialog without calling either button listener.
        setCanceledOnTouchOutside(true);
    }

    /** 用一张图标表达主题/提示语义 */
    public GlassDialog icon(int drawableRes) {
        // Returns this so the setters can be chained before show.
        mIcon.setImageResource(drawableRes);
        return this;
    }

    public GlassDialog title(CharSequence text) {
        mTitle.setText(text);
        return this;
    }

    public GlassDialog message(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    /** 次要按钮：玻璃胶囊 */
    public GlassDialog negative(CharSequence text, final DialogInterface.OnClickListener listener) {
        Context ctx = getContext();
        mNegative = new TextView(ctx);
        mNegative.setText(text);
        mNegative.setGravity(Gravity.CENTER);
        mNegative.setTextColor(0xE61B1820);
        mNegative.setTextSize(15);
        mNegative.setTypeface(Typeface.DEFAULT_BOLD);
        mNegative.setIncludeFontPadding(false);
        mNegative.setBackgroundResource(R.drawable.btn_glass_secondary);
        // Dismissal happens before the listener runs, and the which argument is 0 here and 1 for
        // the positive button rather than the DialogInterface button constants, so listeners must
        // test for 0 and 1.
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LiquidUI.hapticTap(v);
                dismiss();
                if (listener != null) listener.onClick(GlassDialog.this, 0);
            }
        });
        // Zero width with weight 1 makes the two buttons split the row evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        mButtonRow.addView(mNegative, lp);
        return this;
    }

    /** 主要按钮：液态胶囊 */
    public GlassDialog positive(CharSequence text, final DialogInterface.OnClickListener listener) {
        Context ctx = getContext();
        mPositive = new LiquidButton(ctx);
        mPositive.setText(text);
        mPositive.setTextSize(15);
        mPositive.setTypeface(Typeface.DEFAULT_BOLD);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LiquidUI.hapticTap(v);
                dismiss();
                if (listener != null) listener.onClick(GlassDialog.this, 1);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        // Buttons appear in call order, and the 10 dp gap sits on this button's left, so it
        // separates the pair only when negative is added first.
        lp.leftMargin = LiquidUI.dp(ctx, 10);
        mButtonRow.addView(mPositive, lp);
        return this;
    }

    @Override
    public void show() {
        // The body's alpha and scale are reset after the window shows, so every show replays the
        // entrance, growing from 0.86 to full size over 420 ms.
        super.show();
        // 入场：卡片淡入 + 弹性放大
        mBody.setAlpha(0f);
        mBody.setScaleX(0.86f);
        mBody.setScaleY(0.86f);
        mBody.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(420).setInterpolator(new SpringInterpolator()).start();
    }
}
