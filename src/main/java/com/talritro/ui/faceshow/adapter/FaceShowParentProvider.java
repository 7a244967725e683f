/*
 * Binds a top-level comment row (view type 0, item_comment_parent layout) with a rounded avatar,
 * the author name, a relative time and the content. Plain comments have their emoji codes turned
 * into images. Replies get a prefix naming the target, tinted and clickable to open that user's
 * profile, and then go through the same emoji conversion.
 */
package com.talritro.ui.faceshow.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.EmojiUtil;
import com.talritro.ui.faceshow.bean.FaceShowCommentBean;

import java.util.regex.Pattern;

public class FaceShowParentProvider extends BaseNodeProvider {
    //普通的item
    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode item) {
        FaceShowCommentBean bean = (FaceShowCommentBean) item;
        ImageView imageView = helper.getView(R.id.iv_avatar);
        Glide.with(imageView).load(bean.getUser().getHead()).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(imageView);
        TextView name = helper.getView(R.id.tv_name);
        // The selected state follows the nearby flag, so any state-dependent styling of the name
        // reflects it.
        name.setSelected(bean.getNearby());
        name.setText(bean.getUser().getName());
        // The same seconds-to-milliseconds step as in reply rows: createtime "60" becomes 60000
        // ms.
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(Long.valueOf(bean.getCreatetime()) * 1000));

        if (bean.getToUser() == null) {
            // Matches emoji_ followed by up to three digits, such as emoji_7 or emoji_123; because
            // of {0,3}, a bare emoji_ also matches.
            String expression = "emoji_[\\d]{0,3}";
            SpannableString spannableString = EmojiUtil.getExpressionString(getContext(), bean.getContent(), expression);
            helper.setText(R.id.tv_content, spannableString);
        } else {
            // For a target named abc and content hi this gives 回复abc:hi, where indexOf finds abc
            // at 2 and the first colon at 5, so the span set below covers exactly the name.
            String str = "回复" + bean.getToUser().getName() + ":" + bean.getContent();
            SpannableString spannableString = new SpannableString(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getContext().getResources().getColor(R.color.wx_text_select));
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    // The target's uid is passed under the fuid key for the profile screen to
                    // read.
                    intent.putExtra("fuid", bean.getToUser().getUid());
                    getContext().startActivity(intent);
                }
            };
            spannableString.setSpan(clickableSpan, str.indexOf(bean.getToUser().getName()), str.indexOf(":"), 0);
            TextView textView = helper.getView(R.id.tv_content);

            String expression = "emoji_[\\d]{0,3}";
            Pattern pattern = null;
            pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            try {
                EmojiUtil.dealExpression(getContext(), spannableString, pattern, 0);
            } catch (Exception e) {
                // If the conversion throws, the text is still set below, with the emoji converted
                // so far.
                Log.e("dealExpression", String.valueOf(e.getMessage()), e);
            }
            textView.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan,
            // so the name would not open the profile.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment_parent;
    }

}
