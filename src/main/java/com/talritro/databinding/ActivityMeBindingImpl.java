/*
 * Builds the concrete binding for activity_me. It walks the inflated tree once and collects the
 * root and 64 views with ids into a 65-slot array. It then casts each slot into the parameter list
 * that ActivityMeBinding's constructor expects. A dirty-flag word, read and written under the
 * instance lock, tells the base class whether a rebind is pending, and invalidateAll,
 * hasPendingBindings and executeBindings only set, read and clear it.
 */
package com.talritro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talritro.R;

public class ActivityMeBindingImpl extends ActivityMeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because the layout has no included layouts that need their own bindings.
        sIncludes = null;
        // Keys are view ids and values are slots in the array built by mapBindings; slot 0 is
        // taken by the root, so ids run from 1 upward, e.g. R.id.header goes to slot 6 and ends up
        // in the header field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.scrollview, 3);
        sViewsWithIds.put(R.id.top_bg, 4);
        sViewsWithIds.put(R.id.headerLayout, 5);
        sViewsWithIds.put(R.id.header, 6);
        sViewsWithIds.put(R.id.group_me_camera_icon, 7);
        sViewsWithIds.put(R.id.functionLayout, 8);
        sViewsWithIds.put(R.id.nicknameLayout, 9);
        sViewsWithIds.put(R.id.nicknameHint, 10);
        sViewsWithIds.put(R.id.nickname, 11);
        sViewsWithIds.put(R.id.genderLayout, 12);
        sViewsWithIds.put(R.id.genderHint, 13);
        sViewsWithIds.put(R.id.gender, 14);
        sViewsWithIds.put(R.id.signLayout, 15);
        sViewsWithIds.put(R.id.signLeftLayout, 16);
        sViewsWithIds.put(R.id.signHint, 17);
        sViewsWithIds.put(R.id.signarrow, 18);
        sViewsWithIds.put(R.id.sign, 19);
        sViewsWithIds.put(R.id.scanLayout, 20);
        sViewsWithIds.put(R.id.my_qrcodeHint, 21);
        sViewsWithIds.put(R.id.jobLayout, 22);
        sViewsWithIds.put(R.id.my_jobHint, 23);
        sViewsWithIds.put(R.id.job, 24);
        sViewsWithIds.put(R.id.ll_group, 25);
        sViewsWithIds.put(R.id.standNumLayout, 26);
        sViewsWithIds.put(R.id.stand_numHint, 27);
        sViewsWithIds.put(R.id.stand_number, 28);
        sViewsWithIds.put(R.id.seatNumLayout, 29);
        sViewsWithIds.put(R.id.seat_numHint, 30);
        sViewsWithIds.put(R.id.set_number, 31);
        sViewsWithIds.put(R.id.interestLayout, 32);
        sViewsWithIds.put(R.id.interest_labelHint, 33);
        sViewsWithIds.put(R.id.voteLayout, 34);
        sViewsWithIds.put(R.id.my_voteHint, 35);
        sViewsWithIds.put(R.id.canvassLayout, 36);
        sViewsWithIds.put(R.id.my_canvassHint, 37);
        sViewsWithIds.put(R.id.balanceLayout, 38);
        sViewsWithIds.put(R.id.my_balanceHint, 39);
        sViewsWithIds.put(R.id.balance, 40);
        sViewsWithIds.put(R.id.rewardLayout, 41);
        sViewsWithIds.put(R.id.my_rewardHint, 42);
        sViewsWithIds.put(R.id.reward, 43);
        sViewsWithIds.put(R.id.languageLayout, 44);
        sViewsWithIds.put(R.id.switch_languageHint, 45);
        sViewsWithIds.put(R.id.language, 46);
        sViewsWithIds.put(R.id.modifyLayout, 47);
        sViewsWithIds.put(R.id.modify_passwordHint, 48);
        sViewsWithIds.put(R.id.upgradeLayout, 49);
        sViewsWithIds.put(R.id.check_upgradeHint, 50);
        sViewsWithIds.put(R.id.clearLayout, 51);
        sViewsWithIds.put(R.id.clear_cacheHint, 52);
        sViewsWithIds.put(R.id.muteLayout, 53);
        sViewsWithIds.put(R.id.muteHint, 54);
        sViewsWithIds.put(R.id.mute_btn, 55);
        sViewsWithIds.put(R.id.aboutLayout, 56);
        sViewsWithIds.put(R.id.aboutHint, 57);
        sViewsWithIds.put(R.id.contactLayout, 58);
        sViewsWithIds.put(R.id.contactHint, 59);
        sViewsWithIds.put(R.id.blockLayout, 60);
        sViewsWithIds.put(R.id.blockHint, 61);
        sViewsWithIds.put(R.id.protocalLayout, 62);
        sViewsWithIds.put(R.id.protocal_mine, 63);
        // Slot 64 is the last one, so the array needs 65 entries.
        sViewsWithIds.put(R.id.logoutBtn, 64);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityMeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 65 is the slot count: the root at 0 plus slots 1 to 64 from sViewsWithIds; mapBindings
        // returns the filled array, which the private constructor consumes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 65, sIncludes, sViewsWithIds));
    }
    private ActivityMeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base constructor's parameter order, which is alphabetical by field and
        // not slot order: slot 57 for aboutHint comes first, then 56 for aboutLayout, then 1 for
        // appbar. If a view's class changes in the layout, the matching cast here throws
        // ClassCastException when the binding is built. The 0 is the number of observed local
        // fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[57]
            , (android.widget.RelativeLayout) bindings[56]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.TextView) bindings[40]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.TextView) bindings[61]
            , (android.widget.RelativeLayout) bindings[60]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[52]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.TextView) bindings[59]
            , (android.widget.RelativeLayout) bindings[58]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (com.talritro.widget.CircleImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[33]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[46]
            , (android.widget.RelativeLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.Button) bindings[64]
            , (android.widget.RelativeLayout) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.ToggleButton) bindings[55]
            , (android.widget.TextView) bindings[54]
            , (android.widget.RelativeLayout) bindings[53]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[62]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[43]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[20]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.TextView) bindings[30]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[45]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[49]
            , (android.widget.RelativeLayout) bindings[34]
            );
        // Slot 0 is the root of the layout, a ConstraintLayout kept privately instead of exposed
        // as a field.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping is done, so it does not stay on the view.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Field initializers have already set the flags to all ones; calling invalidateAll last
        // narrows them to 0x1 and requests the first rebind only after every field is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        // Asks the base class to schedule executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Taking the same lock as the writers means this read sees the latest value set by
        // invalidateAll or cleared by executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: with zero local fields, no observed object can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock keeps a concurrent invalidateAll from being
        // overwritten, and afterwards hasPendingBindings reports false until the flag is set
        // again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
