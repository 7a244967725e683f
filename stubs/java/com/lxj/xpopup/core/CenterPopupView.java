/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: a popup is a view shown in
 * an android.app.Dialog. Only the members this project calls.
 * A popup in the middle of the screen.
 */
package com.lxj.xpopup.core;

import android.content.Context;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
