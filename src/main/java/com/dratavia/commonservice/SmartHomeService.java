/*
 * ARouter provider contract giving a fragment and a Flowable of BaseResponse wrapping a
 * HouseInfoRO list, so callers subscribe without knowing the implementing module.
 */
package com.dratavia.commonservice;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.dratavia.commonservice.commondata.HouseInfoRO;
import com.dratavia.platform.network.entities.BaseResponse;

import io.reactivex.Flowable;

import java.util.List;

public interface SmartHomeService extends IProvider {
	Fragment getSmartHomeFragment();
	Flowable<BaseResponse<List<HouseInfoRO>>> getHouseInfoRequest();
}
