/*
 * Describes one room in a residential area together with its household members, each member
 * carrying contact, identity, face image and authentication fields.
 */
package com.dratavia.module_safeguard.data

import com.dratavia.commonlib.BaseEntity

import java.io.Serializable

class FacePassEntity : BaseEntity {
  val areaId: String? = null //区域id
  val areaName: String? = null //区域名称
  val bldName: String? = null //楼名称
  val roomId: String? = null //房间id
  val roomName: String? = null //房间名称
  val townId: Int = 0 //小区id

  var familyList: List<SingleFaceEntity>? = null

  /**
   * Members also implement Serializable, so a single member can be put into an Intent or Bundle on
   * its own.
   */
  class SingleFaceEntity : BaseEntity, Serializable {
    val cellphone: String? = null //成员手机号码
    val customerType: String? = null //成员关系(业主、家庭成员、租客)
    val faceUrl: String? = null //人脸Url
    val id: String? = null //人员的id(关系表id)
    val idCard: String? = null //身份证号
    val isAuth: Int = 0 //是否已认证成功(0否,1是)
    val nickName: String? = null //成员昵称
    val openId: String? = null //成员ID
    val realName: String? = null //成员姓名
    val userPhone: String? = null //用户登录的手机号
  }
}
