/*
 * Holds the data models for the main home page as nested classes under one container. Every model
 * extends BaseEntity and has fields only, with no logic. HeaderEntity groups the top section:
 * AppletEntity entries, an AnnouncementTotalEntity with its own list of notices, and banner cells
 * that reuse WidgetTotalEntity.CellWidgetEntity. WidgetTotalEntity forms a tree:
 * SingleWidgetEntity sections hold CellWidgetEntity and CellAppletEntity items, and each
 * CellWidgetEntity can hold InnerCellEntity children. Almost every field is nullable and starts
 * null, so readers must null-check any value a payload can leave out.
 */
package com.dratavia.module_common_business.data.homepage

import com.dratavia.commonlib.BaseEntity
import java.io.Serializable

/**
 * Declares no fields of its own. The models are nested classes, not inner ones, so each can be
 * created without an outer instance.
 */
class MainHomepageEntity : BaseEntity {

    /**
     * 头部几个入口数据
     */
    class HeaderEntity : BaseEntity , Serializable {
        /**
         * 头部入口数据列表
         */
        var applet:List<AppletEntity> ?=null
        /**
         * 公告栏数据
         */
        var announcement:AnnouncementTotalEntity ?=null
        /**
         * 顶部banner数据
         */
        var banner:List<WidgetTotalEntity.CellWidgetEntity> ?= null
        /**
         * 表头背景图
         */
        var bannerImgUrl: String ?= null

        /**
         * Like every field of this Serializable header, the area name starts null and stays null
         * when it is not supplied, so check it before display.
         */
        var areaName: String? = null
    }

    /**
     * 头部应用封装类
     */
    class AppletEntity : BaseEntity{
        /**
         * This id is declared val with a null initializer, so Kotlin callers can only read it.
         * Every other field in this class has a setter.
         */
        val id: Int ?= null
        /**
         * 应用id
         */
        var appletId: String ?= null
        /**
         * 应用名称
         */
        var applyName: String ?= null
        /**
         * (后台管理默认图片)应用图片
         */
        var applySmallImg: String ?= null
        /**
         * (App自定义图片)应用图片
         */
        var applyImg: String ?= null
        /**
         * 应用描述
         */
        var applyMessage: String ?= null
        /**
         * 应用认证key
         */
        var appSecret: String ?= null
        /**
         * 小程序链接
         */
        var url: String ?= null
        /**
         * 开发者id
         */
        var appId: String ?= null
        /**
         * 当前用户类型
         */
        var applyUserType :String ?= null
        /**
         * 跳转地址
         */
        var applyPropertyId :String ?= null
        /**
         * 跳转类型
         */
        var applyType :String ?= null
        /**
         * 运营者id
         */
        var operatorId :String ?= null
        /**
         * 是否第三方小程序
         * 1 是
         * 0 否
         */
        var silentAuthorization  :String ?= null
        /**
         * 第三方小程序跳转链接
         */
        var urlSchemes  :String ?= null
        /**
         * 是否审核状态 0:未审核，可编辑；1:审核通过；2:待审核；3:审核暂不通过；4:审核不通过；
         */
        var applyAuditingStatus : String ?= null
        /**
         * 需要审核地址类型 1:省 2:市 3:区县 4:小区 0:全部地址（例如：01表示仅省需要审核）
         */
        var applyAddressType : String ?= null
        /**
         * 背景图片路径
         */
        var applyImgBackground : String ?= null
        /**
         * 首页icon样式显示 0:显示自定义 1:显示后台管理默认图片
         */
        var showImg : String ?= null
        /**
         * 首页icon word样式显示 0:显示自定义 1:显示后台管理默认图片
         */
        var showName : String ?= null
        /**
         * 是否自定义应用；  0:不是；1:是；空默认不是
         */
        var definedFlag : String ?= null

        /**
         * 特殊处理的一些item属性
         * isOther为true的话 该item需要特殊处理 是 “查看更多” “上报历史”按钮
         */
        var isOther :Boolean = false

        /**
         * isOther above is the only non-null field here and starts false, so an entry is an
         * ordinary app unless some code sets it to true. urlTypeChild stays null when the payload
         * leaves it out.
         */
        var urlTypeChild : String ?= null
    }

