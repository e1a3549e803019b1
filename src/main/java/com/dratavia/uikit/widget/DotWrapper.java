/*
 * Wraps a child view in a FrameLayout and overlays a small dot image at its top end corner. The
 * dot is built hidden in initView and attached later: either by setChildView, or automatically on
 * the first size change once any child exists, which covers children declared in XML. displayDot
 * only toggles the dot's visibility, so the dot must already be attached for it to appear.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.uikit.R;

/**
 * 包装有小红点的控件
 */

public class DotWrapper extends FrameLayout {

    private View childView;
    private ImageView dotView;

    public DotWrapper(Context context) {
        this(context, null);
    }

    public DotWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        autoAddMSg();
        LogUtil.d(DotWrapper.class.getSimpleName(),"Child count is :"+getChildCount());
    }

    private void initView(Context context) {
        dotView = new ImageView(context);
        // The 20 by 20 size is in raw pixels, while the 2dp right margin is converted to pixels;
        // END gravity alone places the dot in the top end corner.
        LayoutParams lp = new LayoutParams(20,20);
        lp.gravity = Gravity.END;
        lp.rightMargin = DisplayUtil.dip2px(context,2);
        dotView.setLayoutParams(lp);
        dotView.setImageResource(R.drawable.dot_red);
        dotView.setVisibility(View.GONE);
    }

    /**
     * The parent check keeps repeated size changes from adding the dot twice; because it is added
     * after the existing children, it draws above them.
     */
    private void autoAddMSg(){
        if (getChildCount()>0 && dotView.getParent()==null){
            addView(dotView);
        }
    }

    public void setChildView(View view) {
        this.childView = view;
        if (childView!=null){
            addView(childView);
            // Adding the dot after the child keeps it on top; a dot already added is moved there.
            removeView(dotView);
            addView(dotView);
        }
    }

    /**
     * Visibility is the only thing changed here; it has no visible effect until the dot has been
     * attached by setChildView or autoAddMSg.
     */
    public void displayDot(boolean isDisplay){
        if (isDisplay){
            dotView.setVisibility(View.VISIBLE);
        }else {
            dotView.setVisibility(View.GONE);
        }
    }
}
