/*
 * Runs the minute, hour and day bucketing on a fixed 255,600,000 ms and prints the label. That
 * value is 71 hours, so diffDay is 2 and the output is "2 天前".
 */
package com.talritro.newfaceshow.utils

import java.util.concurrent.TimeUnit

fun main(){
    val diffMin = TimeUnit.MILLISECONDS.toMinutes(255600000)
    val diffHour = TimeUnit.MILLISECONDS.toHours(255600000)
    val diffDay = TimeUnit.MILLISECONDS.toDays(255600000)


    val txt = when {
        diffMin < 60 -> {
            "$diffMin 分钟前"
        }
        diffHour < 24 -> {
            "$diffHour 小时前"
        }
        diffDay in 1..2 -> { //区间【 】
            "$diffDay 天前"
        }
        else -> "--"
    }
    println(txt)
}
