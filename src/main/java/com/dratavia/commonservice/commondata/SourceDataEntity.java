/*
 * Extends MultiTypeDataEntity with a settable list of CompEntity items, topItems.
 */
package com.dratavia.commonservice.commondata;

import java.util.List;

public class SourceDataEntity extends MultiTypeDataEntity {

	List<CompEntity> topItems;

	public List<CompEntity> getTopItems() {
		return topItems;
	}

	public void setTopItems(List<CompEntity> topItems) {
		this.topItems = topItems;
	}
}
