/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup is a view shown in
 * an android.app.Dialog. Only the members this project calls.
 * A popup at the bottom of the screen.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.BOTTOM;
    }
}
