/*
 * Downloads a voice clip in the background: executeOnExecutor(executor, request, filePath) runs
 * the HTTP request with the given client and context and writes the response body to filePath.
 * The callback then gets the file, or the error when the request fails or answers with a status
 * other than 200.
 */
package com.talritro.global;

import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VoiceTask<T> extends AsyncTask<Object, Object, Object> {

	private final HttpClient mClient;
	private final HttpContext mContext;
	private final AjaxCallBack<T> mCallBack;

	public VoiceTask(HttpClient client, HttpContext context, AjaxCallBack<T> callBack) {
		mClient = client;
		mContext = context;
		mCallBack = callBack;
	}

	/** params: the HttpUriRequest, then the target file path. */
	@Override
	protected Object doInBackground(Object... params) {
		HttpUriRequest request = (HttpUriRequest) params[0];
		File file = new File((String) params[1]);
		try {
			HttpResponse response = mClient.execute(request, mContext);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				return new IOException("HTTP " + status);
			}
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			HttpEntity entity = response.getEntity();
			try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			return file;
		} catch (Exception e) {
			file.delete();
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Throwable) {
			Throwable t = (Throwable) result;
			mCallBack.onFailure(t, t.getMessage());
		} else {
			mCallBack.onSuccess((T) result);
		}
	}
}
