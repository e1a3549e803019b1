/*
 * Wraps one page of car-history records, with paging fields around a recordList of
 * CarHistoryEntity items. Apart from the int totalCount, every paging value is a String that the
 * caller has to parse.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

public class CarHistoryListEntity implements BaseEntity {


    /**
     * beginPageIndex : 1
     * currentPage : 1
     * endPageIndex : 10
     * numPerPage : 2
     * pageCount : 15
     * preEndNum : 1
     * preNum : 0
     * preStartNum : 1
     * preStatus : 2
     * totalCount : 30
     * recordList : [{"chargeAmount":"0.00","customerId":3,"visitorId":0,"enterTime":"2019-03-11 20:44:28","exitTime":"2019-03-11 20:45:10","id":34,"parkingTime":"42秒","plateNumber":"京B12345","projectId":16,"projectName":"四合院","trafficType":1},{"chargeAmount":"0.00","customerId":3,"visitorId":0,"enterTime":"2019-03-11 18:31:04","exitTime":"2019-03-11 18:31:36","id":32,"parkingTime":"32秒","plateNumber":"京A88888","projectId":16,"projectName":"四合院","trafficType":1}]
     */

    private String beginPageIndex;
    private String currentPage;
    private String endPageIndex;
    private String numPerPage;
    /**
     * In the sample above, the page count follows from totalCount over numPerPage: 30 records at 2
     * per page give 15 pages.
     */
    private String pageCount;
    private String preEndNum;
    private String preNum;
    private String preStartNum;
    private String preStatus;
    /**
     * Unlike its neighbours this is an int, so it reads as 0 rather than null when missing.
     */
    private int totalCount;
    private List<CarHistoryEntity> recordList;

    public String getBeginPageIndex() {
        return beginPageIndex;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getEndPageIndex() {
        return endPageIndex;
    }

    public String getNumPerPage() {
        return numPerPage;
    }

    public String getPageCount() {
        return pageCount;
    }

    public String getPreEndNum() {
        return preEndNum;
    }

    public String getPreNum() {
        return preNum;
    }

    public String getPreStartNum() {
        return preStartNum;
    }

    public String getPreStatus() {
        return preStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the held list itself, not a copy; it is null when the response has no recordList.
     */
    public List<CarHistoryEntity> getRecordList() {
        return recordList;
    }
}
