/*
 * Builds one settings-style row from an inflated layout holding a left icon, left text, right text
 * and a divider line. The constructor inflates the layout, reads the XML attributes into fields,
 * then initView looks up the child views and shows or hides each one from those fields. That order
 * matters: initView needs both the inflated children and the values set by initAttrs. After
 * construction, only the right text can be changed, through setRightStr.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.uikit.R;

/**
 * 业主自定义的Item view
 */

public class PersonalCenterItemView extends FrameLayout {

    private ImageView leftImageView;
    private TextView leftTxt ,rightTxt;
    private Drawable leftImageDrawable;
    private boolean hasLeftImage;
    private boolean hasLine;
    private View line;
    private String leftStr;
    private String rightStr;

    public PersonalCenterItemView(Context context) {
        this(context, null);
    }

    public PersonalCenterItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Inflating with this as the root attaches the layout's views directly to this FrameLayout, so
     * findViewById in initView can locate them.
     */
    public PersonalCenterItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflate(context, R.layout.custome_view_person_center_item, this);
        initAttrs(context, attributeSet);
        initView();
    }

    private void initView() {
        leftImageView = (ImageView) findViewById(R.id.person_item_image);
        leftTxt = (TextView) findViewById(R.id.person_item_left_txt);
        rightTxt = (TextView) findViewById(R.id.person_item_right_txt);
        line = findViewById(R.id.person_item_line);
        // The icon shows only when a left_image drawable is supplied and has_left_image is true; a
        // missing drawable hides it even when the flag is true.
        if (leftImageDrawable!=null){
            if (hasLeftImage){
                leftImageView.setVisibility(View.VISIBLE);
                leftImageView.setImageDrawable(leftImageDrawable);
            }else {
                leftImageView.setVisibility(View.GONE);
            }
        }else {
            leftImageView.setVisibility(View.GONE);
        }
        // A string attribute that is absent from XML reads as null, which hides that TextView
        // instead of leaving it empty.
        if (leftStr!=null){
            leftTxt.setText(leftStr);
            leftTxt.setVisibility(View.VISIBLE);
        }else {
            leftTxt.setVisibility(View.GONE);
        }
        if (rightStr!=null){
            rightTxt.setText(rightStr);
            rightTxt.setVisibility(View.VISIBLE);
        }else {
            rightTxt.setVisibility(View.GONE);
        }

        if (hasLine){
            line.setVisibility(View.VISIBLE);
        }else {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Null hides the right text; an empty string still shows the view, just with no text.
     */
    public void setRightStr(String rightStr) {
        if (rightStr!=null){
            rightTxt.setText(rightStr);
            rightTxt.setVisibility(View.VISIBLE);
        }else {
            rightTxt.setVisibility(View.GONE);
        }
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PersonalCenterItemView);
        leftImageDrawable = typedArray.getDrawable(R.styleable.PersonalCenterItemView_left_image);
        leftStr = typedArray.getString(R.styleable.PersonalCenterItemView_left_txt);
        rightStr = typedArray.getString(R.styleable.PersonalCenterItemView_right_txt);
        // Both flags default to true, so the icon rule depends only on the drawable, and the
        // divider shows unless line is set to false.
        hasLeftImage = typedArray.getBoolean(R.styleable.PersonalCenterItemView_has_left_image, true);
        hasLine = typedArray.getBoolean(R.styleable.PersonalCenterItemView_line, true);
        typedArray.recycle();
    }
}
