/*
 * Binds a reply comment row (view type 1, item_comment_child layout) by loading the author's
 * avatar with Glide and showing the author's name, the comment text and a time relative to now
 * taken from the comment's creation timestamp.
 */
package com.talritro.ui.faceshow.adapter;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talritro.R;
import com.talritro.ui.faceshow.bean.FaceShowCommentBean;
import com.talritro.widget.CircleImageView;

public class FaceShowChildProvider extends BaseNodeProvider {
    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode item) {
        FaceShowCommentBean bean = (FaceShowCommentBean) item;
        CircleImageView imageView = helper.getView(R.id.iv_avatar);
        // Glide ties the request to the avatar view and loads the author's head value into the
        // circular image.
        Glide.with(imageView).load(bean.getUser().getHead()).into(imageView);
        helper.setText(R.id.tv_name, bean.getUser().getName());
        String str = "回复" + bean.getToUser().getName() + ":" + bean.getContent();
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.wx_text_select));
            }

            @Override
            public void onClick(@NonNull View widget) {

            }
        }, str.indexOf(bean.getToUser().getName()), str.indexOf(":"), 0);
        helper.setText(R.id.tv_content, bean.getContent());
        // createtime is a numeric string in seconds, and multiplying by 1000 gives milliseconds,
        // so "90" becomes 90000 before TimeUtils turns it into a friendly span from now; a null or
        // non-numeric value makes Long.valueOf throw.
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(Long.valueOf(bean.getCreatetime()) * 1000));
    }

    @Override
    public int getItemViewType() {
        // The node adapter must report this same type for an item before this provider is chosen
        // to bind it.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment_child;
    }
}
