/*
 * Draws a segmented tab bar: one equal-width TextView per title, with rounded outer corners on the
 * first and last tabs. The selected tab is filled with selectedColor and has white text; every
 * other tab is only outlined, with text in selectedColor. A tap calls setSelectedTabs, then the
 * listener, then optionally switches a ViewPager. seletedIndex remembers the current tab, so
 * changeStatus can restyle only the old tab and the new one.
 */
package com.dratavia.uikit.widget.tabLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class KaiTabLayout extends LinearLayout {

    private List<String> titleList = new ArrayList<>();
    /**
     * Holds the views in tab order, so an index here is a tab position, the same one used in
     * titleList and passed to the listener.
     */
    private List<TextView> viewList = new ArrayList<>();
    /**
     * A value of -1 means no tab is selected yet; changeStatus then skips restyling an old tab.
     */
    private int seletedIndex = -1;
    private int selectedColor;
    OnTabClickListener mOnTabClickListener;
    ViewPager innerViewPager;

    /**
     * This radius is used directly as a pixel value in every RoundRectShape.
     */
    private int radius = 10;

    /**
     * Each drawable instance is shared by all tabs in the same position and state, for example one
     * middleNormalDrawable for every unselected middle tab.
     */
    ShapeDrawable leftSelectedDrawable;
    ShapeDrawable leftNormalDrawable;
    ShapeDrawable rightSelectedDrawable;
    ShapeDrawable rightNormalDrawable;
    ShapeDrawable middleSelectedDrawable;
    ShapeDrawable middleNormalDrawable;

    public KaiTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.KaiTabLayout);
        // The color must be read before initDrawable, because every drawable's paint takes its
        // color from selectedColor.
        selectedColor = t.getColor(R.styleable.KaiTabLayout_backgroundColor,
                getResources().getColor(R.color.color_main_font));
        initDrawable();
        t.recycle();
    }

    public KaiTabLayout(Context context) {
        this(context, null);
    }

    public KaiTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initDrawable() {
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so this shape rounds only the two left corners.
        RoundRectShape rectShape = new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null);
        leftSelectedDrawable = new ShapeDrawable(rectShape);
        leftSelectedDrawable.getPaint().setColor(selectedColor);
        leftSelectedDrawable.getPaint().setAntiAlias(true);
        leftSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        // Selected shapes use FILL_AND_STROKE, so they render solid; the normal shapes below use
        // STROKE and render as a 0.5dp outline.
        leftSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        RoundRectShape rectNormalShape = new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null);
        leftNormalDrawable = new ShapeDrawable(rectNormalShape);
        leftNormalDrawable.getPaint().setColor(selectedColor);
        leftNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        leftNormalDrawable.getPaint().setAntiAlias(true);
        leftNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);


        // This shape rounds only the top-right and bottom-right corners.
        RoundRectShape rigthRectShape = new RoundRectShape(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, null, null);
        rightSelectedDrawable = new ShapeDrawable(rigthRectShape);
        rightSelectedDrawable.getPaint().setColor(selectedColor);
        rightSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        rightSelectedDrawable.getPaint().setAntiAlias(true);
        rightSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        RoundRectShape rightNormalRect = new RoundRectShape(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, null, null);
        rightNormalDrawable = new ShapeDrawable(rightNormalRect);
        rightNormalDrawable.getPaint().setColor(selectedColor);
        rightNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        rightNormalDrawable.getPaint().setAntiAlias(true);
        rightNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);

        // All radii are zero, so middle tabs have square corners.
        RoundRectShape rectShape1 = new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, 0,0}, null, null);
        middleSelectedDrawable = new ShapeDrawable(rectShape1);
        middleSelectedDrawable.getPaint().setColor(selectedColor);
        middleSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        middleSelectedDrawable.getPaint().setAntiAlias(true);
        middleSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        RoundRectShape rectShape2 = new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, 0,0}, null, null);
        middleNormalDrawable = new ShapeDrawable(rectShape2);
        middleNormalDrawable.getPaint().setColor(selectedColor);
        middleNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        middleNormalDrawable.getPaint().setAntiAlias(true);
        middleNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);
    }

    /**
     * A null or empty list adds no tabs. Otherwise, three titles give a left, a middle and a right
     * tab; with one title, the i == 0 branch wins, so that tab gets only left rounding.
     */
    public KaiTabLayout setTitleList(final List<String> titleList) {
        this.titleList = titleList;
        if (titleList != null && titleList.size() > 0) {
            for (int i = 0; i < titleList.size(); i++) {
                // Copied into a final local so each click listener keeps its own tab position.
                final int finalIndex = i;
                TextView textView = new TextView(getContext());
                textView.setText(titleList.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(selectedColor);
                textView.setGravity(Gravity.CENTER);
                if (i == 0) {
                    textView.setBackground(leftNormalDrawable);
                } else if (i == titleList.size() - 1) {
                    textView.setBackground(rightNormalDrawable);
                } else {
                    textView.setBackground(middleNormalDrawable);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedTabs(finalIndex);
                        if (mOnTabClickListener != null) {
                            mOnTabClickListener.onTabClick(finalIndex);
                        }
                        // Switches pages only when the pager's page count equals the tab count.
                        if (innerViewPager!=null && innerViewPager.getAdapter()!=null
                                && innerViewPager.getAdapter().getCount()==titleList.size()){
                            innerViewPager.setCurrentItem(finalIndex);
                        }
                    }
                });
                // A zero width with weight 1 splits the bar's width evenly among the tabs; -1 is
                // MATCH_PARENT for the height.
                LayoutParams layoutParams = new LayoutParams(0, -1);
                layoutParams.weight = 1;
                textView.setLayoutParams(layoutParams);
                viewList.add(textView);
                addView(textView);
            }
        }
        // Highlights the first tab after building. If tab 0 is already the selected one,
        // changeStatus returns without restyling anything.
        setSelectedTabs(0);
        return this;
    }

    public void setSelectedTabs(int i) {
        // Indexes outside the title list are ignored, so seletedIndex always stays a valid
        // position or -1.
        if (i >= 0 && i <= titleList.size() - 1) {
            changeStatus(i, seletedIndex);
            seletedIndex = i;
        }
    }

    private void changeStatus(int current, int old) {
        // Reselecting the current tab does nothing.
        if (current == old) {
            return;
        }
        if (old != -1) {
            TextView oldView = viewList.get(old);
            focusColor(old, oldView, false);
        }
        if (current != -1) {
            TextView currenView = viewList.get(current);
            focusColor(current, currenView, true);
        }
    }

    /**
     * 按选中状态设置标签的背景和文字颜色
     */
    private void focusColor(int index, TextView textView, boolean isSelected) {
        int textColor;
        ShapeDrawable tempDrawable;
        if (isSelected) {
            textColor = Color.parseColor("#FFFFFF");
        } else {
            textColor = selectedColor;
        }
        // The drawable is chosen by position, just as in setTitleList: index 0 is tested first,
        // then the last index, so for three tabs, index 2 gets a right drawable.
        if (index == 0) {
            tempDrawable = isSelected ? leftSelectedDrawable:leftNormalDrawable;
        } else if (index == viewList.size() - 1) {
            tempDrawable = isSelected ? rightSelectedDrawable:rightNormalDrawable;
        } else {
            tempDrawable = isSelected ? middleSelectedDrawable:middleNormalDrawable;
        }
        textView.setBackground(tempDrawable);
        textView.setTextColor(textColor);
    }

    /**
     * Changes later text colors and rebuilds the drawables with the new color.
     */
    public KaiTabLayout setSelectedColor(int color) {
        // initDrawable creates new drawable objects, so tabs already built keep their old
        // backgrounds until focusColor restyles them. Calling this before setTitleList applies the
        // color to every tab.
        this.selectedColor = color;
        initDrawable();
        return this;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        // This overload clears any ViewPager previously linked to the bar.
        this.setOnTabClickListener(listener,null);
    }

    /**
     * 传入ViewPager
     * @param listener
     * @param viewPager
     */
    public void setOnTabClickListener(OnTabClickListener listener,ViewPager viewPager) {
        // Both values replace earlier ones; the pager's adapter and page count are checked only
        // when a tab is tapped.
        this.mOnTabClickListener = listener;
        this.innerViewPager = viewPager;
    }

    /**
     * Receives the index of the tapped tab, after the selection has already moved to it and before
     * any ViewPager page change.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

}
