/*
 * Downloads a file from the chat server to a local path.
 */
package com.cynora.thinkchatsdk.net;

import android.content.Context;

import com.cynora.thinkchatsdk.Interface.FileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class SocketHttpRequester {

	/** writes the body of url to destFilePath, then hands that path to the listener */
	public static void downloadFile(Context context, String url, String destFilePath,
			FileDownloadListener listener) throws Exception {
		Request request = new Request.Builder().url(url).build();
		try (Response response = Utility.CLIENT.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new ThinkchatException("HTTP " + response.code() + " " + url);
			}
			File dest = new File(destFilePath);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
		}
		listener.doComplete(destFilePath);
	}
}
