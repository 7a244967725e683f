/*
 * Holds typed references to the app bar, toolbar and frame container of the activity_group_me
 * layout. Its static methods get an instance either by inflating that layout or by wrapping a view
 * that is already inflated. The overloads without a component pass DataBindingUtil's default
 * component to the overloads that take one. Those hand R.layout.activity_group_me to
 * ViewDataBinding, which builds the concrete subclass.
 */
package com.talritro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.talritro.R;

public abstract class ActivityGroupMeBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FrameLayout layoutContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Subclasses pass the views already found in the tree in the order appbar, layoutContainer,
   * toolbar, and the base class keeps the root and the local field count.
   */
  protected ActivityGroupMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, FrameLayout layoutContainer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.layoutContainer = layoutContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityGroupMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGroupMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityGroupMeBinding>inflateInternal(inflater, R.layout.activity_group_me, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGroupMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGroupMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated tree comes back unattached to any
    // container.
    return ViewDataBinding.<ActivityGroupMeBinding>inflateInternal(inflater, R.layout.activity_group_me, null, false, component);
  }

  public static ActivityGroupMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGroupMeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_group_me, because the base bind
    // resolves the binding class from that layout id.
    return (ActivityGroupMeBinding)bind(component, view, R.layout.activity_group_me);
  }
}
