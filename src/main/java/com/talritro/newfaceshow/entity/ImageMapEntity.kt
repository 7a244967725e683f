/*
 * Wraps either a section header or a content row holding one ImageData or a list.
 */
package com.talritro.newfaceshow.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * 管理头部和内容的容器
 */
data class ImageMapEntity(
    val title: String = "",
    val imgLv: Int = 0,
    val spanSize: Int = 0,
    var imageData: ImageData? = null,
    var imageList: MutableList<ImageData> = arrayListOf(),
) : SectionEntity {
    val list get() = imageList

    /**
     * A blank or whitespace-only title makes the entry content, not a header.
     */
    override val isHeader: Boolean get() {
        return title.isNotBlank()
    }

    override val itemType: Int get() {
        // Headers report -99, so content imgLv values must differ from it.
        return if (isHeader) -99 else imgLv
    }
}
