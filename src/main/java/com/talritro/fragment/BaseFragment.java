/*
 * Base of the app's tab and page fragments. onAttach sets mContext to the host activity and
 * records the display width. Subclasses inflate their own view in onCreateView; once the host
 * activity is created, onActivityCreated hands that view to setupViews. One CustomProgressDialog
 * at a time is shown and hidden, directly or by posting codes to mBaseHandler, as in
 * BaseActivity.
 */
package com.talritro.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talritro.R;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.widget.CustomProgressDialog;

public abstract class BaseFragment extends Fragment {

	public static final int BASE_SHOW_PROGRESS_DIALOG = 11112;
	public static final int BASE_HIDE_PROGRESS_DIALOG = 11113;

	protected Context mContext;

	/** Display width in pixels, set in onAttach. */
	protected int mWidth = 0;

	private CustomProgressDialog mProgressDialog;

	/**
	 * Bound to the main thread: 11112 shows the dialog with the text in obj (arg1 == 1 makes it
	 * non-cancelable), 11113 hides it and toasts a non-empty obj, 11306 and 11307 toast the
	 * network and timeout texts, 11818 hides the dialog and toasts obj.
	 */
	public Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text;
			switch (msg.what) {
			case BASE_SHOW_PROGRESS_DIALOG:
				baseShowProgressDialog((String) msg.obj, msg.arg1 != 1);
				break;
			case BASE_HIDE_PROGRESS_DIALOG:
				baseHideProgressDialog();
				text = (String) msg.obj;
				if (!TextUtils.isEmpty(text)) {
					showToast(text);
				}
				break;
			case 11306:
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307:
				text = (String) msg.obj;
				showToast(TextUtils.isEmpty(text) ? Strings.getString(R.string.timeout) : text);
				break;
			case 11818:
				baseHideProgressDialog();
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews(getView());
	}

	/** Looks up and fills the views of the fragment's own layout. */
	abstract void setupViews(View view);

	public void showProgressDialog(String msg) {
		baseShowProgressDialog(msg, true);
	}

	/** Goes through the handler, so any thread may call it. */
	public void hideProgressDialog() {
		mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
	}

	void baseShowProgressDialog(String msg, boolean cancelable) {
		baseHideProgressDialog();
		mProgressDialog = new CustomProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	protected void baseHideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	public void hideSoftKeyboard() {
		if (getActivity() != null) {
			hideSoftKeyboard(getActivity().getCurrentFocus());
		}
	}

	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * True when Common reports a connection. Offline, loadType 501, 502 and 503 send 11113,
	 * 11118 and 11106 to the caller's handler, and the dialog is hidden.
	 */
	public boolean checkNet(int loadType, Handler handler) {
		if (Common.getNetWorkState()) {
			return true;
		}
		switch (loadType) {
		case 501:
			handler.sendEmptyMessage(11113);
			break;
		case 502:
			handler.sendEmptyMessage(11118);
			break;
		case 503:
			handler.sendEmptyMessage(11106);
			break;
		default:
			break;
		}
		mBaseHandler.sendEmptyMessage(BASE_HIDE_PROGRESS_DIALOG);
		return false;
	}
}
