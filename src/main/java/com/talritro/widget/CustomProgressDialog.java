/*
 * The app's waiting dialog: a spinner with one line of text, on a dimmed window. The screens keep
 * one at a time and change its text with setMessage, also while it is showing.
 */
package com.talritro.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talritro.R;

public class CustomProgressDialog extends Dialog {

	private final TextView mMessageView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
		mMessageView = (TextView) findViewById(R.id.progress_message);
	}

	/** A null or empty text hides the text line. */
	public void setMessage(String message) {
		mMessageView.setText(message);
		mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
