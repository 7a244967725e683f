/*
 * Binds message rows: an avatar with rounded corners, the content picture, the nickname and a time
 * string. It then switches between the like icon and the content text depending on whether type
 * equals "10061". The adapter starts with an empty list.
 */
package com.talritro.newfaceshow.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talritro.R
import com.talritro.adapter.EmojiUtil
import com.talritro.newfaceshow.entity.FaceShowMessageData
import com.talritro.newfaceshow.utils.TimeUtil

class FaceShowMessageAdapter:BaseQuickAdapter<FaceShowMessageData,BaseViewHolder>(R.layout.item_face_show_message_detail_layout, data = mutableListOf()){
    override fun convert(helper: BaseViewHolder, item: FaceShowMessageData) {
        Glide.with(context).load(item.head)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(15))).into(helper.getView<ImageView>(R.id.avatarIv))
        Glide.with(context).load(item.picture).into(helper.getView<ImageView>(R.id.contentIv))
        helper.setText(R.id.nickNameTv,item.name)
        // createtime is multiplied by 1000 before TimeUtil builds the description.
        helper.setText(R.id.timeTv,TimeUtil.getTimeDescription(item.createtime * 1000, true))
        // These two setGone calls are complementary: type "10061" hides the like icon, and any
        // other type hides the content text.
        helper.setGone(R.id.likeIv,item.type=="10061")
        helper.setGone(R.id.contentTv,item.type!="10061")
        if(item.type=="10061"){
            // A huifu_tag of "1" first formats name and content through replied_to_you. Either
            // way, tokens matching emoji_ plus up to three digits, such as emoji_7 or emoji_123,
            // are passed to EmojiUtil.
            if(item.huifu_tag =="1"){
                val replyText=context.getString(R.string.replied_to_you,item.name,item.content)
                helper.setText(R.id.contentTv, EmojiUtil.getExpressionString(context,replyText, "emoji_[\\d]{0,3}"))
            }else{
                helper.setText(R.id.contentTv, EmojiUtil.getExpressionString(context, item.content, "emoji_[\\d]{0,3}"))
            }
        }else{
            helper.setText(R.id.contentTv,context.getString(R.string.like_you_text,item.name))
        }
    }

}
