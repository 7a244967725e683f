/*
 * Told by a list adapter which button of which row was tapped.
 */
package com.talritro.listener;

import android.view.View;

public interface ItemButtonClickListener {
	void onItemBtnClick(View v, int position);
}
