package com.dratavia.commonservice;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * center for all services about ideallife module.
 * stay locate in commonservice
 *
 */

public interface IdeallifeService extends IProvider {

	/**
	 * Each call's fragment ownership rests with the implementation; callers attach it themselves.
	 */
	Fragment getHomelandFragment();

	Fragment getGtHomepageFragment();

	Fragment getServiceFragment();

}
