/*
 * Describes one vehicle entry-and-exit record. Every field, numeric ones included, is held as a
 * String and read through a getter, so callers parse amounts, ids and times themselves.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

public class CarHistoryEntity implements BaseEntity {

    /**
     * chargeAmount : 0.00
     * customerId : 3
     * visitorId : 0
     * enterTime : 2019-03-11 20:44:28
     * exitTime : 2019-03-11 20:45:10
     * id : 34
     * parkingTime : 42秒
     * plateNumber : 京B12345
     * projectId : 16
     * projectName : 四合院
     * trafficType : 1
     */

    private String chargeAmount;
    private String customerId;
    private String enterTime;
    private String exitTime;
    private String id;
    /**
     * A display-ready duration with its unit, not a number of seconds; CarHistoryAdapter shows it
     * as is.
     */
    private String parkingTime;
    private String plateNumber;
    private String projectId;
    private String projectName;
    private String trafficType;
    private String visitorId;

    /**
     * Returned unformatted, so a value like the sample's 0.00 keeps its two decimals.
     */
    public String getChargeAmount() {
        return chargeAmount;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public String getExitTime() {
        return exitTime;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public String getId() {
        return id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTrafficType() {
        return trafficType;
    }

    public String getVisitorId() {
        return visitorId;
    }
}
