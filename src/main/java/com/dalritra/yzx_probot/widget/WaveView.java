package com.dalritra.yzx_probot.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dalritra.library.utils.DeviceUtil;

/**
 * Draws a short ripple of expanding, fading circles from one edge of the view, to show which
 * direction arrow was tapped. Nothing is drawn between ripples.
 */
public class WaveView extends View {

    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = 2;
    private static final int DIRECTION_LEFT = 3;
    private static final int DIRECTION_RIGHT = 4;

    private static final long DURATION = 1000;
    private static final int CIRCLE_COUNT = 3;
    // Each circle starts this share of the duration after the previous one.
    private static final float CIRCLE_DELAY = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private Interpolator interpolator = new LinearInterpolator();
    private int color = Color.WHITE;
    private int direction;
    // Overall progress 0..1 of the running ripple; negative when none is running.
    private float progress = -1f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DeviceUtil.dip2fpx(2));
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1f;
                invalidate();
            }
        });
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Shapes how each circle grows and fades; null means linear.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    /**
     * Starts a ripple from the top (1), bottom (2), left (3) or right (4) edge centre, restarting
     * any running one. Other values are ignored.
     */
    public void start(int direction) {
        if (direction < DIRECTION_UP || direction > DIRECTION_RIGHT) {
            return;
        }
        this.direction = direction;
        // cancel() fires onAnimationEnd, which resets progress before the new run begins.
        animator.cancel();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (progress < 0 || w == 0 || h == 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        switch (direction) {
            case DIRECTION_UP:
                cy = 0;
                break;
            case DIRECTION_DOWN:
                cy = h;
                break;
            case DIRECTION_LEFT:
                cx = 0;
                break;
            case DIRECTION_RIGHT:
                cx = w;
                break;
        }
        float maxRadius = Math.min(w, h) / 2f;
        float circleLength = 1f - CIRCLE_DELAY * (CIRCLE_COUNT - 1);
        for (int i = 0; i < CIRCLE_COUNT; i++) {
            // This circle's own progress; skip it before it starts and after it ends.
            float local = (progress - i * CIRCLE_DELAY) / circleLength;
            if (local <= 0f || local >= 1f) {
                continue;
            }
            float t = interpolator.getInterpolation(local);
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * Math.max(0f, 1f - t)));
            canvas.drawCircle(cx, cy, maxRadius * t, paint);
        }
    }
}
