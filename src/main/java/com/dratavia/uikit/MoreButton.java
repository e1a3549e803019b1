/*
 * Compound row view showing a label followed by a right-hand arrow image, laid out horizontally
 * and centred vertically. The constructor reads the MoreButton styleable attributes, falling back
 * to 12sp, icon_right_arrow and color_main_font. It then adds the TextView and the ImageView as
 * children in that order. setText and setTextSize update both the stored field and the label.
 */
package com.dratavia.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;

public class MoreButton extends LinearLayout {

    public TextView getTxtView() {
        return txtView;
    }

    private TextView txtView;

    private int ImageResId;

    private ImageView imgArrow;

    private int textColor;

    String text;

    public MoreButton(Context context) {
        this(context, null);
    }

    public MoreButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MoreButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MoreButton);
        text = ta.getString(R.styleable.MoreButton_text);
        // The size comes back in pixels, and the 12sp default is converted the same way, e.g. 24
        // px on a screen with a scale factor of 2.
        textSize = ta.getDimensionPixelSize(R.styleable.MoreButton_textSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        ImageResId = ta.getResourceId(R.styleable.MoreButton_rightImage, R.drawable.icon_right_arrow);
        textColor = ta.getColor(R.styleable.MoreButton_textColor, getResources().getColor(R.color.color_main_font));

        txtView = new TextView(context);
        imgArrow = new ImageView(context);
        imgArrow.setImageResource(ImageResId);


        LayoutParams imgLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 6dp gap between label and arrow, converted to pixels for the current density.
        imgLP.leftMargin = DisplayUtil.dip2px(context, 6);
        imgArrow.setLayoutParams(imgLP);


        // An empty or missing text attribute leaves the label unset.
        if (!TextUtils.isEmpty(text)) {
            txtView.setText(text);
        }
        txtView.setTextColor(textColor);

        addView(txtView);
        addView(imgArrow);

        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Recycled only after every attribute is read, since the TypedArray must not be used
        // afterwards.
        ta.recycle();

    }

    int textSize;

    public void setText(String text) {
        this.text = text;
        this.txtView.setText(text);
    }

    /**
     * The value is taken as raw pixels, not sp, so setTextSize(12) gives 12 px.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
