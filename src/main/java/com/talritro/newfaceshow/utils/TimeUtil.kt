/*
 * Turns a millisecond timestamp into a relative Chinese label measured against the current clock.
 * Once the timestamp is old enough, it falls back to a date string in the default time zone. One
 * overload steps through minutes and hours, and the other steps through 24-hour spans.
 */
package com.talritro.newfaceshow.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeUtil {
    /**
     * The products are computed as Int and then widened; 48 hours is 172,800,000 ms, which still
     * fits in an Int. THREE_DAYS_MS equals 72 hours.
     */
    private const val ONE_DAY_MS: Long = (1000 * 60 * 60 * 24).toLong()
    private const val TWO_DAYS_MS: Long = (1000 * 60 * 60 * 48).toLong()
    private const val THREE_DAYS_MS: Long = (259200000L)
    private const val DAYS = 1000 * 60 * 60 * 24
    private const val DAY_MAX = DAYS * 3

    fun getTimeDescription(timestamp: Long, isTime: Boolean): String {
        val currentTime = System.currentTimeMillis();
        // A timestamp in the future gives a negative diff, which passes the under-60-minutes test
        // and prints a negative minute count.
        val diff = currentTime - timestamp
        val diffMin = TimeUnit.MILLISECONDS.toMinutes(diff)
        val diffHour = TimeUnit.MILLISECONDS.toHours(diff)
        // Example: a diff of 90 minutes gives diffMin 90 and diffHour 1, so the label is "1 小时前";
        // a diff of 30 hours falls through to a date.
        return when {
            diffMin < 60 -> {
                "$diffMin 分钟前"
            }
            diffHour < 24 -> {
                "$diffHour 小时前"
            }
            else -> {
                // isTime picks the full year-month-day hour:minute form over the month-day form.
                if (isTime) {
                    formatDateNYR(timestamp)
                } else {
                    formatDate(timestamp)
                }
            }
        }
    }

    fun getTimeDescription(timestamp: Long): String {
        val currentTime = System.currentTimeMillis();
        val diff = currentTime - timestamp
        return when {
            // Days are counted as elapsed 24-hour spans, not calendar days, so a time from late
            // the previous evening still reads "今天".
            diff < ONE_DAY_MS -> {
                "今天"
            }
            //小于两天
            diff < TWO_DAYS_MS -> {
                "昨天"
            }
            diff < THREE_DAYS_MS -> {
                "三天前"
            }
            else -> {
                formatDate(timestamp)
            }
        }
    }

    private fun formatDate(timestamp: Long): String {
        // A new SimpleDateFormat is built on each call, so no instance is shared between callers.
        val format = SimpleDateFormat("MM-dd")
        format.timeZone = TimeZone.getDefault()
        return format.format(Date(timestamp))
    }

    private fun formatDateNYR(timestamp: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        format.timeZone = TimeZone.getDefault()
        return format.format(Date(timestamp))
    }
}
