/*
 * Carries a list of parking spaces, a count of available spaces and a list of vehicles, with two
 * inner classes for the list items. Each parking space also serves as a picker row through
 * IPickerViewData.
 */
package com.dratavia.module_common_business.data;

import com.contrarywind.interfaces.IPickerViewData;
import com.dratavia.commonlib.BaseEntity;

import java.util.List;

/**
 * @描述：车辆，车位总数
 */
public class RuxinCarManageEntity implements BaseEntity {

    List<RuxinParkingEntity> parkingSpaceVOS;
    /**
     * Stored as given rather than worked out from parkingSpaceVOS, so replacing the list leaves
     * this count unchanged; it reads 0 until set.
     */
    int availableParkingSpace;
    List<RuxinVeHicleEntity> vehicleVOS;

    public List<RuxinParkingEntity> getParkingSpaceVOS() {
        return parkingSpaceVOS;
    }

    public int getAvailableParkingSpace() {
        return availableParkingSpace;
    }

    public void setAvailableParkingSpace(int availableParkingSpace) {
        this.availableParkingSpace = availableParkingSpace;
    }

    public void setVehicleVOS(List<RuxinVeHicleEntity> vehicleVOS) {
        this.vehicleVOS = vehicleVOS;
    }

    public void setParkingSpaceVOS(List<RuxinParkingEntity> parkingSpaceVOS) {
        this.parkingSpaceVOS = parkingSpaceVOS;
    }

    public List<RuxinVeHicleEntity> getVehicleVOS() {
        return vehicleVOS;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RuxinCarManageEntity;
     * code outside must create one as outer.new RuxinParkingEntity().
     */
    public class RuxinParkingEntity implements BaseEntity, IPickerViewData {

        private String id;
        private String parkingStatus;
        private String projectId;
        private String spaceName;


        public String getId() {
            return id;
        }

        public String getParkingStatus() {
            return parkingStatus;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getSpaceName() {
            return spaceName;
        }

        /**
         * A picker row shows only the space name, so two spaces with the same name look alike in
         * the list.
         */
        @Override
        public String getPickerViewText() {
            return spaceName;
        }
    }

    /**
     * Also a non-static inner class, with the same creation rule as RuxinParkingEntity; it offers
     * getters only.
     */
    public class RuxinVeHicleEntity implements BaseEntity {

        private String id;
        private String parkingSpaceId;
        private String plateNumber;
        private String projectId;

        public String getId() {
            return id;
        }

        public String getParkingSpaceId() {
            return parkingSpaceId;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getProjectId() {
            return projectId;
        }
    }

}
