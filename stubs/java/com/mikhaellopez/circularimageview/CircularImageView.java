// Stand-in for the CircularImageView library's view: not the real library; a small working
// replacement written from the app's calls, see stubs/ in README.
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn round: the drawable is centre-cropped into a circle, with an optional
 * shadow behind it and a border ring around it.
 */
public class CircularImageView extends ImageView {

    /**
     * Where the shadow falls. Only CENTER (all round) is supported.
     */
    public enum ShadowGravity {
        CENTER
    }

    private static final float DEFAULT_SHADOW_RADIUS = 8f;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();

    private int mBorderColor = Color.WHITE;
    private float mBorderWidth;
    private boolean mShadowEnabled;
    private float mShadowRadius = DEFAULT_SHADOW_RADIUS;
    private int mShadowColor = 0x33000000;
    private ShadowGravity mShadowGravity = ShadowGravity.CENTER;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = Math.max(0f, width);
        invalidate();
    }

    public void addShadow() {
        mShadowEnabled = true;
        invalidate();
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = Math.max(0f, radius);
        invalidate();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        invalidate();
    }

    public void setShadowGravity(ShadowGravity gravity) {
        mShadowGravity = gravity == null ? ShadowGravity.CENTER : gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float shadow = mShadowEnabled ? mShadowRadius : 0f;
        float outer = Math.min(w, h) / 2f - shadow;
        if (outer <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        // Shadow: a disc fading out from the circle's edge (CENTER gravity, so no offset).
        if (shadow > 0f) {
            float total = outer + shadow;
            mShadowPaint.setShader(new RadialGradient(cx, cy, total,
                    new int[]{mShadowColor, mShadowColor, Color.TRANSPARENT},
                    new float[]{0f, outer / total, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, total, mShadowPaint);
        }

        // Border: a full disc; the picture is drawn inside it, leaving the ring.
        if (mBorderWidth > 0f) {
            mBorderPaint.setColor(mBorderColor);
            canvas.drawCircle(cx, cy, outer, mBorderPaint);
        }

        float inner = outer - mBorderWidth;
        Drawable d = getDrawable();
        if (d == null || inner <= 0f) {
            return;
        }

        canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(mClipPath);

        // Centre-crop the drawable into the circle's square by scaling the canvas, so the
        // bounds ImageView gave the drawable are left alone.
        Rect b = d.getBounds();
        if (b.width() > 0 && b.height() > 0) {
            float side = inner * 2f;
            float scale = Math.max(side / b.width(), side / b.height());
            canvas.translate(cx, cy);
            canvas.scale(scale, scale);
            canvas.translate(-b.exactCenterX(), -b.exactCenterY());
            d.draw(canvas);
        }
        canvas.restore();
    }
}
