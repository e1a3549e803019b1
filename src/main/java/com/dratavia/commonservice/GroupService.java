/*
 * ARouter provider contract exposing one string-in, string-out call to other modules.
 */
package com.dratavia.commonservice;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface GroupService extends IProvider {
	String test(String name);
}
