/*
 * Gson-style bean for one of the user's houses with plain getters and setters and no logic.
 * isDefault is kept as a String, not a boolean, so callers compare it with "1" or "0". Any field
 * missing from the data stays null.
 */
package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

/**
 * One house of the user: id, project and full name, and whether it is the default ("1"/"0").
 */
public class HouseInfoRO implements BaseEntity {
    private String id;
    private String isDefault;
    private String projectName;
    private String houseFullName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the raw flag text. A value other than "1" or "0", or null, is passed through
     * unchanged.
     */
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getHouseFullName() {
        return houseFullName;
    }

    public void setHouseFullName(String houseFullName) {
        this.houseFullName = houseFullName;
    }
}
