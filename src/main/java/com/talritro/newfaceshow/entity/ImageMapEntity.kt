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
    val layoutType: Int = 0,
    val spanSize: Int = 0,
    var imageData: ImageData? = null,
    var list: List<ImageData> = arrayListOf(),
) : SectionEntity {

    /**
     * A blank or whitespace-only title makes the entry content, not a header.
     */
    override fun isHeader(): Boolean {
        return title.isNotBlank()
    }

    override fun getItemType(): Int {
        // Headers report -99, so content layoutType values must differ from it.
        return if (isHeader) -99 else layoutType
    }
}