    /**
     * 公告栏封装类
     * 例如：
     * "count": 1,
     *     "force": 0,
     *     "isLast": true,
     *     "isFirst": true,
     *     "start": 0,
     *     "page": 1,
     *     "pageSize": 3
     */
    class AnnouncementTotalEntity : BaseEntity{
        /**
         * page and count are read-only and default to 0, so a missing value reads as zero rather
         * than null.
         */
        val page : Int = 0
        val count : Int = 0
        /**
         * This list is null, not empty, when no notices are supplied, so iterate it with a
         * null-safe call.
         */
        var list : List<SingleAnnouncementTotalEntity> ?= null
        /**
         * One notice. Its blockType string selects picture, jump or activity handling, as its
         * comment lists.
         */
        class SingleAnnouncementTotalEntity: BaseEntity {
            /**
             * Read-only id that defaults to 0 when it is absent.
             */
            val id : Int = 0
            var title : String ?= null
            var publishTime : String ?= null
            /**
             * 1  图片  2  跳转(不区分是否强制跳转)   3 跳转到活动
             */
            var blockType : String ?= null
            /**
             * jumpUrl and jumpType give the link target and its kind for jump-style notices. Both
             * are nullable.
             */
            var jumpUrl : String ?= null
            var jumpType : String ?= null
            /**
             * pictureUrl is val, so Kotlin code can read it but cannot assign it, unlike the
             * fields around it.
             */
            val pictureUrl  : String ?= null
            /**
             * 是否已读  0：未读  1：已读
             */
            var isRead : String ?= null
            var push : String ?= null
        }
    }

    /**
     * 与我相关右下角背景动态图片
     */
    class AppBackgroundEntity  :BaseEntity {
        /**
         * A single image URL, or null when no background is supplied.
         */
        var bannerImgUrl : String ? = null
    }

    /**
     * 与我相关顶部背景轮播图
     */
    class AppBannerEntity  :BaseEntity {
        /**
         * Holds banner entries, not plain URLs. Each AppSingleBannerEntity carries its own imgUrl
         * and linkTypeId.
         */
        var picUrl : List<AppSingleBannerEntity> ?= null
    }

    /**
     * Declared at container level, not inside AppBannerEntity, so it is referenced as
     * MainHomepageEntity.AppSingleBannerEntity.
     */
    class AppSingleBannerEntity : BaseEntity{
        /**
         *  banner图片地址
         */
        var imgUrl  : String ?= null
        /**
         *  banner图连接类型id，服务类型id
         */
        var linkTypeId : String ?= null
    }

    /**
     * 首页小部件（Widget）封装类
     * 属性如下：
     * recommendationTownId:小区id
     * styleNo:样式编号
     * recommendationTitle:板块标题
     * recommendationContentResponseDTOList:板块内容数组
     * recommendationSubheading:板块副标题
     * orderNo:排序号
     * content:点击小部件板块推荐内容
     * imgUrl:图片内容
     * urlType:跳转类型
     * urlSchemes:第三方小程序跳转链接
     */
    class WidgetTotalEntity : BaseEntity{
        /**
         * Sections of the widget area. Each SingleWidgetEntity is one board with its own title and
         * items.
         */
        var list : List<SingleWidgetEntity> ?= null
        class SingleWidgetEntity : BaseEntity{
            /**
             * Read-only town id that defaults to 0 when it is absent.
             */
            val recommendationTownId : Int = 0
            var styleNo : String ?= null
            var recommendationTitle : String ?= null
            /**
             * Content cells of this section. They use the same CellWidgetEntity type as
             * HeaderEntity.banner, so both carry the same fields.
             */
            var recommendationContentResponseDTOList : List<CellWidgetEntity> ?= null
            /**
             * Entries for items that may open a mini program instead of an app screen, kept apart
             * from the content cells above.
             */
            var recommendationInfoList : List<CellAppletEntity> ?= null
            var recommendationSubheading : String ?= null
            /**
             * orderNo is a String, so ordering by it needs a numeric conversion first. Plain text
             * order puts "10" before "9".
             */
            var orderNo : String ?= null
            var content : String ?= null
            var imgUrl : String ?= null
            /**
             * urlType and urlSchemes here are jump data for the whole section, separate from the
             * fields of the same names on each cell.
             */
            var urlType : String ?= null
            var urlSchemes : String ?= null
            var locationDescription : String ?= null
            var locationNo : String ?= null
        }

        /**
         * 该实体类适用于需要面对小程序的item 比如：工具—停车费既可以跳转APP也可能跳转小程序
         * 用在这里表示小程序
         */
        class CellAppletEntity : BaseEntity{
            /**
             * 应用id
             */
            var appId: String ?= null
            /**
             * (后台管理默认图片)应用图片
             */
            var applySmallImg: String ?= null
            /**
             * 应用名称
             */
            var applyName: String ?= null
        }

