/*
 * ARouter provider contract returning fragments, one of them built from a URL and a title.
 */
package com.dratavia.commonservice;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface UserInfoService extends IProvider {
	Fragment getUserFragment();
	Fragment getMarketWebFragment(String url, String title);
}
