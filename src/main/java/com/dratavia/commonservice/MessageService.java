package com.dratavia.commonservice;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * center for all services about message module.
 * stay locate in commonservice
 *
 */

public interface MessageService extends IProvider {
	/**
	 * ARouter provider exposing the message module's fragment to other modules.
	 */
	Fragment getMessageFragment();
}
