/*
 * Hosts MeFragment for the group passed to it. launch puts the group into the intent, and initView
 * registers with EventBus. initView then forwards the same group as the fragment's argument and
 * puts the fragment into layout_container. A posted exit string closes the screen, and onDestroy
 * unregisters from EventBus.
 */
package com.talritro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talritro.R;
import com.talritro.base.BaseBindingActivity;
import com.talritro.databinding.ActivityGroupMeBinding;
import com.talritro.entity.Group;
import com.talritro.fragment.MeFragment;

import de.greenrobot.event.EventBus;

public class GroupMeActivity extends BaseBindingActivity<ActivityGroupMeBinding> {

  /**
   * Group must be Serializable, because it is put as an extra here and read back with
   * getSerializableExtra.
   */
  public static void launch(Context context, Group group){
    Intent intent = new Intent(context, GroupMeActivity.class);
    intent.putExtra("group", group);
    context.startActivity(intent);
  }

  @Override
  public int initContentView(Bundle savedInstanceState) {
    return R.layout.activity_group_me;
  }

  @Override
  public void initView() {
    initToolbar(binding.toolbar, getString(R.string.me_center));

    // The guard keeps the activity from registering twice; EventBus rejects a subscriber that is
    // already registered.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    MeFragment meFragment = new MeFragment();
    // This is null when the activity was started without a "group" extra, and it is passed to the
    // fragment unchanged.
    Group group = (Group) getIntent().getSerializableExtra("group");

    //关键的一步，设置Fragment需要传递的参数
    Bundle bundle = new Bundle();
    bundle.putSerializable("group", group);
    meFragment.setArguments(bundle);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    // replace removes any fragment already in the container before adding this one.
    transaction.replace(R.id.layout_container, meFragment);
    transaction.commit();
  }

  /**
   * EventBus calls methods with this name on the main thread for every posted String. Only the
   * exact LoginActivity exit string finishes the activity.
   */
  public void onEventMainThread(String event) {
    if (event.equals("com.talritro.LoginActivity.EXIT")) {
      finish();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The guard mirrors the one in initView, so unregister runs only if registration took place.
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
  }
}
