package com.dalritra.yzx_probot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is cut to the oval of the view's bounds, with an optional oval border
 * drawn inside the bounds. The image keeps its normal scaleType placement.
 */
public class OvalImageView extends ImageView {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path ovalPath = new Path();
    private final RectF rect = new RectF();
    private int strokeWidth;

    public OvalImageView(Context context) {
        this(context, null);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        ovalPath.reset();
        ovalPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        canvas.save();
        canvas.clipPath(ovalPath);
        super.onDraw(canvas);
        canvas.restore();
        if (strokeWidth > 0) {
            // Inset by half the width so the whole border stays inside the bounds.
            float half = strokeWidth / 2f;
            strokePaint.setStrokeWidth(strokeWidth);
            rect.set(half, half, w - half, h - half);
            canvas.drawOval(rect, strokePaint);
        }
    }
}
