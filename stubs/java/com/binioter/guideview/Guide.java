// Stand-in for GuideView 1.0 (com.binioter.guideview), not served here: the members this app calls.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A dark mask over the activity with a hole on the target and the components around it; a tap dismisses it. */
public class Guide {

    private final GuideBuilder mConfig;
    private MaskView mMask;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    public void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        if (mConfig.mTargetView != null) {
            int[] at = new int[2];
            int[] origin = new int[2];
            mConfig.mTargetView.getLocationInWindow(at);
            decor.getLocationInWindow(origin);
            target.set(at[0] - origin[0], at[1] - origin[1],
                    at[0] - origin[0] + mConfig.mTargetView.getWidth(), at[1] - origin[1] + mConfig.mTargetView.getHeight());
            target.inset(-mConfig.mPadding, -mConfig.mPadding);
        }
        mMask = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mConfig.mComponents) {
            View view = component.getView(inflater);
            mMask.mComponents.add(component);
            mMask.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mMask.setOnClickListener(v -> dismiss());
        decor.addView(mMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.mListener != null) {
            mConfig.mListener.onShown();
        }
    }

    private void dismiss() {
        if (mMask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mMask.getParent();
        if (parent != null) {
            parent.removeView(mMask);
        }
        mMask = null;
        if (mConfig.mListener != null) {
            mConfig.mListener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        final List<Component> mComponents = new ArrayList<>();
        private final Rect mTarget;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        MaskView(Context context, Rect target) {
            super(context);
            mTarget = target;
            mPaint.setColor(Color.argb(mConfig.mAlpha, 0, 0, 0));
            mPath.setFillType(Path.FillType.EVEN_ODD);
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = mComponents.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                int anchor = c.getAnchor();
                if (anchor == 1 || anchor == 3) {
                    x = anchor == 1 ? mTarget.left - w : mTarget.right;
                    y = along(c.getFitPosition(), mTarget.top, mTarget.bottom, h);
                } else if (anchor == 2 || anchor == 4) {
                    y = anchor == 2 ? mTarget.top - h : mTarget.bottom;
                    x = along(c.getFitPosition(), mTarget.left, mTarget.right, w);
                } else {
                    x = mTarget.left;
                    y = mTarget.top;
                }
                x += (int) (c.getXOffset() * density);
                y += (int) (c.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        private int along(int fit, int start, int end, int size) {
            if (fit == 32) {
                return start;
            }
            if (fit == 48) {
                return end - size;
            }
            return (start + end - size) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mConfig.mGraphStyle == 1) {
                mPath.addCircle(mTarget.exactCenterX(), mTarget.exactCenterY(), Math.max(mTarget.width(), mTarget.height()) / 2f, Path.Direction.CW);
            } else {
                mPath.addRect(mTarget.left, mTarget.top, mTarget.right, mTarget.bottom, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
