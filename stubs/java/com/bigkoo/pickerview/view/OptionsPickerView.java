// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not served here: the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/** One wheel of options under the custom layout (or the default bar); returnData reports the choice. */
public class OptionsPickerView<T> extends BasePickerView {

    private final PickerOptions mOptions;
    private final NumberPicker mWheel;
    private List<T> mItems;

    public OptionsPickerView(PickerOptions options) {
        super(options.context);
        mOptions = options;
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        } else {
            addTopBar(options, this::returnData);
        }
        mWheel = addWheel(addWheelRow());
        mWheel.setWrapSelectorWheel(false);
    }

    /** Options name themselves through IPickerViewData, else toString(). The list is kept, not copied: show() shows it as it is then. */
    public void setPicker(List<T> items) {
        mItems = items;
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(0, texts.length - 1));
        if (texts.length > 0) {
            mWheel.setDisplayedValues(texts);
        }
    }

    @Override
    public void show() {
        if (mItems != null) setPicker(mItems);
        super.show();
    }

    /** Hands the chosen option's index to the listener. */
    public void returnData() {
        if (mOptions.optionsSelectListener != null) {
            mOptions.optionsSelectListener.onOptionsSelect(mWheel.getValue(), 0, 0, null);
        }
    }
}
