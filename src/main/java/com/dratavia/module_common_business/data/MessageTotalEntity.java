/*
 * Pairs a message category with the list of messages recorded under it.
 */
package com.dratavia.module_common_business.data;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

/**
 * @描述：消息
 */
public class MessageTotalEntity implements BaseEntity {
    private String category;

    public String getCategory() {
        return category;
    }

    /**
     * Package-private with no setter, so it stays null until assigned.
     */
    List<SingleMSGEntity> recordList;


    public List<SingleMSGEntity> getRecordList() {
        return recordList;
    }

}
