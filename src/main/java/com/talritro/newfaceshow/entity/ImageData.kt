/*
 * Holds one image item with its owner, counts and upload time, and presents every item to a
 * multi-item adapter as one row type.
 */
package com.talritro.newfaceshow.entity

import android.annotation.SuppressLint
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.talritro.entity.User
import com.talritro.newfaceshow.utils.TimeUtil

data class ImageData (
    val id: String,
    val uid: String = "",
    val groupid: String = "",
    val picture: String = "",
    val comment: String = "",
    val praise: String = "",
    val createtime: Long = 0,
    val title: String = "",
    val ispraise: String = "",
    val picturelarge: String = "",
    val new: NewX? = null,
    val user: User? = null,
    val fenshu: Int = 0,
    val size: Int = 0,
) :  MultiItemEntity {
    /**
     * Converts seconds to milliseconds before formatting, so createtime 60 is passed as 60000.
     */
    @SuppressLint("SimpleDateFormat")
    fun dataTime(): String {
        // createtime is in seconds
        return TimeUtil.getTimeDescription(createtime * 1000)
    }

    /**
     * Always 0, so every ImageData shares one adapter view type.
     */
    override val itemType: Int get() {
        return 0
    }
}
