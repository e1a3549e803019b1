/*
 * Contract for a view that keeps features of its own type or supertypes, receiving construction
 * arguments and supporting add, remove, lookup-by-class and clear.
 */
package com.dratavia.uikit.feature.tviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface IFeatureList<T extends View> {
    void init(Context context, AttributeSet attrs, int defStyleAttr);

    boolean addFeature(AbsFeature<? super T> feature);

    boolean removeFeature(Class<? extends AbsFeature<? super T>> featureClass);

    void clearFeatures();

    AbsFeature<? super T> findFeature(Class<? extends AbsFeature<? super T>> featureClass);
}
