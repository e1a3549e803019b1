package com.dratavia.commonservice.homepage;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * center for all services about homepage module.
 * stay locate in commonservice
 *
 */

public interface HomepageService extends IProvider {
	/**
	 * Public on an interface method is redundant; it stays public either way.
	 */
	public String test(String parm);

	/**
	 * Callers attach the returned fragment themselves.
	 */
	Fragment getHomepageFragment();
}
