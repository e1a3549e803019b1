/*
 * Base for a pluggable view behaviour: setHost must come before constructor, since subclasses read
 * mHost while applying XML attributes.
 */
package com.dratavia.uikit.feature.tviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbsFeature<T extends View> {
    protected T mHost;

    public void setHost(T host) {
        mHost = host;
    }

    public T getHost() {
        return mHost;
    }

    public abstract void constructor(Context context, AttributeSet attrs, int defStyleAttr);
}
