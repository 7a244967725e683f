/*
 * Tree-node adapter for comments that registers only the parent provider; because getItemType
 * always returns 0, which matches that provider's view type, every node is drawn as a top-level
 * comment.
 */
package com.talritro.ui.faceshow.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class FaceShowCommentAdapter extends BaseNodeAdapter {

    public FaceShowCommentAdapter() {
        super();
        addFullSpanNodeProvider(new FaceShowParentProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        return 0;
    }
}
