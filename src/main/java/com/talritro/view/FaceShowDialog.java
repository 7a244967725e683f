/*
 * The face-show publish popup: the picked picture with a text box. Tapping the picture asks for
 * another one (onChangePicture; the caller then calls setPicture), confirm hands over the picture
 * path and the text and closes the popup, cancel just closes it.
 */
package com.talritro.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lxj.xpopup.core.CenterPopupView;
import com.talritro.R;

public class FaceShowDialog extends CenterPopupView {

	public interface OnFaceShowResultListener {
		void onConfirm(String filePath, String content);

		void onChangePicture();

		void onCancel();
	}

	private String mFilePath;
	private ImageView mPictureView;
	private OnFaceShowResultListener mListener;

	public FaceShowDialog(Context context, String filePath) {
		super(context);
		mFilePath = filePath;
	}

	@Override
	protected int getImplLayoutId() {
		return R.layout.face_show_dialog;
	}

	public void setOnFaceShowResultListener(OnFaceShowResultListener listener) {
		mListener = listener;
	}

	/** Shows another picture; the path goes to onConfirm from now on. */
	public void setPicture(String filePath) {
		mFilePath = filePath;
		if (mPictureView != null) {
			mPictureView.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		mPictureView = (ImageView) findViewById(R.id.face_show_picture);
		final EditText contentView = (EditText) findViewById(R.id.face_show_content);
		setPicture(mFilePath);
		mPictureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onChangePicture();
				}
			}
		});
		findViewById(R.id.face_show_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onConfirm(mFilePath, contentView.getText().toString());
				}
			}
		});
		findViewById(R.id.face_show_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
	}
}
