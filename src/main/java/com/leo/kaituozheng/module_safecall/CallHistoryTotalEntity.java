/*
 * Data holder for one page of the call log as returned by getTalbackHistory; nothing in the class
 * assigns its fields, which only have getters.
 */
package com.leo.kaituozheng.module_safecall;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

/**
 * One page of the intercom call log; totalCount counts all pages.
 */
public class CallHistoryTotalEntity implements BaseEntity {

    private int totalCount;
    private List<CallHistoryEntity> recordList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<CallHistoryEntity> getRecordList() {
        return recordList;
    }
}
