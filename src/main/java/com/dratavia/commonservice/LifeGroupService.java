/*
 * ARouter provider contract that hands other modules a fragment and two list item binders, each
 * binder built for the given Activity.
 */
package com.dratavia.commonservice;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

import me.drakeet.multitype.ItemViewBinder;

public interface LifeGroupService extends IProvider {
    Fragment getFragment();

    ItemViewBinder getTownActivityBinder(Activity activity);

    ItemViewBinder getArticleBinder(Activity activity);
}
