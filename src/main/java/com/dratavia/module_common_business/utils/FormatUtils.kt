/*
 * Formats timestamps and amounts for display, using fixed date patterns pinned to GMT+8, a number
 * formatter and a relative message-age string. Every method builds its own SimpleDateFormat or
 * DecimalFormat on each call, so no formatter is shared between calls.
 */
package com.dratavia.module_common_business.utils

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class FormatUtils {

    companion object {
        /**
         * 东八区时区标识
         */
        const val GMT8 = "GMT+08:00"

        fun getDateFormatYMD(time: Long): String {
            // The three fixed-pattern methods format in GMT+8 whatever the device time zone is.
            val format = SimpleDateFormat("yyyy-MM-dd")
            val utc8 = TimeZone.getTimeZone(GMT8)
            format.timeZone = utc8
            return format.format(Date(time))
        }
        fun getDateFormatYMDHMS(time: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val utc8 = TimeZone.getTimeZone(GMT8)
            format.timeZone = utc8
            return format.format(Date(time))
        }
        fun getDateFormatYMDHM(time: Long): String {
            val format = SimpleDateFormat("yyyy年MM月dd日HH时mm分")
            val utc8 = TimeZone.getTimeZone(GMT8)
            format.timeZone = utc8
            return format.format(Date(time))
        }
        /**
         *小额格式化
        */
        fun FormatSmallAmount(amount: Double,  isDecimalMode: Boolean): String {
            // "##0" rounds to a whole number using DecimalFormat's default HALF_EVEN rounding, so
            // 2.5 gives "2". Decimal mode keeps up to two digits and drops trailing zeros, so 3.10
            // gives "3.1".
            var myFormatter = DecimalFormat("##0");
            if (isDecimalMode) {
                myFormatter = DecimalFormat("##0.##");
            }  //可以根据业务需求来自定义设置其他格式
            return myFormatter.format(amount)
        }

        /**
         *获取时间
         */
        fun getMessageTime(time: Long): String {
            val current = System.currentTimeMillis()
            val diff = (current - time)
            // The year check and both fallback formats use the device time zone, not GMT8.
            val format = SimpleDateFormat("yyyy");
            val sameYear = format.format(time) == format.format(current)
            return when {
                // Any timestamp later than now is shown as the just-now text.
                diff < 0 -> {
                    //时间晚于当前时间
                    "刚刚"
                }
                diff < 60 * 1000 -> {
                    "${(diff / 1000)}秒前"
                }
                diff < 60 * 60 * 1000 -> {
                    "${(diff / 1000 / 60)}分钟前"
                }
                diff < 24 * 60 * 60 * 1000 -> {
                    "${(diff / 1000 / 60 / 60)}小时前"
                }
                // A difference of exactly 24 h misses both this branch and the hours branch and
                // falls through to the date formats. Between 1 and 3 days the count is rounded, so
                // 36 h gives 2 days.
                diff > 24 * 60 * 60 * 1000
                        && diff < 3 * 24 * 60 * 60 * 1000 -> {
                    "${Math.round((diff / (24 * 60 * 60 * 1000.00)))}天前"
                }
                // From 3 days on, messages from the current year drop the year.
                sameYear -> {
                    SimpleDateFormat("MM-dd HH:mm").format(time)
                }
                else -> {
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(time)
                }
            }
        }
    }
}
