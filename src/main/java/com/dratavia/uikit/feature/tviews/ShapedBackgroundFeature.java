/*
 * Gives a host view a GradientDrawable background set up from XML attributes: shape, fill color,
 * per-corner radii with a shared fallback radius, and an optionally dashed stroke. constructor
 * reuses the host's existing GradientDrawable or creates a new one, and sets it on the host only
 * when attributes are present. The public setters then change that same drawable. They also keep
 * the stored fields current, so a later change to one stroke value reapplies the others unchanged.
 */
package com.dratavia.uikit.feature.tviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dratavia.uikit.R;

/**
 * 将View的背景设置为圆角背景
 */
public class ShapedBackgroundFeature extends AbsFeature<View> {
    /**
     * Shared radius, used for any corner whose own X or Y radius is not positive.
     */
    private float mRadius = 0.0f;
    private float mTopLeftXRadius = 0.0f;
    private float mTopLeftYRadius = 0.0f;
    private float mTopRightXRadius = 0.0f;
    private float mTopRightYRadius = 0.0f;
    private float mBottomRightXRadius = 0.0f;
    private float mBottomRightYRadius = 0.0f;
    private float mBottomLeftXRadius = 0.0f;
    private float mBottomLeftYRadius = 0.0f;
    private float mStrokeDashWidth = 0.0f;
    private float mStrokeDashGap = 0.0f;
    private int mStrokeWidth = 0;
    private int mStrokeColor = Color.TRANSPARENT;
    private int mBackgroundColor = Color.TRANSPARENT;
    /**
     * Holds a GradientDrawable shape constant; values other than RECTANGLE, OVAL and LINE are
     * drawn as RECTANGLE.
     */
    private int mShape = GradientDrawable.RECTANGLE;
    private GradientDrawable mBackground;

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr) {
        // mHost must already be set by setHost, otherwise this call throws a NullPointerException.
        Drawable background = mHost.getBackground();
        // Reuse keeps any properties of the existing drawable that this code does not overwrite;
        // other drawable types are replaced by a new GradientDrawable.
        if (background != null && background instanceof GradientDrawable) {
            mBackground = (GradientDrawable)background;
        } else {
            mBackground = new GradientDrawable();
        }

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapedBackgroundFeature);
            if (array != null) {
                mShape = array.getInteger(R.styleable.ShapedBackgroundFeature_shaped_bgShape, GradientDrawable.RECTANGLE);
                // Unsupported values fall back to a rectangle, e.g. GradientDrawable.RING (3)
                // reaches the default branch.
                switch (mShape) {
                    case GradientDrawable.RECTANGLE:mBackground.setShape(GradientDrawable.RECTANGLE);break;
                    case GradientDrawable.OVAL:mBackground.setShape(GradientDrawable.OVAL);break;
                    case GradientDrawable.LINE:mBackground.setShape(GradientDrawable.LINE);break;
                    default:mBackground.setShape(GradientDrawable.RECTANGLE);break;
                }

                mBackgroundColor = array.getColor(R.styleable.ShapedBackgroundFeature_shaped_backgroundColor, Color.TRANSPARENT);
                mBackground.setColor(mBackgroundColor);

                mRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_radius, 0.0f);

                // -1 marks an unset attribute, and any value not above zero falls back to mRadius.
                // Example: with radius 10px and topLeftRadiusX 4px, the X radius is 4 and the
                // unset Y radius becomes 10; an explicit 0 also becomes 10.
                mTopLeftXRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topLeftRadiusX, -1.0f);
                mTopLeftXRadius = mTopLeftXRadius > 0.0f ? mTopLeftXRadius : mRadius;
                mTopLeftYRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topLeftRadiusY, -1.0f);
                mTopLeftYRadius = mTopLeftYRadius > 0.0f ? mTopLeftYRadius : mRadius;

                mTopRightXRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topRightRadiusX, -1.0f);
                mTopRightXRadius = mTopRightXRadius > 0.0f ? mTopRightXRadius : mRadius;
                mTopRightYRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topRightRadiusY, -1.0f);
                mTopRightYRadius = mTopRightYRadius > 0.0f ? mTopRightYRadius : mRadius;

                mBottomRightXRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomRightRadiusX, -1.0f);
                mBottomRightXRadius = mBottomRightXRadius > 0.0f ? mBottomRightXRadius : mRadius;
                mBottomRightYRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomRightRadiusY, -1.0f);
                mBottomRightYRadius = mBottomRightYRadius > 0.0f ? mBottomRightYRadius : mRadius;

                mBottomLeftXRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomLeftRadiusX, -1.0f);
                mBottomLeftXRadius = mBottomLeftXRadius > 0.0f ? mBottomLeftXRadius : mRadius;
                mBottomLeftYRadius = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomLeftRadiusY, -1.0f);
                mBottomLeftYRadius = mBottomLeftYRadius > 0.0f ? mBottomLeftYRadius : mRadius;

                // setCornerRadii expects X/Y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, matching the fields above.
                mBackground.setCornerRadii(new float[]{mTopLeftXRadius, mTopLeftYRadius,
                        mTopRightXRadius, mTopRightYRadius,
                        mBottomRightXRadius, mBottomRightYRadius,
                        mBottomLeftXRadius, mBottomLeftYRadius});

                // A dash width of 0 gives a solid line, and a stroke width of 0 draws no border;
                // the default stroke color 0 is transparent.
                mStrokeDashWidth = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_strokeDashWidth, 0.0f);
                mStrokeDashGap = array.getDimension(R.styleable.ShapedBackgroundFeature_shaped_strokeDashGap, 0.0f);
                // Stroke width is rounded to whole pixels, while dash length and gap stay as float
                // dimensions.
                mStrokeWidth = array.getDimensionPixelSize(R.styleable.ShapedBackgroundFeature_shaped_strokeWidth, 0);
                mStrokeColor = array.getColor(R.styleable.ShapedBackgroundFeature_shaped_strokeColor, 0);
                setStroke(mStrokeColor, mStrokeWidth);

                // View.setBackground exists from API 16; older releases need the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= 16) {
                    mHost.setBackground(mBackground);
                } else {
                    mHost.setBackgroundDrawable(mBackground);
                }

                // Recycled only after every attribute has been read; no values are taken from the
                // array after this point.
                array.recycle();
            }
        }
    }

    /**
     * Like all setters here, this needs constructor to have run first, since mBackground is
     * created there.
     */
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        mBackground.setColor(mBackgroundColor);
    }

    /**
     * Applies one radius to all corners on the drawable, but the per-corner fields keep their
     * earlier values.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        mBackground.setCornerRadius(mRadius);
    }

    /**
     * Arrays shorter than eight entries are ignored without any change; longer ones are passed
     * whole to setCornerRadii.
     */
    public void setRadius(float[] radius) {
        if (radius.length >= 8) {
            mTopLeftXRadius = radius[0];
            mTopLeftYRadius = radius[1];
            mTopRightXRadius = radius[2];
            mTopRightYRadius = radius[3];
            mBottomRightXRadius = radius[4];
            mBottomRightYRadius = radius[5];
            mBottomLeftXRadius = radius[6];
            mBottomLeftYRadius = radius[7];
            mBackground.setCornerRadii(radius);
        }
    }

    /**
     * Reads the current dash fields, so dash settings changed earlier stay in effect when color or
     * width changes.
     */
    private void setStroke(int color, int width) {
        mBackground.setStroke(width, color, mStrokeDashWidth, mStrokeDashGap);
    }

    public void setstrokeColor(int color) {
        mStrokeColor = color;
        setStroke(mStrokeColor, mStrokeWidth);
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        setStroke(mStrokeColor, mStrokeWidth);
    }

    /**
     * The first argument is the dash length and the second the gap between dashes; both apply
     * together with the stored stroke color and width.
     */
    public void setStrokeDash(float width, float dash) {
        mStrokeDashWidth = width;
        mStrokeDashGap = dash;
        setStroke(mStrokeColor, mStrokeWidth);
    }
}
