/*
 * Builds an on-screen keyboard from two RelativeLayout panels: one has 34 province characters and
 * the other has digits and letters, and each also has a 确定 and a 删除 button. Every key gets a
 * numeric id from its list position, and onClick turns that id back into text written into the
 * current target TextView. The owner hands over eight cell views with setAllInputChanel, picks the
 * current cell and its number with setTempInputChanel, and switches panels with hideProvince and
 * hideAbc. 删除 walks back one cell through cancel, while 确定 hides the whole keyboard.
 */
package com.dratavia.module_safeguard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Keyboard extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	public RelativeLayout provinceLayout;
	public RelativeLayout abcLayout;
	
	/**
	 * Size in scaled pixels, the unit TextView.setTextSize(float) uses, for every key and special
	 * button.
	 */
	private float ButtonTextSize = 17.0f;
	/**
	 * Side of one square key, an eleventh of the screen width. With 5-pixel left and right margins
	 * a row of ten fits exactly: a 1080-pixel screen gives 98-pixel keys, and 10 × (98 + 10) =
	 * 1080.
	 */
	private int mGernelButtonWidth;
	/**
	 * Province keys in list order, where position k holds the button with id k+1; layoutButton
	 * anchors its rows by these positions.
	 */
	private ArrayList<Button> listButton = new ArrayList<Button>();
	/**
	 * Digit and letter keys in abc order, where position k holds the button with id k+37.
	 */
	private ArrayList<Button> abcButton = new ArrayList<Button>();
	private ArrayList<String> abc = new ArrayList<String>();
	private ArrayList<String> province = new ArrayList<String>();
	
	/**
	 * Current target of key presses; append overwrites its text, and cancel moves it back one
	 * cell.
	 */
	public TextView input;
	/**
	 * The eight cells, first to last, set together through setAllInputChanel; cancel dereferences
	 * them, so they must be set before a delete button is pressed.
	 */
	public TextView input1;
	public TextView input2;
	public TextView input3;
	public TextView input4;
	public TextView input5;
	public TextView input6;
	public TextView input7;
	public TextView input8;
	
	/**
	 * Number of the current cell, 1 to 8, set by setTempInputChanel; cancel lowers it by one per
	 * press and does nothing for any value outside 1 to 8.
	 */
	private int i = 0;
	
	/**
	 * Every constructor stores the context before calling init, because init uses it to query the
	 * window manager and to create views.
	 */
	public Keyboard(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public Keyboard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/**
	 * Sets the target before init; init does not touch input, so this view stays the initial
	 * target.
	 */
	public Keyboard(Context context, TextView chanel) {
		super(context);
		mContext = context;
		input = chanel;
		init();
	}
	
	private void init() {
		WindowManager wm = (WindowManager) mContext.
				getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		mGernelButtonWidth = mScreenWidth / 11;
		
		provinceLayout = new RelativeLayout(mContext);
		abcLayout = new RelativeLayout(mContext);
		// Both panels start hidden, so nothing shows until the owner calls hideProvince or
		// hideAbc.
		provinceLayout.setVisibility(View.GONE);
		abcLayout.setVisibility(View.GONE);
		
		// Order matters because makeAbc computes its ids from province.size(). If the abc panel
		// were built first, digit ids would start at 3 and clash with province ids.
		initProvinceLayout();
		initabcLayout();
		
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
		// Only the province panel gets a bottom margin. The letter panel uses default params at
		// the same top-left position, which works because only one panel is visible at a time.
		relLayoutParams.setMargins(0, 0, 0, 20);
		addView(provinceLayout, relLayoutParams);
		addView(abcLayout);
	}
	
	/**
	 * Builds keys 1 to 34 from the province list, places them in four rows, then adds the two
	 * special buttons beside the fourth row.
	 */
	private void initProvinceLayout() {
		initProvince();
		for(int i=1;i<=province.size();i++){
			makeButton(i);
		}
		layoutButton();
		layoutSpecialButton();
	}
	
	private void initabcLayout() {
		initAbc();
		for(int i=1;i<=abc.size();i++){
			makeAbc(i);
		}
		layoutAbcButton();
	}
	
	/**
	 * Ids start at 1 because a RelativeLayout rule treats a subject of 0 as false, so id 0 could
	 * not act as an anchor. onClick relies on id k meaning province entry k-1.
	 */
	private void makeButton(int id) {
		String text = province.get(id - 1);
		Button button = new Button(mContext);
		button.setText(text);
		button.setId(id);
		button.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(ButtonTextSize);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(this);
		// Inserting at id-1 amounts to appending, since the loop supplies ids in order 1, 2, 3 and
		// so on.
		listButton.add(id - 1, button);
	}
	
	/**
	 * Worked ids: "1" at abc position 0 gets 34+1+2 = 37 and "M" at position 35 gets 72, the
	 * values onClick switches on. Because province.size() is read here, initProvince must already
	 * have filled that list.
	 */
	private void makeAbc(int id){
		String text = abc.get(id - 1);
		Button button = new Button(mContext);
		button.setText(text);
		// ids follow the province buttons and the two province-layout special buttons
		button.setId(province.size() + id + 2);
		button.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(ButtonTextSize);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(this);
		abcButton.add(id - 1, button);
	}
	
	/**
	 * Places keys by list position. Positions 0–9 form the first row, 10–19 the second, 20–27 the
	 * third and 28–33 the fourth, and each row is anchored below a key of the row above.
	 */
	private void layoutButton(){
		for(int i=0;i<listButton.size();i++){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
					(mGernelButtonWidth, mGernelButtonWidth);
			if(i > 0 && i < 10){
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(i-1).getId());
			}
			if(i == 10){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(0).getId());
			}
			if(i > 10 && i < 20){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(0).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(i-1).getId());
			}
			// Key 20 sits right of key 10 and below key 11, so the third row starts one key in
			// from the left edge.
			if(i == 20){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(11).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(10).getId());
			}
			if(i > 20 && i < 28){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(11).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(i-1).getId());
			}
			// Key 28 sits right of key 20, two keys in, which leaves room on the left for the 确定
			// button added by layoutSpecialButton.
			if(i == 28){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(21).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(20).getId());
			}
			if(i > 28 && i < 34){
				lp.addRule(RelativeLayout.BELOW, 
						listButton.get(21).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						listButton.get(i-1).getId());
			}
			// Every key gets the same margins, so each row keeps the spacing assumed by the
			// key-width calculation.
			lp.setMargins(5, 20, 5, 10);
			provinceLayout.addView(listButton.get(i), lp);
		}
		
	}
	/**
	 * Lays out digits and Q–P in two rows as layoutButton does, then builds the A–L and Z–M rows
	 * as nested centered groups at positions 20 and 29. The annotation silences lint's check on
	 * literal ids such as 100, 73 and 74 passed to setId and addRule.
	 */
	@SuppressLint("ResourceType")
	private void layoutAbcButton(){
		for(int i=0;i<abcButton.size();i++){
			System.out.println("----->" + abcButton.size());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
					(mGernelButtonWidth, mGernelButtonWidth);
			if(i > 0 && i < 10){
				lp.addRule(RelativeLayout.RIGHT_OF, 
						abcButton.get(i-1).getId());
			}
			if(i == 10){
				lp.addRule(RelativeLayout.BELOW, 
						abcButton.get(0).getId());
			}
			if(i > 10 && i < 20){
				lp.addRule(RelativeLayout.BELOW, 
						abcButton.get(0).getId());
				lp.addRule(RelativeLayout.RIGHT_OF, 
						abcButton.get(i-1).getId());
			}
			if(i == 20){
				// the A-L row is placed as one centered group, then the loop skips past it
				RelativeLayout rl = new RelativeLayout(mContext);
				// Literal id 100 lies outside the key ids 1–74, and the rows added later anchor
				// below it.
				rl.setId(100);
				rl.setGravity(Gravity.CENTER);
				for(int j=0;j<9;j++){
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams
							(mGernelButtonWidth, mGernelButtonWidth);
					if(j > 0 && j < 9){
						lp1.addRule(RelativeLayout.RIGHT_OF, 
								abcButton.get(i+j-1).getId());
					}
					lp1.setMargins(5, 20, 5, 10);
					rl.addView(abcButton.get(i+j), lp1);
				}
				RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams
						(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Anchored below key 11 (W), so the group sits under the second row; its
				// MATCH_PARENT width with centered gravity centers the nine keys.
				lpl.addRule(RelativeLayout.BELOW, abcButton.get(11).getId());
				abcLayout.addView(rl, lpl);
				// After the for-loop increment, the next pass sees i = 29, the first Z–M position.
				i = 28;
			}else if(i == 29){
				// 确定 button for the letter panel; id 73 is both the onClick case that hides the
				// keyboard and the left anchor of the Z–M group.
				Button province = new Button(mContext);
				province.setText("确定");
				province.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
				province.setId(73);
				province.setGravity(Gravity.CENTER);
				province.setTextSize(ButtonTextSize);
				province.setPadding(0, 0, 0, 0);
				province.setOnClickListener(this);
				RelativeLayout.LayoutParams lpspecial = new RelativeLayout.LayoutParams
						((int)(mGernelButtonWidth*1.5f), mGernelButtonWidth);
				lpspecial.addRule(RelativeLayout.BELOW, 100);
				lpspecial.setMargins(5, 20, 5, 20);
				abcLayout.addView(province, lpspecial);
				
				Button cancel = new Button(mContext);
				cancel.setText("删除");
				cancel.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
				// Id 74 sends presses to cancel in onClick, and it is the right anchor of the Z–M
				// group.
				cancel.setId(74);
				cancel.setGravity(Gravity.CENTER);
				cancel.setTextSize(ButtonTextSize);
				cancel.setPadding(0, 0, 0, 0);
				cancel.setOnClickListener(this);
				RelativeLayout.LayoutParams lp1hh = new RelativeLayout.LayoutParams
						((int)(mGernelButtonWidth*1.5f), mGernelButtonWidth);
				lp1hh.addRule(RelativeLayout.BELOW, 100);
				lp1hh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp1hh.setMargins(5, 20, 5, 20);
				abcLayout.addView(cancel, lp1hh);
				
				RelativeLayout rl = new RelativeLayout(mContext);
				rl.setGravity(Gravity.CENTER);
				// Seven keys, positions 29–35 (Z to M), each after the first chained right of the
				// one before it.
				for(int j=0;j<7;j++){
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams
							(mGernelButtonWidth, mGernelButtonWidth);
					if(j > 0 && j < 9){
						lp1.addRule(RelativeLayout.RIGHT_OF, 
								abcButton.get(i+j-1).getId());
					}
					lp1.setMargins(5, 0, 5, 10);
					rl.addView(abcButton.get(i+j), lp1);
				}
				RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams
						(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The group fills the space between buttons 73 and 74 on the row below group 100
				// and centers its keys there.
				lpl.addRule(RelativeLayout.BELOW, 100);
				lpl.addRule(RelativeLayout.RIGHT_OF, 73);
				lpl.addRule(RelativeLayout.LEFT_OF, 74);
				lpl.setMargins(5, 20, 5,20);
				abcLayout.addView(rl, lpl);
				// Every key has been placed at this point, so the loop ends here.
				break;
			}else{
				// Only positions 0–19 reach this branch, because i jumps from 20 to 29.
				lp.setMargins(5, 20, 5, 10);
				abcLayout.addView(abcButton.get(i), lp);
			}
		}
		
	}
	
	/**
	 * Order defines ids: entry k gets id k+1, and onClick's cases 1–34 repeat these characters in
	 * the same order, so any change here needs the matching change there.
	 */
	private void initProvince(){
		province.add(0, "苏");
		province.add(1, "沪");
		province.add(2, "浙");
		province.add(3, "鲁");
		province.add(4, "京");
		province.add(5, "粤");
		province.add(6, "湘");
		province.add(7, "鄂");
		province.add(8, "豫");
		province.add(9, "黑");
		province.add(10, "辽");
		province.add(11, "冀");
		province.add(12, "晋");
		province.add(13, "吉");
		province.add(14, "桂");
		province.add(15, "陕");
		province.add(16, "宁");
		province.add(17, "津");
		province.add(18, "蒙");
		province.add(19, "闽");
		province.add(20, "川");
		province.add(21, "贵");
		province.add(22, "云");
		province.add(23, "藏");
		province.add(24, "甘");
		province.add(25, "青");
		province.add(26, "琼");
		province.add(27, "台");
		province.add(28, "新");
		province.add(29, "港");
		province.add(30, "澳");
		province.add(31, "渝");
		province.add(32, "皖");
		province.add(33, "赣");
	}
	
	/**
	 * Entry k here gets id k+37, matched by onClick cases 37–72. The ten, ten, nine, seven
	 * grouping is what layoutAbcButton's row positions assume.
	 */
	private void initAbc(){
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
	
	/**
	 * Adds 确定 (id 35) at the left and 删除 (id 36) at the right of the fourth row, each one and a
	 * half keys wide, such as 147 pixels for 98-pixel keys. Ids 35 and 36 are the two slots that
	 * makeAbc's +2 leaves free.
	 */
	@SuppressLint("ResourceType")
	private void layoutSpecialButton(){
		Button abc = new Button(mContext);
		abc.setText("确定");
		abc.setId(35);
		abc.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
		abc.setGravity(Gravity.CENTER);
		abc.setTextSize(ButtonTextSize);
		abc.setPadding(0, 0, 0, 0);
		abc.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
				((int)(mGernelButtonWidth*1.5f), mGernelButtonWidth);
		lp.addRule(RelativeLayout.BELOW, listButton.get(21).getId());
		lp.setMargins(5, 20, 5, 10);
		provinceLayout.addView(abc, lp);
		
		Button cancel = new Button(mContext);
		cancel.setText("删除");
		cancel.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
		cancel.setId(36);
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(ButtonTextSize);
		cancel.setPadding(0, 0, 0, 0);
		cancel.setOnClickListener(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams
				((int)(mGernelButtonWidth*1.5f), mGernelButtonWidth);
		lp1.addRule(RelativeLayout.BELOW, listButton.get(21).getId());
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, listButton.get(21).getId());
		lp1.setMargins(5, 20, 5, 10);
		provinceLayout.addView(cancel, lp1);
		
	}
	
	/**
	 * Maps a key id back to its text. Ids 1–34 are province entries and 37–72 are digits and
	 * letters; 35 and 73 hide the whole keyboard, and 36 and 74 delete through cancel. For
	 * example, Q at abc position 10 has id 47 and writes "Q"; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			append("苏");
			break;
		case 2:
			append("沪");
			break;
		case 3:
			append("浙");
			break;
		case 4:
			append("鲁");
			break;
		case 5:
			append("京");
			break;
		case 6:
			append("粤");
			break;
		case 7:
			append("湘");
			break;
		case 8:
			append("鄂");
			break;
		case 9:
			append("豫");
			break;
		case 10:
			append("黑");
			break;
		case 11:
			append("辽");
			break;
		case 12:
			append("冀");
			break;
		case 13:
			append("晋");
			break;
		case 14:
			append("吉");
			break;
		case 15:
			append("桂");
			break;
		case 16:
			append("陕");
			break;
		case 17:
			append("宁");
			break;
		case 18:
			append("津");
			break;
		case 19:
			append("蒙");
			break;
		case 20:
			append("闽");
			break;
		case 21:
			append("川");
			break;
		case 22:
			append("贵");
			break;
		case 23:
			append("云");
			break;
		case 24:
			append("藏");
			break;
		case 25:
			append("甘");
			break;
		case 26:
			append("青");
			break;
		case 27:
			append("琼");
			break;
		case 28:
			append("台");
			break;
		case 29:
			append("新");
			break;
		case 30:
			append("港");
			break;
		case 31:
			append("澳");
			break;
		case 32:
			append("渝");
			break;
		case 33:
			append("皖");
			break;
		case 34:
			append("赣");
			break;
		case 35:
			this.setVisibility(View.GONE);
			break;
		case 36:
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
		case 73:
			this.setVisibility(View.GONE);
			break;
		case 74:
			cancel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the letter panel and hides the province panel; hideAbc does the reverse.
	 */
	public void hideProvince(){
		provinceLayout.setVisibility(View.GONE);
		abcLayout.setVisibility(View.VISIBLE);
	}
	public void hideAbc(){
		provinceLayout.setVisibility(View.VISIBLE);
		abcLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the target's text instead of adding to it, and changes neither input nor i. Those
	 * change only in cancel, the setters and the constructor that takes a TextView.
	 */
	private void append(String str){
		input.setText(str);
	}
	
	/**
	 * Steps back one cell per press. For cell k from 8 down to 2, it clears cell k, gives it its
	 * idle background, gives cell k-1 the blue border, lowers i and makes cell k-1 the target. For
	 * example, with i = 3, cell 3 is emptied, cell 2 is highlighted, i becomes 2 and input becomes
	 * input2.
	 */
	private void cancel() {
		if(i == 8){
			// Cell 8 is reset to ic_addcar_newsource rather than the color border the other cells
			// get.
			input8.setText("");
			input8.setBackgroundResource(R.drawable.ic_addcar_newsource);
			input7.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input7;
		}else if(i == 7){
			input7.setText("");
			input7.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input6.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input6;
		}else if(i == 6){
			input6.setText("");
			input6.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input5.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input5;
		}else if(i == 5){
			input5.setText("");
			input5.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input4.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input4;
		}else if(i == 4){
			input4.setText("");
			input4.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input3.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input3;
		}else if(i == 3){
			input3.setText("");
			input3.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input2.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input2;
		}else if(i == 2){
			input2.setText("");
			input2.setBackgroundResource(R.drawable.addcar_carnumber_colorborder);
			input1.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			input = input1;
			// Stepping back to cell 1 switches back to the province panel.
			hideAbc();
		}else if(i == 1){
			// Cell 1 is cleared but keeps the blue border, and input is not reassigned; i ends at
			// 0, after which further presses do nothing.
			input1.setText("");
			input1.setBackgroundResource(R.drawable.addcar_carnumber_blueborder);
			i--;
			hideAbc();
		}
	}
	
	/**
	 * Forwards to setInputChanel; initAllKeyboard and initTempKeyboard likewise just forward to
	 * their setters.
	 */
	public void initKeyboard(TextView chanel){
		setInputChanel(chanel);
	}
	
	public void setInputChanel(TextView chanel){
		input = chanel;
	}
	
	public void initAllKeyboard(TextView chanel1,TextView chanel2,TextView chanel3,
			TextView chanel4,TextView chanel5,TextView chanel6,TextView chanel7,TextView chanel8){
		setAllInputChanel(chanel1, chanel2, chanel3, chanel4, chanel5, chanel6, chanel7, chanel8);
	}
	
	public void setAllInputChanel(TextView chanel1,TextView chanel2,TextView chanel3,
			TextView chanel4,TextView chanel5,TextView chanel6,TextView chanel7,TextView chanel8){
		input1 = chanel1;
		input2 = chanel2;
		input3 = chanel3;
		input4 = chanel4;
		input5 = chanel5;
		input6 = chanel6;
		input7 = chanel7;
		input8 = chanel8;
	}
	
	public void initTempKeyboard(TextView chanel,int j){
		setTempInputChanel(chanel,j);
	}
	
	/**
	 * j should be the cell number of chanel, 1 to 8, so that cancel clears and highlights the
	 * matching neighbors.
	 */
	public void setTempInputChanel(TextView chanel,int j){
		i = j;
		input = chanel;
	}

}
