/*
 * Holds one shop the user follows, with its id, link, image, name, type, activity flag and coupon
 * list, plus an inner class for each coupon.
 */
package com.dratavia.module_common_business.data;

import com.dratavia.commonlib.BaseEntity;

import java.util.List;

public class SingleShopOwnerAttentionEntity implements BaseEntity {
    private int id;
    private String linkUrl;
    /**
     * Starts true on every constructed instance, unlike the other fields, so an entry counts as
     * followed until setAttention(false) is called.
     */
    private boolean isAttention = true;
    /**
     * An int flag rather than a boolean, so it reads 0 until set.
     */
    private int isJoinActivity;
    private String shopImg;
    private String shopName;
    private String shopType;
    private List<CoupleEntity> couponsList;

    public void setCouponsList(List<CoupleEntity> couponsList) {
        this.couponsList = couponsList;
    }

    public void setIsJoinActivity(int isJoinActivity) {
        this.isJoinActivity = isJoinActivity;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public void setAttention(boolean attention) {
        isAttention = attention;
    }

    public List<CoupleEntity> getCouponsList() {
        return couponsList;
    }

    public int getIsJoinActivity() {
        return isJoinActivity;
    }

    public String getShopImg() {
        return shopImg;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopType() {
        return shopType;
    }

    /**
     * A non-static inner class, so each coupon belongs to an enclosing shop instance and must be
     * created as shop.new CoupleEntity(). It has no setters, and preferential reads 0 until
     * assigned.
     */
    public class CoupleEntity implements BaseEntity {
        private String couponsName;
        private int preferential;

        public int getPreferential() {
            return preferential;
        }

        public String getCouponsName() {
            return couponsName;
        }

    }
}
