/*
 * A text view that sets one fixed typeface in each constructor and shades its text with a
 * left-to-right two-color gradient. A new gradient is created whenever non-empty text is set.
 */
package com.soltador.logomaker.components;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soltador.common.util.FontManager;

public class GradientTextView extends AppCompatTextView {
    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public GradientTextView(Context context) {
        super(context);
        initText();
    }

    private void initText() {
        setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // When the text is empty, the previous shader stays on the paint.
        if (! TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            TextPaint textPaint = getPaint();
            textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
            // The gradient is as wide as the text's measured bounds, for example 80 pixels for
            // text 80 pixels wide. Past that width, CLAMP repeats the last color.
            textPaint.setShader(new LinearGradient(0, 0, bounds.right - bounds.left, 0,
                    0xFF0CCFBF,
                    0xFF11DBA2, Shader.TileMode.CLAMP));
        }
        super.setText(text, type);
    }
}
