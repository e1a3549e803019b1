/*
 * Base for dialogs whose layout comes from a subclass. onCreate inflates getLayoutId(), wires an
 * optional close icon to dismiss(), then calls initView(), so subclasses look up views only after
 * inflation. setData attaches a typed payload for subclasses to read.
 */
package com.dratavia.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dratavia.uikit.R;

public abstract class BaseDialog<T> extends Dialog {
    public T mData;

    public BaseDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public void setData(T mData) {
        this.mData = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setBaseOpt();
        initView();
    }

    /**
     * layout file id
     */
    public abstract int getLayoutId();

    public void setBaseOpt() {


       // Layouts without an img_close view get null here and simply have no close handler.
       ImageView  img_close = ((ImageView) findViewById(R.id.img_close));
        if(img_close!=null){
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public abstract void initView();
}
