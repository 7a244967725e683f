/*
 * HTTP for ThinksdkInfo. openUrl sends a GET with the fields in the query, a POST as a url-encoded
 * form, or as multipart/form-data when files are attached (reporting the upload progress to the
 * listener), and returns the reply body. type 1 calls carry the app's session cookie, since the
 * chat server is the app's server.
 */
package com.cynora.thinkchatsdk.net;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.entity.TCMorePicture;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class Utility {
	/**
	 * One client shared by every call here and by SocketHttpRequester.downloadFile, so both use
	 * the 15 s connect and 60 s read timeouts and the same connection pool.
	 */
	static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

	/**
	 * Blocks until the whole reply is read. Any method other than GET (matched case-insensitively)
	 * is sent as a POST.
	 */
	public static String openUrl(String url, String method, BaseParameters params, int type,
			TCBaseListener listener) throws ThinkchatException {
		Request.Builder builder = new Request.Builder();
		if ("GET".equalsIgnoreCase(method)) {
			HttpUrl parsed = HttpUrl.parse(url);
			if (parsed == null) {
				throw new ThinkchatException("bad url: " + url);
			}
			HttpUrl.Builder query = parsed.newBuilder();
			// keys and values are parallel lists filled together by BaseParameters.add, so index i
			// pairs them; any attached files are ignored for GET.
			for (int i = 0; i < params.keys.size(); i++) {
				query.addQueryParameter(params.keys.get(i), params.values.get(i));
			}
			builder.url(query.build());
		} else {
			// body() picks a url-encoded form or multipart, depending on whether files were added.
			builder.url(url).post(body(params, listener));
		}
		// The cookie is fetched on every call but added only when type is 1 and a cookie exists.
		String cookie = com.talritro.net.Utility.getSessionCookie();
		if (type == 1 && cookie != null) {
			builder.header("Cookie", cookie);
		}
		try (Response response = CLIENT.newCall(builder.build()).execute()) {
			if (!response.isSuccessful()) {
				throw new ThinkchatException("HTTP " + response.code() + " " + url);
			}
			// string() reads the whole body before try-with-resources closes the response.
			return response.body().string();
		} catch (IOException | IllegalArgumentException e) {
			// A network failure is wrapped, keeping its message and its cause.
			throw new ThinkchatException(e);
		}
	}

	private static RequestBody body(BaseParameters params, TCBaseListener listener) {
		// With no files the body is a url-encoded form, and the listener gets no progress calls.
		if (params.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (int i = 0; i < params.keys.size(); i++) {
				form.add(params.keys.get(i), params.values.get(i));
			}
			return form.build();
		}
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (int i = 0; i < params.keys.size(); i++) {
			multipart.addFormDataPart(params.keys.get(i), params.values.get(i));
		}
		for (TCMorePicture picture : params.files) {
			File file = new File(picture.filePath);
			// The part type is guessed from the file name's extension, for example a.png gives
			// image/png; unknown names fall back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			multipart.addFormDataPart(picture.key, file.getName(), RequestBody.create(file,
					MediaType.parse(type != null ? type : "application/octet-stream")));
		}
		MultipartBody body = multipart.build();
		// Progress is tracked only for multipart bodies, and only when a listener is given.
		return listener == null ? body : new ProgressBody(body, listener);
	}

	/** a request body that tells the listener each whole percent of it written */
	private static class ProgressBody extends RequestBody {
		private final RequestBody mBody;
		private final TCBaseListener mListener;

		ProgressBody(RequestBody body, TCBaseListener listener) {
			mBody = body;
			mListener = listener;
		}

		@Override
		public MediaType contentType() {
			return mBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return mBody.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// If the length is unknown (-1) or 0, the total > 0 test fails and no progress is
			// reported.
			final long total = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written;
				// Starts at -1, so the first write always reports, even at 0%.
				int percent = -1;

				@Override
				public void write(Buffer source, long count) throws IOException {
					super.write(source, count);
					written += count;
					// Reports only when the whole percent changes. For example, with total 2000
					// and writes of 500 bytes, the listener gets 25, 50, 75 and 100, while writes
					// that stay inside one percent send nothing.
					if (total > 0 && written * 100 / total != percent) {
						percent = (int) (written * 100 / total);
						mListener.onProgress(percent);
					}
				}
			});
			mBody.writeTo(counting);
			// Flushing pushes what the counting buffer still holds into sink, so the last bytes
			// are sent and the final percent reaches the listener before writeTo returns.
			counting.flush();
		}
	}
}
