/*
 * What a VoiceTask tells its caller on the main thread when the download has ended: the result on
 * success, or the error and its message. Callers override the one they need.
 */
package com.talritro.global;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
