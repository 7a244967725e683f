/*
 * HTTP for UniversityInfo. openUrl sends a GET with the fields in the query, a POST as a
 * url-encoded form, or as multipart/form-data when files are attached, and returns the reply body.
 * Session: the cookies set on replies to useSession-0 calls (login, register...) are kept and sent
 * with every useSession-1 call; EasyHttp requests send the same cookie (getSessionCookie).
 */
package com.talritro.net;

import com.talritro.entity.MorePicture;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utility {
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

	private static volatile String sSessionCookie;

	public static String getSessionCookie() {
		return sSessionCookie;
	}

	public static String openUrl(String url, String method, Parameters params, int useSession)
			throws UniversityException {
		Request.Builder builder = new Request.Builder();
		if ("GET".equalsIgnoreCase(method)) {
			HttpUrl parsed = HttpUrl.parse(url);
			if (parsed == null) {
				throw new UniversityException("bad url: " + url);
			}
			HttpUrl.Builder query = parsed.newBuilder();
			for (int i = 0; i < params.keys.size(); i++) {
				query.addQueryParameter(params.keys.get(i), params.values.get(i));
			}
			builder.url(query.build());
		} else {
			builder.url(url).post(body(params));
		}
		if (useSession == 1 && sSessionCookie != null) {
			builder.header("Cookie", sSessionCookie);
		}
		try (Response response = CLIENT.newCall(builder.build()).execute()) {
			if (useSession == 0) {
				keepCookies(response.headers("Set-Cookie"));
			}
			if (!response.isSuccessful()) {
				throw new UniversityException("HTTP " + response.code() + " " + url);
			}
			return response.body().string();
		} catch (IOException | IllegalArgumentException e) {
			throw new UniversityException(e);
		}
	}

	private static RequestBody body(Parameters params) {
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
		for (MorePicture picture : params.files) {
			File file = new File(picture.filePath);
			multipart.addFormDataPart(picture.key, file.getName(), RequestBody.create(file, mediaType(file)));
		}
		return multipart.build();
	}

	static MediaType mediaType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		return MediaType.parse(type != null ? type : "application/octet-stream");
	}

	/** keeps the name=value part of each cookie the server set */
	private static void keepCookies(List<String> setCookies) {
		if (setCookies.isEmpty()) {
			return;
		}
		StringBuilder cookie = new StringBuilder();
		for (String setCookie : setCookies) {
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			int end = setCookie.indexOf(';');
			cookie.append(end < 0 ? setCookie : setCookie.substring(0, end));
		}
		sSessionCookie = cookie.toString();
	}

	/** a client for file downloads, with the given connect and read timeout in milliseconds */
	public static HttpClient getNewHttpClient(long timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, (int) timeout);
		HttpConnectionParams.setSoTimeout(params, (int) timeout);
		return new DefaultHttpClient(params);
	}
}
