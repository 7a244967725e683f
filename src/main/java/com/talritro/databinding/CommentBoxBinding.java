/*
 * Binding of the comment_box layout: no views: no code reaches into comment_box through its
 * binding. Its static methods inflate that layout or wrap a view already inflated from it;
 * ViewDataBinding builds CommentBoxBindingImpl through the app's mapper.
 */
package com.talritro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talritro.R;

/**
 * Has no view fields; getRoot() is the only way into the inflated comment_box tree.
 */
public abstract class CommentBoxBinding extends ViewDataBinding {
  protected CommentBoxBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // The Impl passes 0 observed fields to this constructor.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CommentBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false the new tree is not added to root, and root serves only for
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommentBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates comment_box and returns its binding.
    return ViewDataBinding.<CommentBoxBinding>inflateInternal(inflater, R.layout.comment_box, root, attachToRoot, component);
  }

  @NonNull
  public static CommentBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters have no effect until the view is
    // added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommentBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CommentBoxBinding>inflateInternal(inflater, R.layout.comment_box, null, false, component);
  }

  public static CommentBoxBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommentBoxBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the view having been inflated from comment_box.
    return (CommentBoxBinding)bind(component, view, R.layout.comment_box);
  }
}
