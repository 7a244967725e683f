/*
 * Binding of the activity_face_show_comment layout: the comment screen's toolbar, refreshable
 * comment list, input bar and emoji panel. Its static methods inflate that layout or wrap a view
 * already inflated from it; ViewDataBinding builds ActivityFaceShowCommentBindingImpl through the
 * app's mapper.
 */
package com.talritro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talritro.R;

/**
 * Nine final, non-null view fields, each taken once from a slot of the inflated tree. They stay
 * valid for as long as that tree does.
 */
public abstract class ActivityFaceShowCommentBinding extends ViewDataBinding {
  @NonNull
  public final Button commentBtn;

  @NonNull
  public final EditText commentEditBox;

  @NonNull
  public final ImageView delIconIv;

  @NonNull
  public final ImageView emojiIv;

  @NonNull
  public final ConstraintLayout emojiLayout;

  /**
   * recyclerView and rvContent are two separate lists: recyclerView comes from the id
   * recycler_view (slot 8) and rvContent from rv_content (slot 3). Using one in place of the other
   * would fill the wrong list.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final RecyclerView rvContent;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameters are in field-name order, not layout order, and the Impl casts its slots to
   * match; commentBtn, for example, receives slot 6 and toolbar slot 1.
   */
  protected ActivityFaceShowCommentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button commentBtn, EditText commentEditBox, ImageView delIconIv,
      ImageView emojiIv, ConstraintLayout emojiLayout, RecyclerView recyclerView,
      SmartRefreshLayout refresh, RecyclerView rvContent, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentBtn = commentBtn;
    this.commentEditBox = commentEditBox;
    this.delIconIv = delIconIv;
    this.emojiIv = emojiIv;
    this.emojiLayout = emojiLayout;
    this.recyclerView = recyclerView;
    this.refresh = refresh;
    this.rvContent = rvContent;
    this.toolbar = toolbar;
  }

  /**
   * Uses the default binding component and otherwise behaves like the four-argument overload.
   */
  @NonNull
  public static ActivityFaceShowCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFaceShowCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed, so any inflation through these methods yields the comment screen's
    // tree.
    return ViewDataBinding.<ActivityFaceShowCommentBinding>inflateInternal(inflater, R.layout.activity_face_show_comment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFaceShowCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters from the layout file are dropped.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFaceShowCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityFaceShowCommentBinding>inflateInternal(inflater, R.layout.activity_face_show_comment, null, false, component);
  }

  /**
   * For wrapping a tree already inflated from activity_face_show_comment, for example by an
   * activity that set it as its content.
   */
  public static ActivityFaceShowCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFaceShowCommentBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding already attached to the view, or creates one through the mapper.
    return (ActivityFaceShowCommentBinding)bind(component, view, R.layout.activity_face_show_comment);
  }
}
