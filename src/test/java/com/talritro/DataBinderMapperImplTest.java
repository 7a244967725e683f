/*
 * Checks the generated data-binding mapper. Each data-bound layout, inflated through
 * DataBindingUtil, must yield its matching generated binding class, with the binding's view fields
 * pointing at the real views of the inflated tree. Binding a view that was inflated from a
 * different layout must be rejected with the mapper's tag message.
 */
package com.talritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talritro.databinding.ActivityBalanceDetailBindingImpl;
import com.talritro.databinding.ActivityFaceShowCommentBindingImpl;
import com.talritro.databinding.ActivityGroupMeBindingImpl;
import com.talritro.databinding.ActivityMeBinding;
import com.talritro.databinding.ActivityMeBindingImpl;
import com.talritro.databinding.ChatRoomFragmentLayoutNewBindingImpl;
import com.talritro.databinding.CommentBoxBindingImpl;
import com.talritro.databinding.FragmentFieldSystemBindingImpl;
import com.talritro.databinding.ItemCommentChildBindingImpl;
import com.talritro.databinding.ItemCommentParentBinding;
import com.talritro.databinding.ItemCommentParentBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android resources and inflation, so the real generated binding classes
 * run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
  /**
   * The inflater is wrapped in the app theme so that theme attributes used by these layouts
   * resolve during inflation.
   */
  private final LayoutInflater inflater = LayoutInflater.from(
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

  /**
   * The loop checks that the mapper's dispatch sends each layout id to its own binding class. The
   * second part checks that the fields of one binding are the views found in the inflated tree.
   */
  @Test
  public void eachBoundLayoutInflatesToItsBinding() {
    // This array is parallel to the bindings array, so the entries at the same index must stay
    // paired. Adding a layout means adding its class at the same position.
    int[] layouts = {R.layout.activity_balance_detail, R.layout.activity_face_show_comment,
        R.layout.activity_group_me, R.layout.activity_me, R.layout.chat_room_fragment_layout_new,
        R.layout.comment_box, R.layout.fragment_field_system, R.layout.item_comment_child,
        R.layout.item_comment_parent};
    Class<?>[] bindings = {ActivityBalanceDetailBindingImpl.class,
        ActivityFaceShowCommentBindingImpl.class, ActivityGroupMeBindingImpl.class,
        ActivityMeBindingImpl.class, ChatRoomFragmentLayoutNewBindingImpl.class,
        CommentBoxBindingImpl.class, FragmentFieldSystemBindingImpl.class,
        ItemCommentChildBindingImpl.class, ItemCommentParentBindingImpl.class};
    // Both arrays are walked with one index, so a length mismatch would fail with an index error
    // or skip the extra classes.
    for (int i = 0; i < layouts.length; i++) {
      // A null parent with attachToParent false makes the binding inflate a detached root, which
      // is enough for the mapper to pick the class.
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, layouts[i], null, false);
      assertEquals(bindings[i], binding.getClass());
    }

    // The me layout is inflated again through the abstract binding type, to reach its generated
    // view fields.
    ActivityMeBinding me = DataBindingUtil.inflate(inflater, R.layout.activity_me, null, false);
    // The assertion checks for the same instance, not an equal view, so the field must hold the
    // very view in the tree.
    assertSame(me.getRoot().findViewById(R.id.header), me.header);
    assertSame(me.getRoot().findViewById(R.id.mute_btn), me.muteBtn);
  }

  /**
   * A comment box view carries the tag of its own layout, so binding it as an item_comment_parent
   * must fail the tag check.
   */
  @Test
  public void bindRefusesViewOfAnotherLayout() {
    // The plain LayoutInflater is used here so the view is not already bound before the wrong bind
    // call runs.
    View commentBox = inflater.inflate(R.layout.comment_box, null, false);
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> ItemCommentParentBinding.bind(commentBox));
    // The message names the expected layout and echoes the tag received from the root view, which
    // is the comment box's layout tag.
    assertEquals("The tag for item_comment_parent is invalid. Received: layout/comment_box_0",
        e.getMessage());
  }
}
