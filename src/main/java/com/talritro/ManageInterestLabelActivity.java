/*
 * Lists a group's interest labels, each with a grid of its options, and lets the user rename or
 * delete labels and options, add options, or open another screen to add labels. initComponent
 * reads the group id, shows a progress dialog and starts getInterestList on a worker thread. Every
 * worker thread reports only by posting messages to mHandler, which runs on the main thread, hides
 * the progress dialog, shows toasts and refills mInterestList. updateData rebuilds all views from
 * that list. A successful delete, rename or add posts DELETE_SUCCESS, which triggers a fresh
 * fetch, so the screen always redraws from the server's data.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.entity.Interest;
import com.talritro.entity.InterestList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class ManageInterestLabelActivity extends BaseActivity{
	/**
	 * Request code for AddInterestActivity; onActivityResult reloads only when the code matches
	 * and the result is RESULT_OK.
	 */
	private static final int ADD_REQUEST = 291;
	private LinearLayout mInterestLayout;
	/**
	 * Filled from the "groupid" extra in initComponent (null if the extra is absent), then sent
	 * with every server call and forwarded to AddInterestActivity.
	 */
	private String mGroupID = "";
	private Button mSaveBtn;
	/**
	 * The list the views are built from, changed only inside the handler on the main thread; click
	 * listeners look entries up by position, so it must match the rows currently shown.
	 */
	private List<Interest> mInterestList = new ArrayList<Interest>();
	/**
	 * Posted on success by delete, rename and add-option alike; the handler treats all three the
	 * same way by reloading the list.
	 */
	private static final int DELETE_SUCCESS = 4660;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so worker
	 * threads can post here and have views touched on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted when a server call throws UniversityException; empty text falls back to the
			// timeout string.
			case 11307:
				baseHideProgressDialog();
				String content = (String) msg.obj;
				if(content == null || content.equals("")){
					content = Strings.getString(R.string.timeout);
				}
				showToast(content);
				break;
			// Posted when Common.verifyNetwork fails, before any request is made.
			case 11306:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			// Posted when the server returns nothing or a non-zero code; the server's message is
			// shown, or a default.
			case 11818:
				baseHideProgressDialog();
				String err = (String) msg.obj;
				if (err == null || err.equals("")) {
					err = Strings.getString(R.string.load_error);
				}
				showToast(err);
				break;
			// Only shows the dialog; it stays up until one of the result messages hides it.
			case 11112:
				String loadingContent = (String) msg.obj;
				showProgressDialog(loadingContent);
				break;
			// The list is replaced only when the state code is 0; otherwise the old entries stay,
			// but updateData still rebuilds the views from them.
			case 11113:
				baseHideProgressDialog();
				InterestList interestList = (InterestList) msg.obj;
				if (interestList != null && interestList.mState != null && interestList.mState.code == 0) {
					if(mInterestList != null){
						mInterestList.clear();
					}
					if(interestList.mInterestList != null){
						mInterestList.addAll(interestList.mInterestList);
					}
				}
				updateData();
				break;
			// Reloading after any change makes the screen reflect the server's state rather than
			// patching the local list.
			case DELETE_SUCCESS:
				baseHideProgressDialog();
				showToast(Strings.getString(R.string.operate_success));
				getInterestList();
				break;
			default:
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_setting_interest_label);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.setting_intrest_label));
		findViewById(R.id.backLayout).setOnClickListener(this);
		mGroupID = getIntent().getStringExtra("groupid");
		mInterestLayout = (LinearLayout) findViewById(R.id.labelLayout);
		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setText(Strings.getString(R.string.add_label));
		mSaveBtn.setOnClickListener(this);
		// The progress dialog shown here is hidden by whichever result message the fetch below
		// posts.
		Message mMessage = new Message();
		mMessage.what = 11112;
		mMessage.obj = Strings.getString(R.string.add_more_loading);
		mHandler.sendMessage(mMessage);
		getInterestList();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.saveBtn:
			// On RESULT_OK from this screen, onActivityResult reloads the list.
			Intent intent = new Intent(mContext, AddInterestActivity.class);
			intent.putExtra("groupid", mGroupID);
			startActivityForResult(intent, ADD_REQUEST);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Discards and rebuilds every row on each call: a row per label with its own edit and delete
	 * buttons, then its options in rows of three cells, the last cell being an add button.
	 */
	private void updateData(){
		if(mInterestLayout.getChildCount() != 0){
			mInterestLayout.removeAllViews();
		}
		if(mInterestList == null || mInterestList.size() == 0 ){
			return;
		}
		for(int m = 0; m < mInterestList.size(); m++){
			View mItemView = LayoutInflater.from(mContext).inflate(R.layout.manage_interest_label_item, null);
			TextView mNameText = (TextView) mItemView.findViewById(R.id.interest_name);
			ImageView mEditBtn = (ImageView) mItemView.findViewById(R.id.editBtn);
			ImageView mDeleteBtn = (ImageView) mItemView.findViewById(R.id.deleteBtn);
			LinearLayout mOptionLayout = (LinearLayout) mItemView.findViewById(R.id.optionLayout);
			// Listeners capture the position, not the object, and read mInterestList when clicked.
			final int finalI = m;
			mEditBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 renames the label itself.
					showEditDialog(mInterestList.get(finalI), 1);
				}
			});
			mDeleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(mInterestList.get(finalI).id);
				}
			});
			mNameText.setText(mInterestList.get(m).name);

			// one extra cell for the "add" button
			int numCount = (mInterestList.get(m).mOptionList != null ? mInterestList
					.get(m).mOptionList.size() : 0) + 1;
			// Grid rows are numCount divided by 3, rounded up; e.g. 4 options give numCount 5, 5 %
			// 3 is 2, so 5 / 3 + 1 = 2 rows, the second holding two cells.
			int temp = 0;
			if (numCount % 3 == 0) {
				temp = numCount / 3;
			} else {
				temp = numCount / 3 + 1;
			}
			// Each cell gets a third of mWidth after subtracting 10dp in pixels; e.g. with mWidth
			// 1080 and dip2px returning 30, (1080 - 30) / 3 = 350.
			int itemWidth = (mWidth - FeatureFunction.dip2px(mContext, 10)) / 3;
			for (int i = 0; i < temp; i++){
				// Each grid row is a vertical layout wrapping one horizontal row of cells.
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layoutSecond = new LinearLayout(mContext);
				layoutSecond.setOrientation(LinearLayout.HORIZONTAL);
			    
				for(int j = 0; j < 3; j++){
					// Position in the flattened grid; positions at or past numCount are skipped,
					// so the last row may hold one or two cells.
					final int index = i*3 + j;
					if(index < numCount){
						View itemViewSecond = LayoutInflater.from(mContext).inflate(R.layout.interest_option_item, null);
						itemViewSecond.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					    TextView optionName = (TextView) itemViewSecond.findViewById(R.id.optionName);
					    Button addBtn = (Button) itemViewSecond.findViewById(R.id.addBtn);
					    // x indexes mOptionList only for option cells; in the add cell the edit
					    // layout is INVISIBLE, so its edit and delete buttons cannot be clicked
					    // with x equal to numCount - 1.
					    final int x = index;
					    final int outIndex = finalI;
					    addBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Type 0 adds a new option, using this label's id as the parent.
								showEditDialog(mInterestList.get(outIndex), 0);
							}
							
						});
					    RelativeLayout mEditLayout = (RelativeLayout) itemViewSecond.findViewById(R.id.editLayout);
					    ImageView mEditBtnSecond = (ImageView) itemViewSecond.findViewById(R.id.editBtn);
					    mEditBtnSecond.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Options are Interest objects too, so renaming one goes through
								// the same dialog and editInterest with the option's id.
								showEditDialog(mInterestList.get(outIndex).mOptionList.get(x), 1);
							}
						});
					    ImageView mDeleteBtnSecond = (ImageView) itemViewSecond.findViewById(R.id.deleteBtn);
					    mDeleteBtnSecond.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showDeleteDialog(mInterestList.get(outIndex).mOptionList.get(x).id);
							}
						});
					    // The last cell becomes the add button; INVISIBLE, unlike GONE, keeps the
					    // edit layout's space in the cell.
					    if(index == numCount - 1){
					    	optionName.setVisibility(View.GONE);
					    	addBtn.setVisibility(View.VISIBLE);
					    	mEditLayout.setVisibility(View.INVISIBLE);
					    }else{
					    	optionName.setVisibility(View.VISIBLE);
					    	addBtn.setVisibility(View.GONE);
					    	mEditLayout.setVisibility(View.VISIBLE);
					    	// index is below numCount - 1, the option count, so get stays in
					    	// range; when mOptionList is null numCount is 1 and only the add cell
					    	// reaches this point.
					    	optionName.setText(mInterestList.get(finalI).mOptionList.get(index).name);
					    }
					    layoutSecond.addView(itemViewSecond);
					}
				}
				layout.addView(layoutSecond);
				mOptionLayout.addView(layout);
			}
			mInterestLayout.addView(mItemView);
		}
	}
	
	/**
	 * Runs the fetch off the main thread and always ends by posting one message: 11113 with the
	 * result on code 0, 11818 with an error text, 11307 on exception, or 11306 when offline. It
	 * does not show progress itself; callers do.
	 */
	private void getInterestList() {
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						InterestList result = Common.getUniversityInfo()
								.getInterestList(mGroupID);
						if (result != null
								&& result.mState != null
								&& result.mState.code == 0) {
							Message mMessage = new Message();
							mMessage.what = 11113;
							mMessage.obj = result;
							mHandler.sendMessage(mMessage);
						} else {
							Message mMessage = new Message();
							mMessage.what = 11818;
							if (result != null && result.mState != null
									&& !TextUtils.isEmpty(result.mState.errorMsg)) {
								mMessage.obj = result.mState.errorMsg;
							} else {
								mMessage.obj = Strings
										.getString(R.string.load_error);
							}
							mHandler.sendMessage(mMessage);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						Message mMessage = new Message();
						mMessage.what = 11307;
						mMessage.obj = Strings
								.getString(R.string.timeout);
						mHandler.sendMessage(mMessage);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Same reporting pattern; the id may belong to a label or to an option, as both delete buttons
	 * call this.
	 */
	private void deleteInterest(final String interestid) {
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo()
								.deleteInterest(mGroupID, interestid);
						if (result != null
								&& result.code == 0) {
							mHandler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							Message mMessage = new Message();
							mMessage.what = 11818;
							if (result != null
									&& !TextUtils.isEmpty(result.errorMsg)) {
								mMessage.obj = result.errorMsg;
							} else {
								mMessage.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(mMessage);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						Message mMessage = new Message();
						mMessage.what = 11307;
						mMessage.obj = Strings
								.getString(R.string.timeout);
						mHandler.sendMessage(mMessage);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Renames the item with the given id, reporting exactly as deleteInterest does.
	 */
	private void editInterest(final String interestid, final String newName) {
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo()
								.editInterest(mGroupID, interestid, newName);
						if (result != null
								&& result.code == 0) {
							mHandler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							Message mMessage = new Message();
							mMessage.what = 11818;
							if (result != null
									&& !TextUtils.isEmpty(result.errorMsg)) {
								mMessage.obj = result.errorMsg;
							} else {
								mMessage.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(mMessage);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						Message mMessage = new Message();
						mMessage.what = 11307;
						mMessage.obj = Strings
								.getString(R.string.timeout);
						mHandler.sendMessage(mMessage);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * interestid here is the parent label's id; the new option is created under it through
	 * addInterestOption.
	 */
	private void addInterest(final String interestid, final String newName){
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					try {
						AppState result = Common.getUniversityInfo()
								.addInterestOption(mGroupID, interestid, newName);
						if (result != null
								&& result.code == 0) {
							mHandler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							Message mMessage = new Message();
							mMessage.what = 11818;
							if (result != null
									&& !TextUtils.isEmpty(result.errorMsg)) {
								mMessage.obj = result.errorMsg;
							} else {
								mMessage.obj = Strings
										.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(mMessage);
						}

					} catch (UniversityException e) {
						e.printStackTrace();
						Message mMessage = new Message();
						mMessage.what = 11307;
						mMessage.obj = Strings
								.getString(R.string.timeout);
						mHandler.sendMessage(mMessage);
					}
				} else {
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	/**
	 * Type 1 prefills the current name and renames; type 0 starts empty and adds an option under
	 * the given label. Any other type closes the dialog without acting.
	 */
	private void showEditDialog(final Interest interest, final int type){
		final Dialog dlg = new Dialog(mContext, R.style.interest_delete_dialog) {
			@Override
			public void dismiss() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				super.dismiss();
			}
		};
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.manage_interest_edit_interest_label_dialog, null);
		layout.setMinimumWidth(10000);
		final EditText editText = (EditText) layout.findViewById(R.id.nameEdit);
		editText.setHint(Strings.getString(R.string.please_input_label_name));
		if(type == 1){
			editText.setText(interest.name);
		}
		// Puts the cursor after the trimmed text; the trimmed length never exceeds the text
		// length, so the position stays valid.
		editText.setSelection(editText.getText().toString().trim().length());
		Button okBtn = (Button) layout.findViewById(R.id.okBtn);
		okBtn.setText(Strings.getString(R.string.ok));
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
		cancelBtn.setText(Strings.getString(R.string.cancel));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissed before validation, so an empty name closes the dialog and only shows a
				// toast.
				dlg.dismiss();
				String newName = editText.getText().toString().trim();
				if(type == 1){// type 1: rename, type 0: add an option
					// An unchanged name sends no request and shows no toast.
					if(!TextUtils.isEmpty(newName) && !newName.equals(interest.name)){
						Message mMessage = new Message();
						mMessage.what = 11112;
						mMessage.obj = Strings.getString(R.string.send_loading);
						mHandler.sendMessage(mMessage);
						editInterest(interest.id, newName);
					}else if(TextUtils.isEmpty(newName)){
						showToast(Strings.getString(R.string.please_input_label_name));
					}
				}else if(type == 0){
					if(!TextUtils.isEmpty(newName)){
						Message mMessage = new Message();
						mMessage.what = 11112;
						mMessage.obj = Strings.getString(R.string.send_loading);
						mHandler.sendMessage(mMessage);
						addInterest(interest.id, newName);
					}else{
						showToast(Strings.getString(R.string.please_input_label_name));
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The show listener opens the soft keyboard; dismiss() hides it while the window
				// still exists, whichever way the dialog closes.
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (editText != null) {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		});
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dlg.show();
	}
	
	/**
	 * Asks for confirmation before deleting; the id may be a label's or an option's.
	 */
	private void showDeleteDialog(final String interestid){
		final Dialog dlg = new Dialog(mContext, R.style.interest_delete_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.manage_interest_delete_interest_label_dialog, null);
		layout.setMinimumWidth(10000);
		Button okBtn = (Button) layout.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
		okBtn.setText(Strings.getString(R.string.delete));
		cancelBtn.setText(Strings.getString(R.string.cancel));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				Message mMessage = new Message();
				mMessage.what = 11112;
				mMessage.obj = Strings.getString(R.string.send_loading);
				mHandler.sendMessage(mMessage);
				deleteInterest(interestid);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dlg.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out, leaves the list as it is.
		if(requestCode == ADD_REQUEST && resultCode == RESULT_OK){
			getInterestList();
		}
	}
}
