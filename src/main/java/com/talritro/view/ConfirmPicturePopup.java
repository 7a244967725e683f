/*
 * Shows a picture full size before it is sent, with a send and a close button. The caller gives
 * the picture (setSingleSrcView) and the loader that draws it; send calls the OnSendListener,
 * which dismisses the popup itself.
 */
package com.talritro.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.talritro.R;

public class ConfirmPicturePopup extends CenterPopupView {

	public interface OnSendListener {
		void onSend();
	}

	private Object mUrl;
	private XPopupImageLoader mImageLoader;
	private OnSendListener mOnSendListener;

	public ConfirmPicturePopup(Context context) {
		super(context);
	}

	@Override
	protected int getImplLayoutId() {
		return R.layout.confirm_picture_popup;
	}

	/** srcView is the view the picture was opened from; url is the picture (path, uri or url). */
	public void setSingleSrcView(ImageView srcView, Object url) {
		mUrl = url;
	}

	public void setXPopupImageLoader(XPopupImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setOnSendListener(OnSendListener listener) {
		mOnSendListener = listener;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		ImageView picture = (ImageView) findViewById(R.id.confirm_picture);
		if (mImageLoader != null && mUrl != null) {
			mImageLoader.loadImage(0, mUrl, picture);
		}
		findViewById(R.id.confirm_picture_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.confirm_picture_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSendListener != null) {
					mOnSendListener.onSend();
				}
			}
		});
	}
}
