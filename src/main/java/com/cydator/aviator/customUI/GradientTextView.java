/*
 * Draws a text view's glyphs with a diagonal two-colour linear gradient that runs from the view's
 * top-left corner to its bottom-right. The gradient is rebuilt whenever the view's size changes,
 * and it is installed on the text paint just before each draw.
 */
package com.cydator.aviator.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

    private Shader textShader;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Update the view dimensions
        this.viewWidth = w;
        this.viewHeight = h;

        // The gradient's end point is tied to the current bounds, so it has to be rebuilt on every
        // resize. Colour stops at 10% and 91% with CLAMP give solid colour near both corners.
        textShader = new LinearGradient(0, 0, viewWidth, viewHeight,
                new int[]{Color.parseColor("#ffe974"), Color.parseColor("#d06cff")},
                new float[]{0.10f, 0.91f},
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only create the shader if it's not already initialized
        if (textShader == null && viewWidth > 0 && viewHeight > 0) {
            // Fallback for a draw that happens with known dimensions but no shader yet. It builds
            // the same gradient as onSizeChanged.
            textShader = new LinearGradient(0, 0, viewWidth, viewHeight,
                    new int[]{Color.parseColor("#ffe974"), Color.parseColor("#d06cff")},
                    new float[]{0.10f, 0.91f},
                    Shader.TileMode.CLAMP);
        }

        // Set the shader to the text paint
        if (textShader != null) {
            // The shader replaces the plain text colour on the view's own paint, so super.onDraw
            // renders the glyphs with the gradient.
            getPaint().setShader(textShader);
        }

        super.onDraw(canvas);
    }
}
