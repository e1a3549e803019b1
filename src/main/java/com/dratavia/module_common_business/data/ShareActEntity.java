/*
 * Holds a shareable item's title, abstract, image link, target link and creator id behind getters
 * only. With no setters or constructor, each field stays null until something outside these
 * methods assigns it.
 */
package com.dratavia.module_common_business.data;

import com.dratavia.commonlib.BaseEntity;

public class ShareActEntity implements BaseEntity {

    private String abstrat;
    private String createId;
    private String imgUrl;
    private String linkUrl;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAbstrat() {
        return abstrat;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getCreateId() {
        return createId;
    }
}
