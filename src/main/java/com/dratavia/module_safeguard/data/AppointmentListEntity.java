/*
 * Carries the response of getVisitorRecord: a total count plus the appointment rows. Both classes
 * expose getters only, so their values come from the response deserializer.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class AppointmentListEntity implements BaseEntity {

    /**
     * Kept apart from recordList rather than derived from its size; it stays 0 if the response
     * omits it.
     */
    private int totalCount;

    private List<SingleAppointmentEntity> recordList;


    public int getTotalCount() {
        return totalCount;
    }


    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this object; it is
     * null when the response has no recordList.
     */
    public List<SingleAppointmentEntity> getRecordList() {
        return recordList;
    }


    /**
     * Unlike the outer class, this one is static and Serializable, so a single row can be created
     * without an outer instance and can be passed on through Java serialization.
     */
    public static class SingleAppointmentEntity implements BaseEntity, Serializable {

        private String visitorPhone;
        /**
         * The visit status and visit times are kept as raw strings; nothing here parses or
         * validates them.
         */
        private String visitStatus;
        private String shareUrl;
        private String qrcodeUrl;
        private String name;
        private String visitTimeEnd;
        private String visitTimeStart;

        private String houseId;
        private String address;
        private String plateNumber;
        private String projectName;
        private String houseName;
        private String sex;

        public String getAddress() {
            return address;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getVisitStatus() {
            return visitStatus;
        }

        public String getHouseId() {
            return houseId;
        }


        public String getHouseName() {
            return houseName;
        }


        public String getVisitorPhone() {
            return visitorPhone;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getSex() {
            return sex;
        }

        public String getVisitTimeEnd() {
            return visitTimeEnd;
        }


        public String getName() {
            return name;
        }


        public String getQrcodeUrl() {
            return qrcodeUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }


        public String getVisitTimeStart() {
            return visitTimeStart;
        }


    }
}
