/*
 * A Button that sets one fixed typeface in every constructor and paints its text with a horizontal
 * two-color gradient. The gradient is rebuilt in setText from the measured width of each new text.
 */
package com.soltador.logomaker.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.soltador.common.util.FontManager;

@SuppressLint("AppCompatCustomView")
public class GradientButton extends Button {
    public GradientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    public GradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public GradientButton(Context context) {
        super(context);
        initText();
    }

    private void initText() {
        setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty or null text keeps whatever shader the paint already has.
        if (! TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            TextPaint textPaint = getPaint();
            textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
            // The gradient runs from x = 0 across the measured text width, for example 0 to 120
            // for text 120 pixels wide. CLAMP holds the end color beyond that width.
            textPaint.setShader(new LinearGradient(0, 0, bounds.right - bounds.left, 0,
                    0xFF0CCFBF,
                    0xFF11DBA2, Shader.TileMode.CLAMP));
        }
        super.setText(text, type);
    }
}
