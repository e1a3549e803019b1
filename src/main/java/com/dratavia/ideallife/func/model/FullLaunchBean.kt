/*
 * Describes the launch-screen promotion data as a list of SingleAdvEntity entries, each holding
 * start/end time strings, link targets, image variants and locally cached image details. The
 * nullable fields have private setters, so only code inside these classes can assign them.
 * showTime, isSkip, value, imgPath and imgMD5 stay publicly writable.
 */
package com.dratavia.ideallife.func.model

import com.dratavia.commonlib.BaseEntity

class FullLaunchBean : BaseEntity {
    /**
     * 动屏推广信息集合
     */
    var startAdvertisementList: List<SingleAdvEntity>? = null
        private set

    class ImageEntity : BaseEntity {
        var imgResolvingPower: String? = null
            private set
        var imgUrl: String? = null
            private set
    }

    class SingleAdvEntity : BaseEntity {
        /**
         * 应用ID
         */
        var appId: String? = null
            private set

        /**
         * 结束时间
         */
        var endTime: String? = null
            private set

        /**
         * 图片集合
         */
        var imgList: List<ImageEntity>? = null
            private set

        /**
         * 跳转URL
         */
        var linkUrl: String? = null
            private set

        /**
         * 展示时间
         */
        var showTime: Int = 0

        /**
         * 开始时间
         */
        var startTime: String? = null
            private set

        /**
         * 应用连接
         */
        var urlSchemes: String? = null
            private set

        /**
         * 是否可跳过
         */
        var isSkip: String = "YES"

        /**
         * 键值
         */
        var value: String = "NOURL"
        /**
         * 本地图片地址
         */
        var imgPath: String = ""

        /**
         * 图片MD5码
         */
        var imgMD5: String = ""

        /**
         * Compares without regard to case, so "yes" also counts; with the default "YES" an entry
         * can be skipped unless isSkip is changed.
         */
        fun canSkip() = "YES".equals(isSkip, true)
        /**
         * True when value equals "NOURL" in any case; since that is the default, an entry counts
         * as having no link until value is set to something else.
         */
        fun isNoLink() = "NOURL".equals(value, true)
    }
}
