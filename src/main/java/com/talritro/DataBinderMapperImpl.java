/*
 * Maps Android layout resource ids and root-view tags to the data binding classes for nine
 * layouts, and lists dependent mappers for layouts it does not handle. A layout id is first turned
 * into a small local number through INTERNAL_LAYOUT_ID_LOOKUP, which picks a switch case. The root
 * view's tag must then match that layout's expected tag string before the binding is constructed.
 * getLayoutId goes the other way, from tag to layout id, through InnerLayoutIdLookup, and
 * convertBrIdToString reads InnerBrLookup. All tables are filled once in static initializers and
 * only read afterwards.
 */
package com.talritro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talritro.databinding.ActivityBalanceDetailBindingImpl;
import com.talritro.databinding.ActivityFaceShowCommentBindingImpl;
import com.talritro.databinding.ActivityGroupMeBindingImpl;
import com.talritro.databinding.ActivityMeBindingImpl;
import com.talritro.databinding.ChatRoomFragmentLayoutNewBindingImpl;
import com.talritro.databinding.CommentBoxBindingImpl;
import com.talritro.databinding.FragmentFieldSystemBindingImpl;
import com.talritro.databinding.ItemCommentChildBindingImpl;
import com.talritro.databinding.ItemCommentParentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout not handled here.
   */
  private static final int LAYOUT_ACTIVITYBALANCEDETAIL = 1;

  private static final int LAYOUT_ACTIVITYFACESHOWCOMMENT = 2;

  private static final int LAYOUT_ACTIVITYGROUPME = 3;

  private static final int LAYOUT_ACTIVITYME = 4;

  private static final int LAYOUT_CHATROOMFRAGMENTLAYOUTNEW = 5;

  private static final int LAYOUT_COMMENTBOX = 6;

  private static final int LAYOUT_FRAGMENTFIELDSYSTEM = 7;

  private static final int LAYOUT_ITEMCOMMENTCHILD = 8;

  private static final int LAYOUT_ITEMCOMMENTPARENT = 9;

  /**
   * Keyed by R.layout id and valued by the local numbers above, sized for the nine entries put in
   * the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_balance_detail, LAYOUT_ACTIVITYBALANCEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_face_show_comment, LAYOUT_ACTIVITYFACESHOWCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_group_me, LAYOUT_ACTIVITYGROUPME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_me, LAYOUT_ACTIVITYME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_room_fragment_layout_new, LAYOUT_CHATROOMFRAGMENTLAYOUTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_box, LAYOUT_COMMENTBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_field_system, LAYOUT_FRAGMENTFIELDSYSTEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comment_child, LAYOUT_ITEMCOMMENTCHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comment_parent, LAYOUT_ITEMCOMMENTPARENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id absent from the table gives 0, the if is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag decides whether the view matches the layout, so a missing tag throws instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBALANCEDETAIL: {
          // Each case accepts only its exact tag string. Any other tag throws
          // IllegalArgumentException naming the layout and the tag received, so no binding is
          // built over a view tree it does not match.
          if ("layout/activity_balance_detail_0".equals(tag)) {
            return new ActivityBalanceDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_balance_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACESHOWCOMMENT: {
          if ("layout/activity_face_show_comment_0".equals(tag)) {
            return new ActivityFaceShowCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_face_show_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPME: {
          if ("layout/activity_group_me_0".equals(tag)) {
            return new ActivityGroupMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_me is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYME: {
          if ("layout/activity_me_0".equals(tag)) {
            return new ActivityMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_me is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATROOMFRAGMENTLAYOUTNEW: {
          if ("layout/chat_room_fragment_layout_new_0".equals(tag)) {
            return new ChatRoomFragmentLayoutNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_room_fragment_layout_new is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTBOX: {
          if ("layout/comment_box_0".equals(tag)) {
            return new CommentBoxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_box is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIELDSYSTEM: {
          if ("layout/fragment_field_system_0".equals(tag)) {
            return new FragmentFieldSystemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_field_system is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMENTCHILD: {
          if ("layout/item_comment_child_0".equals(tag)) {
            return new ItemCommentChildBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comment_child is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMMENTPARENT: {
          if ("layout/item_comment_parent_0".equals(tag)) {
            return new ItemCommentParentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comment_parent is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, because every known id
    // returns or throws inside the switch.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup. For a known layout, only the first
    // view's tag is checked, throwing if it is missing. No case here builds a binding, so a call
    // that passes the check ends with null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the tag checks in getDataBinder: "layout/comment_box_0" gives
    // R.layout.comment_box, and a null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for absent keys, so only id 0 yields a name, "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Adds the mappers of the base adapters module and of com.chad.library, with new instances on
    // each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static nested holders are initialized on first access, so each table is built only when
   * convertBrIdToString or getLayoutId first reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      // Keys must equal the tag strings checked in getDataBinder so that both lookup directions
      // agree.
      sKeys.put("layout/activity_balance_detail_0", R.layout.activity_balance_detail);
      sKeys.put("layout/activity_face_show_comment_0", R.layout.activity_face_show_comment);
      sKeys.put("layout/activity_group_me_0", R.layout.activity_group_me);
      sKeys.put("layout/activity_me_0", R.layout.activity_me);
      sKeys.put("layout/chat_room_fragment_layout_new_0", R.layout.chat_room_fragment_layout_new);
      sKeys.put("layout/comment_box_0", R.layout.comment_box);
      sKeys.put("layout/fragment_field_system_0", R.layout.fragment_field_system);
      sKeys.put("layout/item_comment_child_0", R.layout.item_comment_child);
      sKeys.put("layout/item_comment_parent_0", R.layout.item_comment_parent);
    }
  }
}
