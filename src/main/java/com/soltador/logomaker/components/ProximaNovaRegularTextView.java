/*
 * A text view that sets the Proxima Nova Regular typeface in each constructor, so it gets that
 * font whether it is created from an XML layout or from code.
 */
package com.soltador.logomaker.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.soltador.common.util.FontManager;

public class ProximaNovaRegularTextView extends AppCompatTextView {
    public ProximaNovaRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    public ProximaNovaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public ProximaNovaRegularTextView(Context context) {
        super(context);
        initText();
    }

    private void initText() {
        // Runs after the superclass constructor, so it replaces any typeface set through style
        // attributes.
        setTypeface(FontManager.PROXIMA_NOVA_REGULAR);
    }
}
