/*
 * Shows each expression name as an image by finding the drawable resource with the same name
 * through reflection on R.drawable, one emoji_new_item row per name.
 */
package com.talritro.ui.faceshow.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talritro.R;

import java.lang.reflect.Field;

public class EmojiAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public EmojiAdapter() {
        super(R.layout.emoji_new_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String expression) {
        try {
            Field field = R.drawable.class.getDeclaredField(expression);
            // The resource field is static, so getInt is given null instead of an instance.
            int resourceId = field.getInt(null);
            holder.setImageResource(R.id.emotion, resourceId);
        } catch (Exception e) {
            // names without a matching drawable are skipped
        }
    }
}
