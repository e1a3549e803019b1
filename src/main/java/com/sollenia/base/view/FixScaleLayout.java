/*
 * Frame layout that, given a positive width-to-height scale from XML, sizes itself toward that
 * ratio within the parent's measure specs and then measures its children inside the largest area
 * of that ratio that fits. init reads the scale once during construction, and onMeasure uses it on
 * every pass. A scale of zero or below makes it measure like an ordinary FrameLayout.
 */
package com.sollenia.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenia.base.R;

public class FixScaleLayout extends FrameLayout {
    protected final static String TAG = FixScaleLayout.class.getSimpleName();
    /**
     * Width divided by height; 0 means no scale is set.
     */
    protected float mWHScale = 0;

    public FixScaleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FixScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FixScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixScaleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixScaleLayout);
            if (typedArray != null) {
                // Without the attribute mWHScale stays 0, which turns the ratio logic off.
                if (typedArray.hasValue(R.styleable.FixScaleLayout_width_height_scale)) {
                    mWHScale = typedArray.getFloat(R.styleable.FixScaleLayout_width_height_scale, 0);

                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This return also keeps the divisions below from dividing by zero.
        if (mWHScale <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example with scale 1.5: width AT_MOST 600 and height EXACTLY 300 give width 300*1.5+0.5
        // = 450, capped at 600. Width EXACTLY 600 and height AT_MOST 500 give height 400. Both
        // AT_MOST at 600 by 300 give ratio 2 > 1.5, so width becomes 450. Width not AT_MOST with
        // height EXACTLY keeps both sizes as given.
        if (widthMode == MeasureSpec.AT_MOST && heightMode != MeasureSpec.AT_MOST) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int) (height * mWHScale + 0.5);
            if (width > MeasureSpec.getSize(widthMeasureSpec))
                width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = (int) (width / mWHScale + 0.5);
            if (heightMode == MeasureSpec.AT_MOST && height > MeasureSpec.getSize(heightMeasureSpec))
                height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if ((1.0f * width / height) > mWHScale) {
                width = (int) (height * mWHScale + 0.5);
            } else if ((1.0f * width / height) < mWHScale) {
                height = (int) (width / mWHScale + 0.5);
            }
        }
        setMeasuredDimension(width, height);
        // children get the largest area inside this view that keeps the width/height scale
        if ((1.0f * width / height) > mWHScale) {
            width = (int) (height * mWHScale + 0.5);
        } else if ((1.0f * width / height) < mWHScale) {
            height = (int) (width / mWHScale + 0.5);
        }
        // Specs are built straight from this area, so padding and child margins are not
        // subtracted.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int w = 0, h = 0;
            final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; any other value, such as 0, leaves the
            // spec at 0, which is UNSPECIFIED with size 0.
            if (layoutParams.width > 0) {
                w = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            } else if (layoutParams.width == -1) {
                w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (layoutParams.width == -2) {
                w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }

            if (layoutParams.height > 0) {
                h = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else if (layoutParams.height == -1) {
                h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (layoutParams.height == -2) {
                h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }

            v.measure(w, h);
        }
    }

}
