/*
 * Holds one building or room row from the lists of getRoomInfo and getBuildingInfo; it has getters
 * only, and its ints stay 0 when absent.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

public class BlockEntity implements BaseEntity {

    private String roomName;
    private int buidingIndex;
    private String buildingName;
    private int id;
    private int projectId;
    private int unit;

    public String getRoomName() {
        return roomName;
    }

    public int getBuidingIndex() {
        return buidingIndex;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public int getId() {
        return id;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getUnit() {
        return unit;
    }
}
