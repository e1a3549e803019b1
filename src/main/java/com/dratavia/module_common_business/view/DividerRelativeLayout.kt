/*
 * Builds a settings-style row entirely in code: a left label, a right value held in an EditText
 * that only accepts input when rightEditable is set, an optional arrow, optional left and right
 * icons, and a bottom divider. Every constructor calls initView, which reads the
 * DividerRelativeLayout styled attributes, creates each child, sets its layout rules and adds it
 * to this layout. After that, enableShow moves the value to sit beside the arrow or in its place,
 * and the setters and click helpers act on the children initView created.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.module_common_business.R

/**
 * 自定义带分割线以及左标题，右侧为名称的RelativeLayout控件
 */

class DividerRelativeLayout : RelativeLayout {
    lateinit var leftText: TextView
    lateinit var rightText: EditText
    lateinit var imageArrow: ImageView
    lateinit var divider: View
    lateinit var rightImage: ImageView
    lateinit var leftImage: ImageView
    /**
     * Replaced in initView by the leftTextMargin attribute, whose default is 13 px, so the value
     * 20 only holds until then.
     */
    var leftMargin = 20


    constructor(context: Context) : super(context) {
        initView(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }

    /**
     * The isInitialized checks skip children initView has not created yet, so a call made before
     * initView finishes does not throw.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        // Setting a listener on a view makes it clickable, so the arrow and the value field also
        // fire this listener, even when rightEditable is false.
        if (this::imageArrow.isInitialized) imageArrow.setOnClickListener(l)
        if (this::rightText.isInitialized) rightText.setOnClickListener(l)
    }


    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Every attribute read must happen before ta.recycle() at the end of this method.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.DividerRelativeLayout)
        val defaultImageWitdh = DisplayUtil.dip2px(context, 15f).toFloat()

        divider = View(context)
        leftText = TextView(context)
        rightText = EditText(context)
        imageArrow = ImageView(context)
        rightImage = ImageView(context)
        leftImage = ImageView(context)

        // These ids let the START_OF rules on the label, value and right image find their anchors.
        leftText.id = R.id.rl_txt_left
        rightText.id = R.id.rl_txt_right
        imageArrow.id = R.id.rl_img_arrow

        // Both the default and the attribute value are used as raw pixels (COMPLEX_UNIT_PX below),
        // so with no attribute the text is 16 px, not 16 sp.
        val leftSize = ta.getDimensionPixelSize(R.styleable.DividerRelativeLayout_leftTextSize, 16)
        val leftBold = ta.getBoolean(R.styleable.DividerRelativeLayout_leftBold, false)
        // The same margin is used for the divider and the label, so the divider starts in line
        // with the label text.
        leftMargin = ta.getDimensionPixelSize(R.styleable.DividerRelativeLayout_leftTextMargin, 13)
        val rightHint = ta.getString(R.styleable.DividerRelativeLayout_rightHintText)

        val lp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 0.8f))
        lp.marginStart = leftMargin
        lp.addRule(ALIGN_PARENT_BOTTOM)

        // With full width, ALIGN_PARENT_START and START_OF the value, the label fills the space
        // from the start edge up to the value.
        val leftLp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        leftLp.addRule(CENTER_VERTICAL)
        leftLp.addRule(ALIGN_PARENT_START)
        leftLp.addRule(START_OF, R.id.rl_txt_right)
        leftLp.marginStart = leftMargin

        val leftTextStr = ta.getString(R.styleable.DividerRelativeLayout_leftText)
        val leftColor = ta.getColor(R.styleable.DividerRelativeLayout_leftTextColor, ContextCompat.getColor(context, R.color.color_main_font))
        val rightImageWidth = ta.getDimension(R.styleable.DividerRelativeLayout_rightImageWidth, defaultImageWitdh)
        // A value of -1 means no image was given, and it is checked before setImageResource is
        // called.
        val rightImageResource = ta.getResourceId(R.styleable.DividerRelativeLayout_rightImageResource, -1)
        val leftImageWidth = ta.getDimension(R.styleable.DividerRelativeLayout_leftImageWidth, defaultImageWitdh)
        val leftImageResource = ta.getResourceId(R.styleable.DividerRelativeLayout_leftImageResource, -1)

        leftText.layoutParams = leftLp
        leftText.text = leftTextStr
        leftText.setTextColor(leftColor)
        if (leftBold) leftText.typeface = Typeface.DEFAULT_BOLD
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftSize.toFloat())


        val rightTextStr = ta.getString(R.styleable.DividerRelativeLayout_rightText)
        val rightColor = ta.getColor(R.styleable.DividerRelativeLayout_rightTextColor, ContextCompat.getColor(context, R.color.color_main_font))
        val rightSize = ta.getDimensionPixelSize(R.styleable.DividerRelativeLayout_rightTextSize, 16)
        val rightEditable = ta.getBoolean(R.styleable.DividerRelativeLayout_rightEditable, false)

        rightText.setText(rightTextStr)
        rightText.minWidth = DisplayUtil.dip2px(context, 50F)
        // When not editable, the field takes no focus or keyboard, so it acts as a plain label.
        rightText.isFocusable = rightEditable
        rightText.isClickable = rightEditable
        rightText.isFocusableInTouchMode = rightEditable

        if (!rightEditable) {
            rightText.isLongClickable = false
        }
        // Removing the background hides the EditText underline so the value looks like text.
        rightText.background = null
        rightText.setTextColor(rightColor)
        rightText.gravity = Gravity.END
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize.toFloat())
        if (rightHint != null) rightText.hint = rightHint

        val arrowLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        arrowLp.addRule(ALIGN_PARENT_END)
        arrowLp.addRule(CENTER_VERTICAL)
        // The arrow is pinned to the end edge with a 20dp margin.
        arrowLp.marginEnd = DisplayUtil.dip2px(context, 20f)



        imageArrow.setImageResource(R.drawable.icon_right_arrow)
        val enableShow = ta.getBoolean(R.styleable.DividerRelativeLayout_enableArrow, false)
        val enableDivider = ta.getBoolean(R.styleable.DividerRelativeLayout_enableDivider, true)
        val rightLp: RelativeLayout.LayoutParams
        // With the arrow, the value sits 12dp before it. Without it, the value is pinned to the
        // end edge with 20dp, the same place the arrow would take.
        if (enableShow) {
            rightLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            rightLp.addRule(START_OF, R.id.rl_img_arrow)
            rightLp.addRule(CENTER_VERTICAL)
            rightLp.marginEnd = DisplayUtil.dip2px(context, 12f)
            imageArrow.visibility = View.VISIBLE
        } else {
            rightLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            rightLp.addRule(ALIGN_PARENT_END)
            rightLp.addRule(CENTER_VERTICAL)
            rightLp.marginEnd = DisplayUtil.dip2px(context, 20f)
            imageArrow.visibility = View.GONE
        }

        imageArrow.layoutParams = arrowLp
        rightText.layoutParams = rightLp

        // A square of rightImageWidth pixels, truncated; for example 15dp on a 3x screen gives
        // 45f, so 45 px. It takes the same rules as the value, so both sit in the same spot.
        val rightImageLp = RelativeLayout.LayoutParams(rightImageWidth.toInt(), rightImageWidth.toInt())
        if (enableShow) {
            rightImageLp.addRule(START_OF, R.id.rl_img_arrow)
            rightImageLp.addRule(CENTER_VERTICAL)
            rightImageLp.marginEnd = DisplayUtil.dip2px(context, 12f)
        } else {
            rightImageLp.addRule(ALIGN_PARENT_END)
            rightImageLp.addRule(CENTER_VERTICAL)
            rightImageLp.marginEnd = DisplayUtil.dip2px(context, 20f)
        }
        if (rightImageResource != -1) rightImage.setImageResource(rightImageResource)
        rightImage.layoutParams = rightImageLp
        // Children are drawn in the order they are added, so the right image is added first and
        // drawn beneath the others.
        this.addView(rightImage)

        if (leftImageResource != -1) leftImage.setImageResource(leftImageResource)
        // With no horizontal rule the left icon sits at the start edge, 20dp in, in the same area
        // as the label.
        val leftImageLp = RelativeLayout.LayoutParams(leftImageWidth.toInt(), leftImageWidth.toInt())
        leftImageLp.addRule(CENTER_VERTICAL)
        leftImageLp.marginStart = DisplayUtil.dip2px(context, 20f)
        leftImage.layoutParams = leftImageLp


        divider.setBackgroundColor(Color.parseColor("#FFEEEEEE"))
        divider.layoutParams = lp

        // When hidden, GONE also removes the divider from layout.
        if (enableDivider) divider.visibility = View.VISIBLE else divider.visibility = View.GONE
        addView(divider)
        addView(leftText)
        addView(rightText)
        addView(imageArrow)
        addView(leftImage)


        // Frees the TypedArray; ta must not be read after this.
        ta.recycle()
    }

    /**
     * 设置左侧字符串
     * @param str 待设置字符串，null时设为-
     */
    fun setLeftText(str: String?) {
        // Only null becomes "-"; an empty string is shown as is, unlike in setRightText.
        if (str == null) leftText.text = "-" else leftText.text = str
    }

    /**
     * Rebuilds only the value's layout params and the arrow's visibility. In both cases the end
     * margin is 12dp. The right image keeps the rules initView gave it.
     */
    fun enableShow(enableShow: Boolean) {


        val rightLp: RelativeLayout.LayoutParams
        if (enableShow) {
            rightLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            rightLp.addRule(START_OF, R.id.rl_img_arrow)
            rightLp.addRule(CENTER_VERTICAL)
            rightLp.marginEnd = DisplayUtil.dip2px(context, 12f)
            imageArrow.visibility = View.VISIBLE
        } else {
            rightLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            rightLp.addRule(ALIGN_PARENT_END)
            rightLp.addRule(CENTER_VERTICAL)
            rightLp.marginEnd = DisplayUtil.dip2px(context, 12f)
            imageArrow.visibility = View.GONE
        }

        rightText.layoutParams = rightLp

    }

    fun setRightText(str: String?) {
        // Both null and "" show "-".
        if (str.isNullOrEmpty()) rightText.setText("-") else rightText.setText(str)
    }

    fun getRightText_2(): String {
        // Returns whatever is shown, including the "-" placeholder that setRightText puts in for
        // null or empty input.
        return rightText.text.toString()
    }

    fun setLeftClick(listener: OnClickListener) {
        // Giving the label a listener also makes it clickable.
        leftText.setOnClickListener(listener)
    }

    /**
     * 设置右边可触发事件
     */
    fun setRightClick(listener: OnClickListener) {
        // Replaces any listener passed on by setOnClickListener, and makes the value clickable
        // even when it is not editable.
        rightText.setOnClickListener(listener)
    }
}
