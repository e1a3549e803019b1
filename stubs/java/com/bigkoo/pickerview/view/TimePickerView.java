// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not served here: the members this app calls.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Year, month and day wheels kept inside the range; confirm hands the date to the listener. */
public class TimePickerView extends BasePickerView {

    private final PickerOptions mOptions;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    public TimePickerView(PickerOptions options) {
        super(options.context);
        mOptions = options;
        mStart = options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1);
        mEnd = options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31);
        addTopBar(options, this::returnData);
        LinearLayout row = addWheelRow();
        mYear = addWheel(row);
        addLabel(row, "年");
        mMonth = addWheel(row);
        addLabel(row, "月");
        mDay = addWheel(row);
        addLabel(row, "日");

        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        if (dayKey(date) < dayKey(mStart)) {
            date = mStart;
        } else if (dayKey(date) > dayKey(mEnd)) {
            date = mEnd;
        }
        setRange(mYear, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        mYear.setValue(date.get(Calendar.YEAR));
        updateRanges();
        mMonth.setValue(date.get(Calendar.MONTH) + 1);
        updateRanges();
        mDay.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> updateRanges();
        mYear.setOnValueChangedListener(onChange);
        mMonth.setOnValueChangedListener(onChange);
    }

    private void addLabel(LinearLayout row, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(16);
        row.addView(label);
    }

    private static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Months and days follow the chosen year and month, within the range. */
    private void updateRanges() {
        int y = mYear.getValue();
        int sy = mStart.get(Calendar.YEAR);
        int sm = mStart.get(Calendar.MONTH) + 1;
        int ey = mEnd.get(Calendar.YEAR);
        int em = mEnd.get(Calendar.MONTH) + 1;
        setRange(mMonth, y == sy ? sm : 1, y == ey ? em : 12);
        int m = mMonth.getValue();
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mDay, y == sy && m == sm ? mStart.get(Calendar.DAY_OF_MONTH) : 1,
                y == ey && m == em ? Math.min(mEnd.get(Calendar.DAY_OF_MONTH), days) : days);
    }

    private static void setRange(NumberPicker picker, int min, int max) {
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
    }

    private void returnData() {
        if (mOptions.timeSelectListener != null) {
            Calendar picked = new GregorianCalendar(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
            mOptions.timeSelectListener.onTimeSelect(picked.getTime(), null);
        }
    }
}
