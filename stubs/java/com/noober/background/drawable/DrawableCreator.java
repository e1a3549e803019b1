// Stand-in for BackgroundLibrary 1.6 (com.noober.background), not served here: the members this app calls.
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    /** Builds a rectangle GradientDrawable: fill, stroke, corners (px) and size (px). */
    public static class Builder {
        private float mRadius;
        private float[] mRadii;
        private Integer mSolidColor;
        private int mStrokeColor;
        private float mStrokeWidth;
        private float mSizeWidth = -1;
        private float mSizeHeight = -1;

        public Builder setCornersRadius(float radius) {
            mRadius = radius;
            mRadii = null;
            return this;
        }

        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            mRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        public Builder setStrokeColor(int color) {
            mStrokeColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            mStrokeWidth = width;
            return this;
        }

        public Builder setSizeWidth(float width) {
            mSizeWidth = width;
            return this;
        }

        public Builder setSizeHeight(float height) {
            mSizeHeight = height;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (mRadii != null) {
                drawable.setCornerRadii(mRadii);
            } else {
                drawable.setCornerRadius(mRadius);
            }
            if (mSolidColor != null) {
                drawable.setColor(mSolidColor);
            }
            if (mStrokeWidth > 0) {
                drawable.setStroke((int) mStrokeWidth, mStrokeColor);
            }
            if (mSizeWidth >= 0 || mSizeHeight >= 0) {
                drawable.setSize((int) mSizeWidth, (int) mSizeHeight);
            }
            return drawable;
        }
    }
}