        /**
         * 板块内容子项表
         * 字段如下：
         * id:主键id
         * title:板块标题
         * subheading:板块副标题
         * url:跳转类型
         * activityEndTime:活动结束时间
         * updateStatus:编辑状态
         * recommendationTitleId:推荐板块内容父表主键ID
         * updateTime:编辑时间
         * code:唯一标识
         * code暂时有三种类型：
         * 1、通用新闻
         * 2、通用服务
         * 3、物业通知
         * imgUrl:图片内容
         * relevanceStatus:关联状态
         * urlTypeChild:跳转类型
         * urlSchemes:跳转通知内容
         * appId :小程序所属的appId
         * applyType:小程序应用类型
         * dataUrl:数据连接
         * applyUserType:小程序对应用户类型
         * status:状态
         * content:内容
         * callParam:第三方小程序跳转参数
         * isOfficial:是否官方（0.微官方）（1.官方）
         * orderNo
         */
        open class CellWidgetEntity : BaseEntity{

            /*活动结束时间*/
            var activityEndTime: String? = null

            /*活动状态(0:未结束；1:已结束；)*/
            var activityStatus: String? = null

            /*应用id*/
            var appId: String? = null

            /*小程序所属的appID*/
            var appIdentify: String? = null

            /**
             * CellWidgetEntity is open, so subclasses inherit every field here. applyType and
             * applyUserType describe the mini program that a cell opens.
             */
            var applyType: String? = null

            var applyUserType: String? = null

            /**
             * Holds the jump parameters passed to a third-party mini program.
             */
            var callParam: String? = null

            var code: String? = null

            var content: String? = null

            /*点击小部件板块推荐内容*/
            var contentText: String? = null

            var dataUrl: String? = null

            var hot: String? = null

            var id: String? = null

            var imgUrl: String? = null

            /*是否收费(0：收费；1：免费）*/
            var isFee: String? = null

            /*是否官方(0:微官方；1：官方)*/
            var isOfficial: String? = null

            /**
             * jumpType and jumpUrl exist only on this class. InnerCellEntity has neither, so child
             * items cannot carry a jump target in these fields.
             */
            var jumpType: String? = null

            var jumpUrl: String? = null

            /*安宁湖、亲情号、7*24小时*/
            var labels: String? = null

            /*排序号*/
            var orderNo: String? = null

            /**
             * Child items of this cell. InnerCellEntity has no child list of its own, so nesting
             * stops at this second level.
             */
            var recommendationContentChildDTOList: List<InnerCellEntity>? = null

            var recommendationContentParentId: String? = null

            var recommendationOrigin: String? = null

            /*发表人*/
            var recommendationPublisher: String? = null

            var recommendationTitleId: String? = null

            var relevanceStatus: String? = null

            /*发布状态*/
            var status: String? = null

            /*副标题*/
            var subheading: String? = null

            /*简介*/
            var subheadingTwo: String? = null

            /*文本内容*/
            var textContent: String? = null

            /*当前日期与创建日期差距*/
            var timeDesc: String? =null

            var title: String? =null

            var updateStatus: String? =null

            var updateTime: String?= null

            var url: String?= null

            var urlType: String?= null

            /**
             * urlTypeChild is nullable. urlSchemes below is the only non-null field of this class
             * and starts as an empty string.
             */
            var urlTypeChild: String?= null

            /**
             * APp首页三张图（例如：新闻等）名称的item，需要跳转APP
             */
            var urlSchemes: String = ""


        }

        /**
         * 内部item
         */
        class InnerCellEntity :BaseEntity{
            /**
             * Shares most field names with CellWidgetEntity. It adds publishTime and lacks
             * activityStatus, contentText, hot, isFee, jumpType, jumpUrl, textContent and the
             * child list.
             */
            var activityEndTime:String ?=null
            var appId:String ?=null
            var appIdentify:String ?=null
            var applyType:String ?=null
            var applyUserType:String ?=null
            var callParam:String ?=null
            var code:String ?=null
            var content:String ?=null
            var dataUrl:String ?=null
            var id:String ?=null
            var imgUrl:String ?=null
            var isOfficial:String ?=null
            var labels:String ?=null
            var orderNo:String ?=null
            /**
             * publishTime appears only at this child level, not on CellWidgetEntity.
             */
            var publishTime:String ?=null
            var recommendationContentParentId:String ?=null
            var recommendationOrigin:String ?=null
            var recommendationPublisher:String ?=null
            var recommendationTitleId:String ?=null
            var relevanceStatus:String ?=null
            var status:String ?=null
            var subheading:String ?=null
            var subheadingTwo:String ?=null
            /**
             * A ready-made text for the gap between the current date and the creation date,
             * matching the field of the same name on the parent cell.
             */
            var timeDesc:String ?=null
            var title:String ?=null
            var updateStatus:String ?=null
            var updateTime:String ?=null
            var url:String ?=null
            var urlType:String ?=null
            var urlTypeChild:String ?=null
            /**
             * Non-null with an empty default, like CellWidgetEntity.urlSchemes, so callers can
             * read it without a null check. Every other field here needs one.
             */
            var urlSchemes : String = ""
        }

    }

}
