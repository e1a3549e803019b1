/*
 * Holds one group's image link, type, title, id, abstract and follow state, each with a getter and
 * a setter.
 */
package com.dratavia.module_common_business.data;

import com.dratavia.commonlib.BaseEntity;

public class SingleGroupEntity implements BaseEntity {
    private String groupImgUrl;
    private String type;
    private String title;
    /**
     * The id keeps its leading underscore in both the field and its accessor names, get_id and
     * set_id.
     */
    private String _id;
    /**
     * Defaults to false. Its accessors follow the boolean pattern isFollowed and setFollowed,
     * which bean-style tools read as a property named followed.
     */
    private boolean isFollowed;
    private String abstrat;

    public void setGroupImgUrl(String groupImgUrl) {
        this.groupImgUrl = groupImgUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public String getAbstrat() {
        return abstrat;
    }

    public void setAbstrat(String abstrat) {
        this.abstrat = abstrat;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String get_id() {
        return _id;
    }
}
