/*
 * Measures every page the adapter can build at its full content height, then passes the tallest
 * height to ViewPager as an exact spec.
 */
package com.dratavia.module_common_business.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that sizes its height to the tallest page.
 */
public class WrapViewPager extends android.support.v4.view.ViewPager {
  public WrapViewPager(@NonNull Context context) {
    super(context);
  }

  public WrapViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Stays -1 when there is no adapter, no pages, or no page is a View; in that case the incoming
    // height spec is used unchanged.
    int height = -1;
    int count = getAdapter() == null ? 0 : getAdapter().getCount();
    for (int i = 0; i < count; i++) {
      Object item = getAdapter().instantiateItem(this, i);
      if (item instanceof View) {
        ((View) item).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measure = ((View) item).getMeasuredHeight();
        if (measure > height) {
          height = measure;
        }
      }
    }
    heightMeasureSpec = height == -1 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
