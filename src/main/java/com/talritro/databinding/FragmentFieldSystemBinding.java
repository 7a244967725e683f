/*
 * Binding of the fragment_field_system layout: the refresh layout and the expandable university
 * list of FragmentFieldSystem. Its static methods inflate that layout or wrap a view already
 * inflated from it; ViewDataBinding builds FragmentFieldSystemBindingImpl through the app's
 * mapper.
 */
package com.talritro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talritro.R;

/**
 * Two final, non-null views taken from the inflated tree. The expandable list is an
 * ExpandableListView rather than a RecyclerView, so it needs an ExpandableListAdapter.
 */
public abstract class FragmentFieldSystemBinding extends ViewDataBinding {
  @NonNull
  public final SmartRefreshLayout refresh;

  @NonNull
  public final ExpandableListView rvGroup;

  /**
   * Receives the views already cast from the mapped slots, together with the count of observed
   * fields.
   */
  protected FragmentFieldSystemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SmartRefreshLayout refresh, ExpandableListView rvGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refresh = refresh;
    this.rvGroup = rvGroup;
  }

  @NonNull
  public static FragmentFieldSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component; attachToRoot decides whether the tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFieldSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to fragment_field_system.
    return ViewDataBinding.<FragmentFieldSystemBinding>inflateInternal(inflater, R.layout.fragment_field_system, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFieldSystemBinding inflate(@NonNull LayoutInflater inflater) {
    // Suits a fragment that returns getRoot() as its view and lets the fragment manager attach it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFieldSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and no attaching, so only the layout's own attributes apply to the root.
    return ViewDataBinding.<FragmentFieldSystemBinding>inflateInternal(inflater, R.layout.fragment_field_system, null, false, component);
  }

  public static FragmentFieldSystemBinding bind(@NonNull View view) {
    // Takes a view already inflated from fragment_field_system and returns its binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFieldSystemBinding bind(@NonNull View view, @Nullable Object component) {
    // Fails the cast if the view was inflated from some other layout.
    return (FragmentFieldSystemBinding)bind(component, view, R.layout.fragment_field_system);
  }
}
