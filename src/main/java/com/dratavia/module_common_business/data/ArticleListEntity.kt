/*
 * Page of articles: a nullable list of SingleArticleEntity plus a total count that starts at 0.
 */
package com.dratavia.module_common_business.data

import com.dratavia.commonlib.BaseEntity

import java.util.ArrayList

class ArticleListEntity : BaseEntity {
    var data: ArrayList<SingleArticleEntity>? = null
    var total: Int = 0
}
