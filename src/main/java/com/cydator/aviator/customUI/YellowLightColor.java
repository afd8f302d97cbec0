/*
 * Draws a text view's glyphs with a horizontal orange-to-yellow gradient that spans the view's
 * width. The text paint is cached at construction, the shader is built once a positive width is
 * known, and it is applied before each draw.
 */
package com.cydator.aviator.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class YellowLightColor extends AppCompatTextView {
    private Paint paint;
    private float viewWidth;
    private Shader textShader;

    public YellowLightColor(Context context) {
        super(context);
        init();
    }

    public YellowLightColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YellowLightColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getPaint returns the paint the view draws its text with, so a shader set on it later
        // colours the text.
        paint = getPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        if (viewWidth > 0) {
            // Both y values are 0, so colour changes only from left to right. A zero width skips
            // this step and leaves any earlier shader in place.
            textShader = new LinearGradient(0f, 0f, viewWidth, 0f, new int[]{0xFFFFA370, 0xFFFFDF6C}, new float[]{0.1223f, 0.9422f}, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a positive size has arrived, the text draws in its normal colour.
        if (textShader != null) {
            paint.setShader(textShader);
        }
        super.onDraw(canvas);
    }
}
