package com.dalritra.yzx_probot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is cut to the oval of the view's bounds, with an optional oval border
 * drawn inside the bounds. The image keeps its normal scaleType placement.
 */
public class OvalImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outsidePath = new Path();
    private final RectF rect = new RectF();
    private int strokeWidth;

    public OvalImageView(Context context) {
        this(context, null);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Erases what it covers: used to wipe the image outside the oval.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * @param strokeWidth border width in px; 0 draws no border
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = Math.max(0, strokeWidth);
        invalidate();
    }

    public void setStrokeColot(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Everything except the oval, so filling it clears the corners.
        outsidePath.reset();
        rect.set(0, 0, w, h);
        outsidePath.addOval(rect, Path.Direction.CW);
        outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        if (getDrawable() != null) {
            // Draw the image into its own layer so erasing the corners leaves what is behind the
            // view untouched.
            int layer = canvas.saveLayer(0, 0, w, h, null);
            super.onDraw(canvas);
            canvas.drawPath(outsidePath, maskPaint);
            canvas.restoreToCount(layer);
        }
        if (strokeWidth > 0) {
            // Inset by half the width so the whole border stays inside the bounds.
            float half = strokeWidth / 2f;
            strokePaint.setStrokeWidth(strokeWidth);
            rect.set(half, half, w - half, h - half);
            canvas.drawOval(rect, strokePaint);
        }
    }
}
