/*
 * Vehicle model holding one parking record and a list of plates, filled by field deserialization
 * and read through getters only. Unlike CarManageEntity, parkings here is a single object rather
 * than a list. The outer class does not implement BaseEntity, though both inner classes do.
 */
package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

public class VehicleEntity {

    /**
     * parkings : {"customerId","id","parkingId","parkingName","parkingStatus","status"}
     * plates : [{"id","plateNumber","projectId","status"}]
     */

    ParkingEntity parkings;
    /**
     * CarManageEntity's plates list also uses this PlateEntity type, so changing its fields
     * affects both models.
     */
    List<PlateEntity> plates;

    public ParkingEntity getParkings() {
        return parkings;
    }

    public List<PlateEntity> getPlates() {
        return plates;
    }

    /**
     * All seven fields are Strings. They include projectId alongside the six keys documented
     * above.
     */
    public class ParkingEntity implements BaseEntity {

        private String customerId;
        private String id;
        private String parkingId;
        private String parkingName;
        private String parkingStatus;
        private String projectId;
        private String status;

        public String getCustomerId() {
            return customerId;
        }

        public String getId() {
            return id;
        }

        public String getParkingId() {
            return parkingId;
        }

        public String getParkingName() {
            return parkingName;
        }

        public String getParkingStatus() {
            return parkingStatus;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Non-static inner class with four String fields and getters only.
     */
    public class PlateEntity implements BaseEntity {

        private String id;
        private String plateNumber;
        private String projectId;
        private String status;

        public String getId() {
            return id;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getStatus() {
            return status;
        }
    }
}
