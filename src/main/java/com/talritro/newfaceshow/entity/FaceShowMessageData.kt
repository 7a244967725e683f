/*
 * Immutable record of one message: head, name, content, picture, type tags and a Long createtime.
 */
package com.talritro.newfaceshow.entity

data class FaceShowMessageData(
    val head: String,
    val name: String,
    val content: String,
    val huifu_tag: String,
    val type: String,
    val galleryid: String,
    val picture: String,
    val createtime: Long
)
