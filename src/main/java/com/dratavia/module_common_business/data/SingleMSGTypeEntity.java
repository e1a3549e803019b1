/*
 * Describes one message category with its unread count and a single message entry for it.
 */
package com.dratavia.module_common_business.data;

import com.dratavia.commonlib.BaseEntity;

public class SingleMSGTypeEntity implements BaseEntity {
    private String category;
    private int unReadNum;

    public int getUnReadNum() {
        return unReadNum;
    }

    public String getCategory() {
        return category;
    }

    public SingleMSGEntity getMessageRuxin() {
        return messageRuxin;
    }

    /**
     * Declared after its getter, package-private and without a setter.
     */
    SingleMSGEntity messageRuxin;
}
