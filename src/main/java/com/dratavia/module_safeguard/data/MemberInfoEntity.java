/*
 * Holds one household member record from getMemberList, with house, identity, approval and face
 * data plus the guard types attached to the member. Only sex can be changed after loading.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

public class MemberInfoEntity implements BaseEntity {

    private String houseId;
    private String houseName;
    /**
     * identity, approvalStatus and indate are ints, so a missing value reads as 0, which callers
     * cannot tell apart from a real 0.
     */
    private int identity;
    private String idCard;
    private int approvalStatus;
    private String faceUrl;
    private int indate;
    private String relationType;
    private int id;
    private String name;
    private String pictureUrl;
    /**
     * Package-private rather than private, so classes in this package can also read or replace the
     * list directly.
     */
    List<SecurityGuardEntity> securityGuardROS;
    private String sex;

    public String getHouseId() {
        return houseId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHouseName() {
        return houseName;
    }

    public int getIdentity() {
        return identity;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getIndate() {
        return indate;
    }

    public String getRelationType() {
        return relationType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public List<SecurityGuardEntity> getSecurityGuardROS() {
        return securityGuardROS;
    }

    /**
     * Non-static, so each instance belongs to an enclosing MemberInfoEntity and cannot be
     * constructed without one.
     */
    public class SecurityGuardEntity implements BaseEntity {

        private String id;
        private String iconPath;
        private String guardName;

        public String getId() {
            return id;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getGuardName() {
            return guardName;
        }
    }
}
