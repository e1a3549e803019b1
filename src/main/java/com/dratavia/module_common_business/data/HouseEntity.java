/*
 * Holds one room record with its project, floor, full name, approval state and two int flags,
 * readable and mostly writable through accessors.
 */
package com.dratavia.module_common_business.data;

/**
 * @描述：房间数据
 */
public class HouseEntity{

        /**
         * approvalStatus has a getter but no setter; like the other int fields, it reads 0 until
         * assigned.
         */
        private int approvalStatus;
        private int floor;
        private String houseFullName;
        private String id;
        private int isDefault;
        private String projectId;
        private String projectName;
        private int isSelected;

    public int getApprovalStatus() {
        return approvalStatus;
    }

    /**
     * This accessor pair, named IsSelectId, reads and writes the isSelected field. Bean-style
     * tools that take names from accessors therefore see a property called isSelectId, not
     * isSelected.
     */
    public int getIsSelectId() {
        return isSelected;
    }

    public void setIsSelectId(int isSelectId) {
        this.isSelected = isSelectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getId() {
        return id;
    }

    public int getFloor() {
        return floor;
    }

    public String getHouseFullName() {
        return houseFullName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getProjectName() {
        return projectName;
    }


    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setHouseFullName(String houseFullName) {
        this.houseFullName = houseFullName;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
