/*
 * Checks that FaceShowData.getList turns pictures of one day, each with a size and a creation time
 * in seconds, into adapter rows of fixed item types.
 */
package com.talritro.newfaceshow

import com.talritro.newfaceshow.entity.ImageData
import com.talritro.newfaceshow.utils.FaceShowData
import com.talritro.newfaceshow.utils.IMG
import com.talritro.newfaceshow.utils.IMG_OTHER_LV
import com.talritro.newfaceshow.utils.IMG_RIGHT_LV
import org.junit.Assert.assertEquals
import org.junit.Test

/** One day's pictures become a header, the wide picture, then rows for the adapter's item types. */
class FaceShowDataTest {
    @Test
    fun dayGroupsBecomeHeaderWideImageAndRows() {
        // Seconds since the epoch. Every picture gets this same time, so all of them fall into one
        // day's group.
        val now = System.currentTimeMillis() / 1000
        val images = listOf(ImageData("big", size = 3, createtime = now)) +
                (1..10).map { ImageData("s$it", size = 1, createtime = now) }

        val rows = FaceShowData.getList(images)

        assertEquals(listOf(-99, IMG, IMG_RIGHT_LV, IMG_OTHER_LV), rows.map { it.itemType })
        assertEquals("big", rows[1].imageData?.id)
        // The first row takes eight of the ten size-1 pictures, which leaves s9 and s10 for the
        // last row.
        assertEquals(8, rows[2].list.size)
        assertEquals(listOf("s9", "s10"), rows[3].list.map { it.id })
    }
}
