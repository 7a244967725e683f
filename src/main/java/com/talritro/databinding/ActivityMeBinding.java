/*
 * Declares final, typed references to every view with an id in the activity_me layout, and static
 * factories that inflate that layout or wrap a view that already exists. The views include the app
 * bar, toolbar, scroll view, header image, camera icon, the row containers with their texts, the
 * mute toggle and the logout button. Callers reach views directly through these fields instead of
 * searching the tree. Factories without a component fall through to the overloads that take one,
 * and those pass R.layout.activity_me to ViewDataBinding so it can build the concrete subclass.
 */
package com.talritro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.talritro.R;
import com.talritro.widget.CircleImageView;

public abstract class ActivityMeBinding extends ViewDataBinding {
  /**
   * Every field below is assigned once in the constructor; ActivityMeBindingImpl fills this one
   * from slot 57 of its mapped view array.
   */
  @NonNull
  public final TextView aboutHint;

  @NonNull
  public final RelativeLayout aboutLayout;

  /**
   * Filled from slot 1; the toolbar at slot 2 is held separately in toolbar.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView balance;

  @NonNull
  public final RelativeLayout balanceLayout;

  @NonNull
  public final TextView blockHint;

  @NonNull
  public final RelativeLayout blockLayout;

  @NonNull
  public final RelativeLayout canvassLayout;

  @NonNull
  public final TextView checkUpgradeHint;

  @NonNull
  public final TextView clearCacheHint;

  @NonNull
  public final RelativeLayout clearLayout;

  @NonNull
  public final TextView contactHint;

  @NonNull
  public final RelativeLayout contactLayout;

  @NonNull
  public final LinearLayout functionLayout;

  @NonNull
  public final TextView gender;

  @NonNull
  public final TextView genderHint;

  @NonNull
  public final RelativeLayout genderLayout;

  /**
   * ImageView from slot 7, next to the header image at slot 6.
   */
  @NonNull
  public final ImageView groupMeCameraIcon;

  /**
   * Typed as the app's own CircleImageView, so the Impl casts slot 6 to that class and not to
   * ImageView.
   */
  @NonNull
  public final CircleImageView header;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView interestLabelHint;

  @NonNull
  public final RelativeLayout interestLayout;

  @NonNull
  public final TextView job;

  @NonNull
  public final RelativeLayout jobLayout;

  @NonNull
  public final TextView language;

  @NonNull
  public final RelativeLayout languageLayout;

  @NonNull
  public final LinearLayout llGroup;

  /**
   * Button from slot 64, the highest slot, which is why the Impl sizes its array at 65.
   */
  @NonNull
  public final Button logoutBtn;

  @NonNull
  public final RelativeLayout modifyLayout;

  @NonNull
  public final TextView modifyPasswordHint;

  /**
   * A ToggleButton from slot 55, between muteHint at slot 54 and aboutLayout at slot 56.
   */
  @NonNull
  public final ToggleButton muteBtn;

  @NonNull
  public final TextView muteHint;

  @NonNull
  public final RelativeLayout muteLayout;

  @NonNull
  public final TextView myBalanceHint;

  @NonNull
  public final TextView myCanvassHint;

  @NonNull
  public final TextView myJobHint;

  @NonNull
  public final TextView myQrcodeHint;

  @NonNull
  public final TextView myRewardHint;

  @NonNull
  public final TextView myVoteHint;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView nicknameHint;

  @NonNull
  public final RelativeLayout nicknameLayout;

  @NonNull
  public final RelativeLayout protocalLayout;

  @NonNull
  public final TextView protocalMine;

  @NonNull
  public final TextView reward;

  @NonNull
  public final RelativeLayout rewardLayout;

  @NonNull
  public final RelativeLayout scanLayout;

  /**
   * NestedScrollView from slot 3.
   */
  @NonNull
  public final NestedScrollView scrollview;

  @NonNull
  public final TextView seatNumHint;

  @NonNull
  public final RelativeLayout seatNumLayout;

  /**
   * A TextView bound to R.id.set_number at slot 31, beside seatNumHint at slot 30.
   */
  @NonNull
  public final TextView setNumber;

  @NonNull
  public final TextView sign;

  @NonNull
  public final TextView signHint;

  @NonNull
  public final RelativeLayout signLayout;

  @NonNull
  public final LinearLayout signLeftLayout;

  /**
   * ImageView from slot 18.
   */
  @NonNull
  public final ImageView signarrow;

  @NonNull
  public final TextView standNumHint;

  @NonNull
  public final RelativeLayout standNumLayout;

  @NonNull
  public final TextView standNumber;

  @NonNull
  public final TextView switchLanguageHint;

  @NonNull
  public final Toolbar toolbar;

  /**
   * RelativeLayout from slot 4.
   */
  @NonNull
  public final RelativeLayout topBg;

  @NonNull
  public final RelativeLayout upgradeLayout;

  @NonNull
  public final RelativeLayout voteLayout;

