/*
 * TextView that always reports itself focused, because the marquee ellipsize only scrolls on
 * focused or selected views.
 */
package com.sollenia.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that counts as focused, so ellipsize="marquee" scrolls without focus.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // Only the reported state changes; real focus and key handling stay as TextView has them.
        return true;
    }
}
