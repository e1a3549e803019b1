/*
 * Wraps a nullable list of SingleArticleEntity posts in one BaseEntity.
 */
package com.dratavia.ideallife.func.model

import com.dratavia.commonlib.BaseEntity

class RuxinWholeBean : BaseEntity {

    var postingsList: List<SingleArticleEntity>? = null
}
