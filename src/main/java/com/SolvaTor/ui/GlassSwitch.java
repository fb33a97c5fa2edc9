/*
 * Custom-drawn toggle view. mOn holds the logical state, and mThumb, from 0 to 1, holds the drawn
 * position. onDraw uses mThumb both for the thumb's x and for blending the track from grey to the
 * accent. setOn changes the state without notifying anyone. A click goes through performClick,
 * which plays haptics, animates with a ValueAnimator whose ThumbUpdateListener writes mThumb and
 * invalidates, and then tells the listener the new state.
 */
package com.SolvaTor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 玻璃胶囊开关：开为强调色轨道，关为灰色轨道，白色圆形滑块。
 */
public class GlassSwitch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(GlassSwitch sw, boolean checked);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mOn;
    private float mThumb; // 0 关 .. 1 开
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public GlassSwitch(Context context) {
        super(context);
        mThumbPaint.setColor(0xFFFFFFFF);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isOn() {
        return mOn;
    }

    /** 只设置状态，不回调监听器。 */
    public void setOn(boolean on, boolean animate) {
        mOn = on;
        // Cancelling first stops an animation already in flight from writing mThumb alongside the
        // new one. The new animator starts from the current mThumb, so reversing mid-travel
        // carries on from where the thumb is.
        if (mAnimator != null) mAnimator.cancel();
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mThumb, on ? 1f : 0f);
            mAnimator.setDuration(280);
            mAnimator.setInterpolator(new SpringInterpolator());
            mAnimator.addUpdateListener(new ThumbUpdateListener());
            mAnimator.start();
        } else {
            mThumb = on ? 1f : 0f;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LiquidUI.hapticTap(this);
        // The listener receives the new state at once, while the thumb is still animating toward
        // it.
        setOn(!mOn, true);
        if (mListener != null) mListener.onCheckedChanged(this, mOn);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always requests 52x32dp.
        setMeasuredDimension(LiquidUI.dp(getContext(), 52), LiquidUI.dp(getContext(), 32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        // The track color follows the thumb position: at mThumb 0.5, each channel sits halfway
        // between the grey and the accent.
        mTrackPaint.setColor(LiquidUI.lerpColor(0xFFC9C4D3, LiquidUI.getAccent(), mThumb));
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mTrackPaint);
        float inset = LiquidUI.dp(getContext(), 3);
        // The thumb centre travels from r to w - r. For a 52x32 view, r is 16, so cx moves from 16
        // when off to 36 when on, and the drawn radius is r less the 3dp inset.
        float cx = r + (w - 2 * r) * mThumb;
        canvas.drawCircle(cx, r, r - inset, mThumbPaint);
    }

    class ThumbUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator a) {
            mThumb = (Float) a.getAnimatedValue();
            invalidate();
        }
    }
}