  /**
   * Parameters are in alphabetical field order, the same order as the fields, and
   * ActivityMeBindingImpl passes its mapped slots in exactly this order. Adding, removing or
   * renaming a view means changing this list, the assignments below and the Impl's argument list
   * together, or views land in the wrong fields or a cast fails.
   */
  protected ActivityMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView aboutHint, RelativeLayout aboutLayout, AppBarLayout appbar, TextView balance,
      RelativeLayout balanceLayout, TextView blockHint, RelativeLayout blockLayout,
      RelativeLayout canvassLayout, TextView checkUpgradeHint, TextView clearCacheHint,
      RelativeLayout clearLayout, TextView contactHint, RelativeLayout contactLayout,
      LinearLayout functionLayout, TextView gender, TextView genderHint,
      RelativeLayout genderLayout, ImageView groupMeCameraIcon, CircleImageView header,
      LinearLayout headerLayout, TextView interestLabelHint, RelativeLayout interestLayout,
      TextView job, RelativeLayout jobLayout, TextView language, RelativeLayout languageLayout,
      LinearLayout llGroup, Button logoutBtn, RelativeLayout modifyLayout,
      TextView modifyPasswordHint, ToggleButton muteBtn, TextView muteHint,
      RelativeLayout muteLayout, TextView myBalanceHint, TextView myCanvassHint,
      TextView myJobHint, TextView myQrcodeHint, TextView myRewardHint, TextView myVoteHint,
      TextView nickname, TextView nicknameHint, RelativeLayout nicknameLayout,
      RelativeLayout protocalLayout, TextView protocalMine, TextView reward,
      RelativeLayout rewardLayout, RelativeLayout scanLayout, NestedScrollView scrollview,
      TextView seatNumHint, RelativeLayout seatNumLayout, TextView setNumber, TextView sign,
      TextView signHint, RelativeLayout signLayout, LinearLayout signLeftLayout,
      ImageView signarrow, TextView standNumHint, RelativeLayout standNumLayout,
      TextView standNumber, TextView switchLanguageHint, Toolbar toolbar, RelativeLayout topBg,
      RelativeLayout upgradeLayout, RelativeLayout voteLayout) {
    // The base class takes the component, the root and the number of observed local fields, and
    // the views are stored afterwards.
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutHint = aboutHint;
    this.aboutLayout = aboutLayout;
    this.appbar = appbar;
    this.balance = balance;
    this.balanceLayout = balanceLayout;
    this.blockHint = blockHint;
    this.blockLayout = blockLayout;
    this.canvassLayout = canvassLayout;
    this.checkUpgradeHint = checkUpgradeHint;
    this.clearCacheHint = clearCacheHint;
    this.clearLayout = clearLayout;
    this.contactHint = contactHint;
    this.contactLayout = contactLayout;
    this.functionLayout = functionLayout;
    this.gender = gender;
    this.genderHint = genderHint;
    this.genderLayout = genderLayout;
    this.groupMeCameraIcon = groupMeCameraIcon;
    this.header = header;
    this.headerLayout = headerLayout;
    this.interestLabelHint = interestLabelHint;
    this.interestLayout = interestLayout;
    this.job = job;
    this.jobLayout = jobLayout;
    this.language = language;
    this.languageLayout = languageLayout;
    this.llGroup = llGroup;
    this.logoutBtn = logoutBtn;
    this.modifyLayout = modifyLayout;
    this.modifyPasswordHint = modifyPasswordHint;
    this.muteBtn = muteBtn;
    this.muteHint = muteHint;
    this.muteLayout = muteLayout;
    this.myBalanceHint = myBalanceHint;
    this.myCanvassHint = myCanvassHint;
    this.myJobHint = myJobHint;
    this.myQrcodeHint = myQrcodeHint;
    this.myRewardHint = myRewardHint;
    this.myVoteHint = myVoteHint;
    this.nickname = nickname;
    this.nicknameHint = nicknameHint;
    this.nicknameLayout = nicknameLayout;
    this.protocalLayout = protocalLayout;
    this.protocalMine = protocalMine;
    this.reward = reward;
    this.rewardLayout = rewardLayout;
    this.scanLayout = scanLayout;
    this.scrollview = scrollview;
    this.seatNumHint = seatNumHint;
    this.seatNumLayout = seatNumLayout;
    this.setNumber = setNumber;
    this.sign = sign;
    this.signHint = signHint;
    this.signLayout = signLayout;
    this.signLeftLayout = signLeftLayout;
    this.signarrow = signarrow;
    this.standNumHint = standNumHint;
    this.standNumLayout = standNumLayout;
    this.standNumber = standNumber;
    this.switchLanguageHint = switchLanguageHint;
    this.toolbar = toolbar;
    this.topBg = topBg;
    this.upgradeLayout = upgradeLayout;
    this.voteLayout = voteLayout;
  }

  /**
   * Uses DataBindingUtil's default component; when attachToRoot is true, the inflated tree has
   * also been added to root.
   */
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the layout id so the base class can pick and construct the matching binding class.
   */
  @NonNull
  @Deprecated
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMeBinding>inflateInternal(inflater, R.layout.activity_me, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no container's layout params are applied and the caller must
   * attach the root itself.
   */
  @NonNull
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false leave the inflated tree standalone.
    return ViewDataBinding.<ActivityMeBinding>inflateInternal(inflater, R.layout.activity_me, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_me, using the default component.
   */
  public static ActivityMeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view's layout is activity_me, because the base bind resolves the
    // binding class from that id.
    return (ActivityMeBinding)bind(component, view, R.layout.activity_me);
  }
}
