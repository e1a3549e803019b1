// Stand-in for the FlycoDialog-style ActionSheetDialog (com.sinping.iosdialog), not served here: the members this app calls.
package com.sinping.iosdialog.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;

/**
 * A sheet at the bottom of the screen: an optional title, one row per item and a cancel row.
 * Tapping an item calls the listener with its position (the listener dismisses).
 */
public class ActionSheetDialog extends Dialog {

    private final TextView mTitle;
    private final ListView mList;
    private int mItemTextColor = 0xff0076ff;
    private OnOperItemClickL mOnOperItemClickL;

    /** animateView: the view the real sheet animates from; not used here. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(10 * dp, 12 * dp, 10 * dp, 12 * dp);
        mTitle.setTextColor(0xff8f8f8f);
        // The title stays hidden until title() is called; FlycoDialog's sheet shows a default
        // title unless it is turned off.
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);

        mList = new ListView(context);
        mList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setGravity(Gravity.CENTER);
                row.setTextColor(mItemTextColor);
                return row;
            }
        });
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnOperItemClickL != null) {
                mOnOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        // The cancel row takes the item colour only once, here, so a later itemTextColor() call
        // recolours only the item rows, which read the field on each getView. FlycoDialog applies
        // the item colour to the cancel row when the sheet is shown.
        cancel.setTextColor(mItemTextColor);
        cancel.setPadding(0, 14 * dp, 0, 14 * dp);
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 8 * dp;
        root.addView(cancel, lp);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public ActionSheetDialog title(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog titleTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ActionSheetDialog itemTextColor(int color) {
        mItemTextColor = color;
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController controller) {
        mList.setLayoutAnimation(controller);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        mOnOperItemClickL = listener;
    }
}
