/*
 * Base screen of the app's activities: IndexActivity's display size, progress dialog, toast,
 * title-bar, network-check and finish-broadcast helpers, plus a click listener. Clicks registered
 * with this activity as listener reach onClick, which subclasses override; initComponent is the
 * view setup that subclasses call from their onCreate.
 */
package com.talritro;

import android.view.View;

public class BaseActivity extends IndexActivity implements View.OnClickListener {

    /**
     * Looks up and fills the screen's views; subclasses call it after setContentView.
     */
    void initComponent() {
    }

    @Override
    public void onClick(View v) {
    }
}
