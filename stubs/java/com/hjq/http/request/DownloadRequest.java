/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls.
 * A download of a url into a file, reporting start, percent progress, completion or error, and
 * end on the main thread.
 */
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Downloads mUrl into mFile on the shared worker pool through the configured OkHttp client, with
 * an empty body for a POST. Callbacks are posted to the main thread and dropped once the owner is
 * destroyed. Progress is posted only when the whole percent changes, and stays 0 when the length
 * is unknown.
 */
public final class DownloadRequest {
    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private OnDownloadListener mListener;

    public DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        Request.Builder request = new Request.Builder().url(mUrl);
        if (mMethod == HttpMethod.POST) {
            request.post(RequestBody.create(new byte[0], null));
        }
        BaseRequest.runOnOwner(mOwner, () -> mListener.onStart(mFile));
        BaseRequest.EXECUTOR.execute(() -> {
            try (Response response = EasyConfig.getInstance().getClient().newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + mUrl);
                }
                long total = response.body().contentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(mFile)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            BaseRequest.runOnOwner(mOwner, () -> mListener.onProgress(mFile, percent));
                        }
                    }
                }
                BaseRequest.runOnOwner(mOwner, () -> mListener.onComplete(mFile));
            } catch (Exception e) {
                BaseRequest.runOnOwner(mOwner, () -> mListener.onError(mFile, e));
            }
            BaseRequest.runOnOwner(mOwner, () -> mListener.onEnd(mFile));
        });
    }
}
