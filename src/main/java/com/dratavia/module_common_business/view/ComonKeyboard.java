/*
 * Builds an on-screen plate-number keyboard in code from two panels: one of 34 region-abbreviation
 * keys and one of digits and Latin letters, each with a finish key and a delete key. Keys are
 * plain Buttons whose view ids also serve as the lookup value in onClick, which writes the
 * matching text into the current TextView. The host supplies the target fields through the
 * init/set methods and switches panels with hideProvince and hideAbc; both panels start hidden.
 * Delete walks back over eight linked fields using the shared index i, so the eight fields and
 * that index must be set before it can act.
 */
package com.dratavia.module_common_business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavia.module_common_business.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener for every key, so all input handling runs through the id switch
 * in onClick.
 */
public class ComonKeyboard extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    // 动态布局控件相关参数
    private float ButtonTextSize = 17;// 按钮字体大小
    /**
     * Region keys in the same order as province; slot k holds the button with id k + 1.
     */
    private ArrayList<Button> listButton = new ArrayList<>();// 按钮数组
    /**
     * Digit and letter keys; slot k holds the button with id k + 37 (34 region ids, then 2 special
     * ids, plus 1).
     */
    private ArrayList<Button> abcButton = new ArrayList<>();

    /**
     * Labels for abcButton in key order: ten digits, then letter rows of 10, 9 and 7 keys.
     */
    private ArrayList<String> abc = new ArrayList<>();// 英文和数字
    /**
     * Labels for listButton; its 34 entries fix both the ids 1..34 and the row breaks in
     * layoutButton.
     */
    private ArrayList<String> province = new ArrayList<>();// 省份缩写

    // 上面预览控件的参数
    public TextView input1, input2, input3, input4, input5, input6, input7, input8, input;
    // 省份布局和英文数字布局
    public RelativeLayout provinceLayout, abcLayout;
    // 当前输入框的序号
    private int i = 0;

    // 屏幕参数
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Side of every square key, one eleventh of the screen width; e.g. 1080 px gives 98 px, and
     * with 5 px left and right margins a ten-key row takes 10 × 108 = 1080 px.
     */
    private int mGernelButtonWidth;

    /**
     * Each constructor stores the context before init, because init needs it for the window
     * service and for every child view.
     */
    public ComonKeyboard(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ComonKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ComonKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public ComonKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    // 上面预览控件
    public ComonKeyboard(Context context, TextView input) {
        super(context);
        mContext = context;
        // Sets the first target field before init; input1..input8 stay null until
        // setAllInputChanel is called.
        this.input = input;
        init();
    }

    /**
     * Both panels are filled before they are attached, and both start GONE, so nothing shows until
     * hideProvince or hideAbc is called.
     */
    private void init() {
        //获得屏幕参数：主要是宽度和高度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are read once here, so the key size is fixed when the view is built.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        //设置键盘按钮大小为屏幕宽度的1/11
        mGernelButtonWidth = mScreenWidth / 11;
        provinceLayout = new RelativeLayout(mContext);
        abcLayout = new RelativeLayout(mContext);
        provinceLayout.setVisibility(View.GONE);
        abcLayout.setVisibility(View.GONE);
        initProvinceLayout();
        initabcLayout();

        LayoutParams relLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relLayoutParams.setMargins(0,0 , 0, 20);
        // The two panels are added with no rule between them, so they occupy the same top-left
        // spot; hideProvince and hideAbc each make exactly one of them visible.
        addView(provinceLayout,relLayoutParams);
        addView(abcLayout);
    }

    /**
     * 初始化省份布局
     */
    private void initProvinceLayout() {
        // The labels must exist before the loop, since makeButton reads province by index and the
        // loop bound is its size.
        initProvince();
        // 为每个省份动态绘制按钮，并设置属性
        for (int i = 1; i <= province.size(); i++) {
            // Ids start at 1 because RelativeLayout rules need a non-zero view id for each anchor;
            // the same number selects the case in onClick.
            makeButton(i);
        }
        // layoutSpecialButton anchors on listButton.get(21), so it runs only after the keys have
        // been created.
        layoutButton();
        // 添加确定和删除按钮
        layoutSpecialButton();
    }

    /**
     * 初始化英文和数字布局
     */
    private void initabcLayout() {
        initAbc();
        // 为每个英文和数字动态绘制按钮，并设置属性
        for (int i = 1; i <= abc.size(); i++) {
            // makeAbc reads province.size() to compute its ids, so initProvinceLayout must run
            // first, as init does.
            makeAbc(i);
        }
        layoutAbcButton();
    }

    // 建立按钮简单的属性
    private void makeButton(int id) {
        // id is 1-based, so the label and the list slot are both at id − 1.
        String text = province.get(id - 1);
        Button button = new Button(mContext);
        button.setText(text);
        button.setId(id);
        button.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(ButtonTextSize);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(this);
        // add at id − 1 works only because ids arrive in ascending order from 1; a gap would make
        // ArrayList throw IndexOutOfBoundsException.
        listButton.add(id - 1, button);
    }

    private void makeAbc(int id) {
        String text = abc.get(id - 1);
        Button button = new Button(mContext);
        button.setText(text);
        // Worked example: the first key (id 1) gets 34 + 1 + 2 = 37 and the last (id 36) gets 72,
        // leaving 35 and 36 for the region panel's finish and delete keys.
        button.setId(province.size() + id + 2);
        button.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(ButtonTextSize);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(this);
        abcButton.add(id - 1, button);
    }

    // 添加按钮布局属性
    private void layoutButton() {
        // Places 34 keys in rows of 10, 10, 8 and 6: indices 0–9 chain to the right, 10–19 sit
        // below key 0, 20–27 sit below key 11 and start right of key 10 (one key in), and 28–33
        // sit below key 21 and start right of key 20 (two keys in). Key 0 has no rule and anchors
        // the top-left corner.
        for (int i = 0; i < listButton.size(); i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mGernelButtonWidth, mGernelButtonWidth);
            if (i > 0 && i < 10) {
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(i - 1).getId());
            }
            if (i == 10) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(0).getId());
            }
            if (i > 10 && i < 20) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(0).getId());
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(i - 1).getId());
            }
            if (i == 20) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(11).getId());
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(10).getId());
            }
            if (i > 20 && i < 28) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(11).getId());
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(i - 1).getId());
            }
            // The two-key inset on this row leaves room at its left for the finish key that
            // layoutSpecialButton places below key 21.
            if (i == 28) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(21).getId());
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(20).getId());
            }
            if (i > 28 && i < 34) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, listButton.get(21).getId());
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, listButton.get(i - 1).getId());
            }
            // The 20 px top margin separates the rows; every key gets the same margins, including
            // key 0.
            lp.setMargins(5, 20, 5, 10);
            provinceLayout.addView(listButton.get(i), lp);

        }

    }

    // 动态绘制按钮
    @SuppressLint("ResourceType")
    private void layoutAbcButton() {
        // Indices 0–19 are placed straight into abcLayout, like the region rows. Indices 20–28 and
        // 29–35 go into two nested RelativeLayouts so that these shorter rows can be centred.
        for (int i = 0; i < abcButton.size(); i++) {
            System.out.println("----->" + abcButton.size());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mGernelButtonWidth, mGernelButtonWidth);
            if (i > 0 && i < 10) {
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, abcButton.get(i - 1).getId());
            }
            if (i == 10) {

                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, abcButton.get(0).getId());
            }
            if (i > 10 && i < 20) {
                // 下方拼合
                lp.addRule(RelativeLayout.BELOW, abcButton.get(0).getId());
                // 右方拼合
                lp.addRule(RelativeLayout.RIGHT_OF, abcButton.get(i - 1).getId());
            }
            // 换行
            if (i == 20) {
                // The nested row gets the fixed id 100 so the finish key, the delete key and the
                // last row can be placed BELOW it.
                RelativeLayout rl = new RelativeLayout(mContext);
                rl.setId(100);
                rl.setGravity(Gravity.CENTER);
                // 绘制第三行
                for (int j = 0; j < 9; j++) {
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mGernelButtonWidth,
                            mGernelButtonWidth);
                    if (j > 0 && j < 9) {
                        // 右方拼合
                        lp1.addRule(RelativeLayout.RIGHT_OF, abcButton.get(i + j - 1).getId());
                    }
                    lp1.setMargins(5, 20, 5, 10);
                    rl.addView(abcButton.get(i + j), lp1);

                }
                RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Anchoring below key 11 puts this row under the second row.
                lpl.addRule(RelativeLayout.BELOW, abcButton.get(11).getId());
                // Next, i is set to 28 so that the loop's i++ lands on 29 and skips the nine keys
                // already placed.
                abcLayout.addView(rl, lpl);
				 // 换行操作完成，i的值跟着行的值改变即可。
				i = 28;
            } else {
                // Reached with i == 29 just after the third row. It builds the finish key (id 73),
                // the delete key (id 74) and the last row, then returns, so indices 30–35 never
                // reach the generic branch below.
                if (i == 29) {
                    Button province = new Button(mContext);
                    province.setText("\u786e\u5b9a");
                    province.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
                    province.setId(73);
                    province.setGravity(Gravity.CENTER);
                    province.setTextSize(ButtonTextSize);
                    province.setPadding(0, 0, 0, 0);
                    province.setOnClickListener(this);
                    RelativeLayout.LayoutParams lpspecial = new RelativeLayout.LayoutParams(
                            (int) (mGernelButtonWidth * 1.5F), mGernelButtonWidth);
                    lpspecial.addRule(RelativeLayout.BELOW, 100);

                    lpspecial.setMargins(5, 20, 5, 20);
                    abcLayout.addView(province, lpspecial);
                    Button cancel = new Button(mContext);
                    cancel.setText("\u5220\u9664");
                    cancel.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
                    cancel.setId(74);
                    cancel.setGravity(Gravity.CENTER);
                    cancel.setTextSize(ButtonTextSize);
                    cancel.setPadding(0, 0, 0, 0);
                    cancel.setOnClickListener(this);
                    RelativeLayout.LayoutParams lp1hh = new RelativeLayout.LayoutParams(
                            (int) (mGernelButtonWidth * 1.5F), mGernelButtonWidth);
                    lp1hh.addRule(RelativeLayout.BELOW, 100);
                    // Delete sits at the right edge and finish at the left, since finish has no
                    // horizontal rule; both are under row 100.
                    lp1hh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp1hh.setMargins(5, 20, 5, 20);
                    abcLayout.addView(cancel, lp1hh);
                    RelativeLayout rl = new RelativeLayout(mContext);
                    rl.setGravity(Gravity.CENTER);
                    // 绘制第四行
                    for (int j = 0; j < 7; j++) {
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mGernelButtonWidth,
                                mGernelButtonWidth);
                        if (j > 0 && j < 9) {
                            // 右方拼合
                            lp1.addRule(RelativeLayout.RIGHT_OF, abcButton.get(i + j - 1).getId());
                        }
                        lp1.setMargins(5, 0, 5, 10);
                        rl.addView(abcButton.get(i + j), lp1);

                    }
                    RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT);

                    lpl.addRule(RelativeLayout.BELOW, 100);
                    // The row spans the gap between the finish key (73) and the delete key (74)
                    // and centres its keys there.
                    lpl.addRule(RelativeLayout.RIGHT_OF, 73);
                    lpl.addRule(RelativeLayout.LEFT_OF, 74);
                    lpl.setMargins(5, 20, 5, 20);
                    abcLayout.addView(rl, lpl);
                    // Returning ends the loop; without it, i would go on to 30 and re-add keys
                    // that already have a parent, which makes addView throw IllegalStateException.
                    return;
                }
                lp.setMargins(5, 20, 5, 10);
                // Only indices 0–19 get here; their params were built at the top of this pass.
                abcLayout.addView(abcButton.get(i), lp);
            }
        }

    }

    // 初始化省份简称
    private void initProvince() {
        // Slot order must match the listButton ids (slot + 1) and the case labels in onClick,
        // which repeat these literals rather than reading them back.
        province.add(0, "\u82cf");
        province.add(1, "\u6caa");
        province.add(2, "\u6d59");
        province.add(3, "\u9c81");
        province.add(4, "\u4eac");
        province.add(5, "\u7ca4");
        province.add(6, "\u6e58");
        province.add(7, "\u9102");
        province.add(8, "\u8c6b");
        province.add(9, "\u9ed1");
        province.add(10, "\u8fbd");
        province.add(11, "\u5180");
        province.add(12, "\u664b");
        province.add(13, "\u5409");
        province.add(14, "\u6842");
        province.add(15, "\u9655");
        province.add(16, "\u5b81");
        province.add(17, "\u6d25");
        province.add(18, "\u8499");
        province.add(19, "\u95fd");
        province.add(20, "\u5ddd");
        province.add(21, "\u8d35");
        province.add(22, "\u4e91");
        province.add(23, "\u85cf");
        province.add(24, "\u7518");
        province.add(25, "\u9752");
        province.add(26, "\u743c");
        province.add(27, "\u53f0");
        province.add(28, "\u65b0");
        province.add(29, "\u6e2f");
        province.add(30, "\u6fb3");
        province.add(31, "\u6e1d");
        province.add(32, "\u7696");
        province.add(33, "\u8d63");
    }

    // 初始化英文和数字
    private void initAbc() {
        // This order fixes ids 37..72 and the rows: 10 digits, then 10, 9 and 7 letters.
        abc.add(0, "1");
        abc.add(1, "2");
        abc.add(2, "3");
        abc.add(3, "4");
        abc.add(4, "5");
        abc.add(5, "6");
        abc.add(6, "7");
        abc.add(7, "8");
        abc.add(8, "9");
        abc.add(9, "0");
        abc.add(10, "Q");
        abc.add(11, "W");
        abc.add(12, "E");
        abc.add(13, "R");
        abc.add(14, "T");
        abc.add(15, "Y");
        abc.add(16, "U");
        abc.add(17, "I");
        abc.add(18, "O");
        abc.add(19, "P");
        abc.add(20, "A");
        abc.add(21, "S");
        abc.add(22, "D");
        abc.add(23, "F");
        abc.add(24, "G");
        abc.add(25, "H");
        abc.add(26, "J");
        abc.add(27, "K");
        abc.add(28, "L");
        abc.add(29, "Z");
        abc.add(30, "X");
        abc.add(31, "C");
        abc.add(32, "V");
        abc.add(33, "B");
        abc.add(34, "N");
        abc.add(35, "M");

    }

    // 添加其他字符按钮
    @SuppressLint("ResourceType")
    private void layoutSpecialButton() {
        // 完成
        Button abc = new Button(mContext);
        abc.setText("\u786e\u5b9a");
        // Id 35 comes right after the 34 region keys; onClick hides the whole keyboard for it.
        abc.setId(35);
        abc.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
        abc.setGravity(Gravity.CENTER);
        abc.setTextSize(ButtonTextSize);
        abc.setPadding(0, 0, 0, 0);
        abc.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (mGernelButtonWidth * 1.5F),
                mGernelButtonWidth);
        // Below key 21, so on the fourth region row, and at the left edge because no horizontal
        // rule is given.
        lp.addRule(RelativeLayout.BELOW, listButton.get(21).getId());
        lp.setMargins(5, 20, 5, 10);
        provinceLayout.addView(abc, lp);
        // 右侧删除
        Button cancel = new Button(mContext);
        cancel.setText("\u5220\u9664");
        cancel.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
        // Id 36 makes onClick call cancel().
        cancel.setId(36);

        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(ButtonTextSize);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setOnClickListener(this);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) (mGernelButtonWidth * 1.5F),
                mGernelButtonWidth);
        lp1.addRule(RelativeLayout.BELOW, listButton.get(21).getId());

        // For ALIGN_PARENT_RIGHT only a non-zero subject matters, so key 21's id here just turns
        // the rule on.
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, listButton.get(21).getId());
        lp1.setMargins(5, 20, 5, 10);
        provinceLayout.addView(cancel, lp1);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: 1–34 region keys, 35 and 73 finish, 36 and 74 delete, 37–72
        // digits and letters. The literals repeat the list contents, so reordering province or abc
        // without updating these cases would type the wrong text.
        switch (v.getId()) {
            case 1:
                append("\u82cf");
                break;
            case 2:
                append("\u6caa");
                break;
            case 3:
                append("\u6d59");
                break;
            case 4:
                append("\u9c81");
                break;
            case 5:
                append("\u4eac");
                break;
            case 6:
                append("\u7ca4");
                break;
            case 7:
                append("\u6e58");
                break;
            case 8:
                append("\u9102");
                break;
            case 9:
                append("\u8c6b");
                break;
            case 10:
                append("\u9ed1");
                break;
            case 11:
                append("\u8fbd");
                break;
            case 12:
                append("\u5180");
                break;
            case 13:
                append("\u664b");
                break;
            case 14:
                append("\u5409");
                break;
            case 15:
                append("\u6842");
                break;
            case 16:
                append("\u9655");
                break;
            case 17:
                append("\u5b81");
                break;
            case 18:
                append("\u6d25");
                break;
            case 19:
                append("\u8499");
                break;
            case 20:
                append("\u95fd");
                break;
            case 21:
                append("\u5ddd");
                break;
            case 22:
                append("\u8d35");
                break;
            case 23:
                append("\u4e91");
                break;
            case 24:
                append("\u85cf");
                break;
            case 25:
                append("\u7518");
                break;
            case 26:
                append("\u9752");
                break;
            case 27:
                append("\u743c");
                break;
            case 28:
                append("\u53f0");
                break;
            case 29:
                append("\u65b0");
                break;
            case 30:
                append("\u6e2f");
                break;
            case 31:
                append("\u6fb3");
                break;
            case 32:
                append("\u6e1d");
                break;
            case 33:
                append("\u7696");
                break;
            case 34:
                append("\u8d63");
                break;
            case 35:
                // Finish hides only this view; each panel keeps its own visibility, so showing the
                // keyboard again brings back the last panel.
                this.setVisibility(View.GONE);
                break;
            case 36:// 右侧删除
                cancel();
                break;
            case 37:
                append("1");
                break;
            case 38:
                append("2");
                break;
            case 39:
                append("3");
                break;
            case 40:
                append("4");
                break;
            case 41:
                append("5");
                break;
            case 42:
                append("6");
                break;
            case 43:
                append("7");
                break;
            case 44:
                append("8");
                break;
            case 45:
                append("9");
                break;
            case 46:
                append("0");
                break;
            case 47:
                append("Q");
                break;
            case 48:
                append("W");
                break;
            case 49:
                append("E");
                break;
            case 50:
                append("R");
                break;
            case 51:
                append("T");
                break;
            case 52:
                append("Y");
                break;
            case 53:
                append("U");
                break;
            case 54:
                append("I");
                break;
            case 55:
                append("O");
                break;
            case 56:
                append("P");
                break;
            case 57:
                append("A");
                break;
            case 58:
                append("S");
                break;
            case 59:
                append("D");
                break;
            case 60:
                append("F");
                break;
            case 61:
                append("G");
                break;
            case 62:
                append("H");
                break;
            case 63:
                append("J");
                break;
            case 64:
                append("K");
                break;
            case 65:
                append("L");
                break;
            case 66:
                append("Z");
                break;
            case 67:
                append("X");
                break;
            case 68:
                append("C");
                break;
            case 69:
                append("V");
                break;
            case 70:
                append("B");
                break;
            case 71:
                append("N");
                break;
            case 72:
                append("M");
                break;
            case 73:// 完成
                this.setVisibility(View.GONE);
                break;
            case 74:// 右侧删除
                cancel();
                break;
            // Any other id does nothing.
            default:
                break;
        }

    }

    // 隐藏省份布局
    public void hideProvince() {
        // Shows the digit/letter panel in place of the region panel.
        provinceLayout.setVisibility(View.GONE);
        abcLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏英文和数字布局
    public void hideAbc() {
        provinceLayout.setVisibility(View.VISIBLE);
        abcLayout.setVisibility(View.GONE);
    }

    // 键盘输入添加
    private void append(String s) {
        // Replaces the current field's text rather than appending to it, so each field holds one
        // key. It does not change i or input; only the setters and cancel() change the target.
        input.setText(s);
    }

    // 删除
    private void cancel() {
        // i is the 1-based number of the current field. For 2–8 this clears that field, restores
        // its border, highlights the previous field and makes it current. Moving to field 1 (i ==
        // 2) or clearing it (i == 1) brings back the region panel. At i == 1, field 1 stays
        // highlighted, i becomes 0 and input still points at input1. For 0 or any other value
        // nothing happens. Needs setAllInputChanel first, since it calls methods on
        // input1..input8. E.g. i = 3: input3 is cleared, input2 is highlighted, i = 2, input =
        // input2.
        if (i == 8) {
            input8.setText("");
            // Field 8 gets a different background drawable from fields 2–7 when it is cleared.
            input8.setBackgroundResource(R.drawable.ic_addcar_newsource_new);
            input7.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input7;
        } else if (i == 7) {
            input7.setText("");

            input7.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input6.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input6;
        } else if (i == 6) {
            input6.setText("");

            input6.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input5.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input5;

        } else if (i == 5) {
            input5.setText("");

            input5.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input4.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;

            input = input4;
        } else if (i == 4) {
            input4.setText("");

            input4.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input3.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input3;
        } else if (i == 3) {
            input3.setText("");

            input3.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input2.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input2;
        } else if (i == 2) {
            input2.setText("");

            input2.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
            input1.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            input = input1;
            hideAbc();
        } else if (i == 1) {
            input1.setText("");

            input1.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
            i--;
            hideAbc();
        }
    }

    // 给单个输入框对象赋值
    public void initKeyboard(TextView input) {
        // Changes only the target field; i is left as it was, so cancel() still acts on the
        // earlier index.
        setInputChanel(input);
    }

    // 给单个输入框
    public void setInputChanel(TextView input) {
        this.input = input;
    }

    // 给8个输入框赋值
    public void initAllKeyboard(TextView input1, TextView input2, TextView input3, TextView input4, TextView input5,
                                TextView input6, TextView input7, TextView input8) {
        setAllInputChanel(input1, input2, input3, input4, input5, input6, input7, input8);
    }

    // 给8个输入框对象赋值
    public void setAllInputChanel(TextView input1, TextView input2, TextView input3, TextView input4, TextView input5,
                                  TextView input6, TextView input7, TextView input8) {
        // Stores the eight fields that cancel() walks; field n must be passed as inputn to match
        // its index.
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.input6 = input6;
        this.input7 = input7;
        this.input8 = input8;
    }

    // 给单个输入框对象赋值，并给第几个传索引
    public void initTempKeyboard(TextView input, int i) {
        setTempInputChanel(input, i);
    }

    // 给单个输入框对象赋值，并给第几个传索引
    public void setTempInputChanel(TextView input, int i) {
        // Sets the current field and its 1-based number together, keeping i in step with input so
        // a later delete clears the right field.
        this.i = i;
        this.input = input;
    }
}
