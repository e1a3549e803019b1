/*
 * Paged message list model: one page of MessageEntity records plus the current page, the page
 * count and the total record count. All are readable through getters only. Missing counters read
 * as 0. An absent recordList key leaves the list null, while an empty JSON array gives an empty
 * list.
 */
package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

public class MessageEntireEntity implements BaseEntity {

    /**
     * currentPage : int
     * pageCount : int
     * recordList : [MessageEntity]
     * totalCount : int
     */

    int totalCount;
    int currentPage;
    int pageCount;
    /**
     * Holds only the current page's records, not all totalCount messages.
     */
    private List<MessageEntity> recordList;


    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<MessageEntity> getRecordList() {
        return recordList;
    }

    /**
     * One message. extraParam stays a raw JSON string that nothing here parses, so readers must
     * decode it themselves.
     */
    public class MessageEntity implements BaseEntity {

        /**
         * alert : 开锁
         * customerId : string
         * extraParam : JSON string (contactPeopleCid, chatConversationName, room, myCid, targetName, location, assistPersonName, mainPerson, programName)
         * gmtCreate : yyyy-MM-dd HH:mm:ss
         * id : string
         * isRead : string
         * providerHelp : int
         * title : 开锁
         * type : gt.010.001.001
         */

        private String alert;
        private String customerId;
        private String extraParam;
        /**
         * Kept as text. In its fixed-width zero-padded format, plain string order matches time
         * order.
         */
        private String gmtCreate;
        private String id;
        /**
         * A String rather than a boolean, so callers compare its text instead of testing a flag.
         */
        private String isRead;
        /**
         * An int that reads 0 when the key is absent.
         */
        private int providerHelp;
        private String title;
        private String type;
        /**
         * This field and the two below are not in the field list above. iocEventRecordId is an int
         * and reads 0 when absent.
         */
        private String memberName;
        private int iocEventRecordId;
        private String imgUrl;

        public String getMemberName() {
            return memberName;
        }

        public int getIocEventRecordId() {
            return iocEventRecordId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getProviderHelp() {
            return providerHelp;
        }

        public String getId() {
            return id;
        }

        public String getExtraParam() {
            return extraParam;
        }

        public String getType() {
            return type;
        }

        public String getAlert() {
            return alert;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }

        public String getIsRead() {
            return isRead;
        }

        public String getTitle() {
            return title;
        }
    }
}
