package com.SolvaTor.ui;

import android.view.animation.Interpolator;

/**
 * A damped spring curve, for transitions you want to read as a
 * spring rather than a fade.
 */
public class SpringInterpolator implements Interpolator {

    private final float damping;
    private final float frequency;

    public SpringInterpolator() {
        this(8.0f, 6.5f);
    }

    public SpringInterpolator(float damping, float frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float t) {
        // The ends are clamped to exact values. With the defaults, t = 1 would otherwise give 1 -
        // e^-8·cos(6.5) ≈ 0.9997.
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        // 1 - e^(-damping*t) * cos(frequency*t) gives the early overshoot-and-settle curve.
        return (float) (1.0 - Math.exp(-damping * t) * Math.cos(frequency * t));
    }
}
