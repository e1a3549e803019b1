/*
 * Read-only car management model holding a free parking count, a parking list and a plate list. It
 * has no setters, so values arrive only through field-level JSON deserialization. Absent keys
 * leave the count at 0 and the lists null, while an empty JSON array gives an empty list.
 */
package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

/**
 * 车辆管理实体类
 */
public class CarManageEntity implements BaseEntity {

    /**
     * freeParkingCount : int
     * parkings : [{"customerId","id","parkingId","parkingName","parkingStatus","projectId","status"}]
     * plates : [{"id","plateNumber","projectId","status"}]
     */

    int freeParkingCount;
    /**
     * Elements are this class's own non-static inner ParkingEntity.
     */
    List<ParkingEntity> parkings;
    /**
     * Elements are VehicleEntity.PlateEntity, not the inner PlateEntity declared below. Changes to
     * that class's fields therefore reach this list too.
     */
    List<VehicleEntity.PlateEntity> plates;

    public int getFreeParkingCount() {
        return freeParkingCount;
    }

    public List<ParkingEntity> getParkings() {
        return parkings;
    }

    public List<VehicleEntity.PlateEntity> getPlates() {
        return plates;
    }

    /**
     * One parking record. All seven fields are Strings, status fields included, and are exposed
     * through getters only.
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
     * Same four String fields as VehicleEntity.PlateEntity, with getters only.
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
