/*
 * Binding of the chat_room_fragment_layout_new layout: no views: no code reaches into
 * chat_room_fragment_layout_new through its binding. Its static methods inflate that layout or
 * wrap a view already inflated from it; ViewDataBinding builds
 * ChatRoomFragmentLayoutNewBindingImpl through the app's mapper.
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
 * Exposes no view fields, so callers use getRoot() to reach the tree.
 */
public abstract class ChatRoomFragmentLayoutNewBinding extends ViewDataBinding {
  protected ChatRoomFragmentLayoutNewBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    // The count of observed fields passed on from the Impl, where it is 0.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ChatRoomFragmentLayoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates into root only if attachToRoot is true; otherwise root just supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatRoomFragmentLayoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The binding is tied to the tree that inflateInternal inflates from
    // chat_room_fragment_layout_new.
    return ViewDataBinding.<ChatRoomFragmentLayoutNewBinding>inflateInternal(inflater, R.layout.chat_room_fragment_layout_new, root, attachToRoot, component);
  }

  @NonNull
  public static ChatRoomFragmentLayoutNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which suits a view that is attached later, for instance in a
    // fragment's view creation.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatRoomFragmentLayoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChatRoomFragmentLayoutNewBinding>inflateInternal(inflater, R.layout.chat_room_fragment_layout_new, null, false, component);
  }

  public static ChatRoomFragmentLayoutNewBinding bind(@NonNull View view) {
    // Fills in the default component and delegates to the two-argument bind.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatRoomFragmentLayoutNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be a root inflated from this layout, otherwise the mapper cannot give a
    // binding of this type for it.
    return (ChatRoomFragmentLayoutNewBinding)bind(component, view, R.layout.chat_room_fragment_layout_new);
  }
}
