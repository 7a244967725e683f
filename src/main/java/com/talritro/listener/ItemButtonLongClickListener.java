/*
 * Told by a list adapter which button of which row was long-pressed.
 */
package com.talritro.listener;

import android.view.View;

public interface ItemButtonLongClickListener {
	void onItemBtnLongClick(View v, int position);
}
