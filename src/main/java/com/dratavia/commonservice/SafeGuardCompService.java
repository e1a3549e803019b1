/*
 * ARouter provider contract with one void call, showAlram, which takes a Context.
 */
package com.dratavia.commonservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SafeGuardCompService extends IProvider {
    void showAlram(Context context);
}
