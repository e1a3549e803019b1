/*
 * Holds a list of homepage tabs, each described by URL, town, release status, name, type and icon,
 * all nullable strings.
 */
package com.dratavia.module_common_business.data.homepage

import com.dratavia.commonlib.BaseEntity

class TabTotalEntity : BaseEntity {

     /**
      * Both the list and each element may be null, so callers need two null checks.
      */
     val list: List<SingleTabEntity?>? = null

    /**
     * list : [{"tabUrl":"baidu.com","townId":"","releaseStatus":"N","tabName":"文章","tabType":"web"},{"tabUrl":"","townId":"","releaseStatus":"Y","tabName":"AR导航","tabType":"navi"}]
     */

    class SingleTabEntity : BaseEntity {
        /**
         * tabUrl : baidu.com
         * townId :
         * releaseStatus : N
         * tabName : 文章
         * tabType : web
         */

         var tabUrl: String? = null
         var townId: String? = null
         var releaseStatus: String? = null
         var tabName: String? = null
         var tabType: String? = null
         var tabIconUrl: String? = null
    }
}
