/*
 * Draws a semicircular gauge: a background arc over the upper half of an oval and a progress arc
 * over it, whose sweep is proportional to progress/max. setProgress caps the value and triggers a
 * redraw. setMax only stores the new limit, so it should be called before setProgress to affect
 * the next cap.
 */
package com.cydator.aviator.withdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ArcProgressBar extends View {

    private Paint paintBg, paintProgress;
    private int progress = 0;
    private int max = 100;
    private RectF rect;

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paintBg = new Paint();
        paintBg.setColor(Color.parseColor("#E0E0E0"));
        paintBg.setStyle(Paint.Style.STROKE);
        paintBg.setStrokeWidth(20f);
        paintBg.setAntiAlias(true);

        paintProgress = new Paint();
        paintProgress.setColor(Color.parseColor("#FF4081"));
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeWidth(20f);
        paintProgress.setAntiAlias(true);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the arc with a margin
        float margin = 30;
        // Left, top and right are inset by 30 px, but the bottom stays at full height. The upper
        // half of this oval spans the width and reaches its vertical middle.
        rect.set(margin, margin, getWidth()-margin, getHeight());
        // Start angle 180° is the left point. A clockwise 180° sweep passes over the top to the
        // right point.
        canvas.drawArc(rect, 180, 180, false, paintBg);
        // Draw the progress arc
        float sweepAngle = 180 * (progress / (float) max);
        canvas.drawArc(rect, 180, sweepAngle, false, paintProgress);
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setMax(int max) {
        // Neither calls invalidate nor re-caps progress, so the new max only shows on the next
        // draw.
        this.max = max;
    }
}
