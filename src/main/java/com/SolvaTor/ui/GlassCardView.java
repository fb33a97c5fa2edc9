/*
 * Draws a rounded glass card behind its children and animates a press effect driven by touches on
 * another view. attachPressTarget installs a listener that records the finger position and drives
 * animatePressTo, whose animator writes the shared mPress level and invalidates. onDraw then
 * rebuilds the rounded path and paints the fill, stroke, top highlight, bottom shade and a
 * finger-following sheen, each blended by mPress. The card draws nothing on press until
 * attachPressTarget has been called.
 */
package com.SolvaTor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.SolvaTor.R;

/**
 * 液态玻璃卡片。
 *
 *  1) 静态渲染只用线性/径向渐变 —— 不创建 BlurMaskFilter，没有逐帧模糊开销；
 *  2) 只保留一道顶部高光 + 一道外环描边 + 底部微阴影；
 *  3) 按住时在指尖处泛起一圈白色 sheen，是卡片的视觉反馈，并非轮廓描边。
 *
 * 按压反馈的触摸来源由 attachPressTarget(目标View) 指定。
 */
public class GlassCardView extends FrameLayout {

    /**
     * Paints are reused across frames, but onDraw sets a fresh shader on them every frame because
     * colours depend on mPress and on the size.
     */
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSpecPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSheenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    /**
     * Corner radius in pixels, defaulting to 28 dp and replaced by the glassCorner attribute when
     * the view is inflated from XML.
     */
    private float mCornerPx;

    // 触摸反馈
    private float mPress; // 0..1 按住程度（透明度/渐变反馈）
    private float mSheenX = -1f, mSheenY; // 按住点，画 sheen；mSheenX < 0 表示未按住
    /**
     * At most one press animation runs at a time; animatePressTo cancels the previous one before
     * creating the next.
     */
    private ValueAnimator mPressAnimator;

    public GlassCardView(Context context) {
        super(context);
        init(context, null);
    }

    public GlassCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GlassCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mCornerPx = LiquidUI.dp(context, 28);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlassCardView);
            mCornerPx = a.getDimension(R.styleable.GlassCardView_glassCorner, mCornerPx);
            a.recycle();
        }
        setClipToOutline(false);
        // A ViewGroup without a background skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    public void setCornerRadiusDp(Context context, float dp) {
        mCornerPx = LiquidUI.dp(context, dp);
        invalidate();
    }

    /**
     * 把按下/松开反馈挂到指定的触摸目标上，目标被按住时本卡片绘制按压效果。
     */
    public void attachPressTarget(View target) {
        // setOnTouchListener replaces any listener the target already had. The target's getLeft
        // and getTop are relative to its own parent, so the sheen lands under the finger only when
        // that parent is this card.
        target.setOnTouchListener(new PressTouchListener());
    }

    class PressTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 指尖坐标加上目标 View 的偏移，用于画 sheen。
                    mSheenX = v.getLeft() + e.getX();
                    mSheenY = v.getTop() + e.getY();
                    animatePressTo(1f);
                    break;
                // The sheen position is cleared at once on release, so the sheen vanishes
                // immediately while mPress still eases back to zero.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSheenX = -1f;
                    animatePressTo(0f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mSheenX = v.getLeft() + e.getX();
                    mSheenY = v.getTop() + e.getY();
                    // A move only repositions the sheen; the press level is left as it is.
                    invalidate();
                    break;
            }
            return false; // 不消费事件，让内部子View（如按钮）照常响应点击
        }
    }

    /**
     * Starting from the current mPress lets a release during a press animation reverse smoothly.
     * For example, a release at mPress 0.5 runs 0.5 to 0 over 320 ms with the spring curve, while
     * a press runs toward 1 over 120 ms, decelerating.
     */
    private void animatePressTo(float target) {
        if (mPressAnimator != null && mPressAnimator.isRunning()) mPressAnimator.cancel();
        mPressAnimator = ValueAnimator.ofFloat(mPress, target);
        mPressAnimator.setDuration(target > mPress ? 120 : 320);
        mPressAnimator.setInterpolator(target > mPress
                ? new DecelerateInterpolator()
                : new SpringInterpolator());
        mPressAnimator.addUpdateListener(new PressUpdateListener());
        mPressAnimator.start();
    }

    class PressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator a) {
            // The animator's value becomes the shared press level that onDraw reads for every
            // blended colour.
            mPress = (Float) a.getAnimatedValue();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives the card a size.
        if (w <= 0 || h <= 0) return;

        mRect.set(0, 0, w, h);
        // rewind clears the reused path so the rounded rectangle matches the current size and
        // radius.
        mPath.rewind();
        mPath.addRoundRect(mRect, mCornerPx, mCornerPx, Path.Direction.CW);

        // 玻璃体：极淡的纵向渐变。按住时整体略微变实，给一点按压的视觉反馈。
        int fillTop = LiquidUI.lerpColor(0xE6FDFCF6, 0xF2FFFFFF, mPress);
        int fillBottom = LiquidUI.lerpColor(0xD9F4F0FA, 0xE6FDFCF6, mPress);
        mFillPaint.setShader(new LinearGradient(0, 0, 0, h,
                fillTop, fillBottom, Shader.TileMode.CLAMP));
        canvas.drawPath(mPath, mFillPaint);

        // 单一外环描边：始终存在，按住时略微变实以突出按压焦点。
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(LiquidUI.dp(getContext(), 1));
        mStrokePaint.setColor(LiquidUI.lerpColor(0x99FFFFFF, 0xB3FFFFFF, mPress));
        canvas.drawPath(mPath, mStrokePaint);

        // 顶部高光：clip 到卡片内，沿上缘向下淡出
        canvas.save();
        // Clipping to the rounded path keeps the rectangles below inside the corners; the restore
        // at the end undoes it.
        canvas.clipPath(mPath);
        float specH = LiquidUI.dp(getContext(), 2.5f);
        mSpecPaint.setShader(new LinearGradient(0, 0, 0, specH,
                LiquidUI.lerpColor(0xCCFFFFFF, 0xE6FFFFFF, mPress), 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, specH, mSpecPaint);

        // 底部微阴影，给一点体积感
        float shadeH = LiquidUI.dp(getContext(), 6);
        mShadePaint.setShader(new LinearGradient(0, h - shadeH, 0, h,
                0x00000000, 0x14000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h - shadeH, w, h, mShadePaint);

        // 按住时的跟随指尖的白色 sheen：径向渐变，临时反馈，松开即消失（非描边）。
        if (mSheenX >= 0 && mPress > 0.02f) {
            float sheenR = LiquidUI.dp(getContext(), 70);
            mSheenPaint.setShader(new RadialGradient(mSheenX, mSheenY, sheenR,
                    LiquidUI.withAlpha(0x1FFFFFFF, (int) (255 * mPress)), 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, mSheenPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Canceling stops the update listener from invalidating a view that is no longer attached.
        if (mPressAnimator != null) mPressAnimator.cancel();
    }
}
