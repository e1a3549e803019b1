// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not served here: the members this app calls.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What the builders collect for the picker views. */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String textContentTitle = "";
    public int textColorCancel = 0xff057dff;
    public int textColorConfirm = 0xff057dff;
    public int layoutRes;
    public CustomListener customListener;
}
