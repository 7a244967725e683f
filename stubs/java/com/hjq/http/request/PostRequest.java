/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls.
 * A POST: the fields go in a url-encoded form, or in a multipart form when one of them is a File
 * (that field becomes a file part of the same name; a file that does not exist sends no part).
 */
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    Request createRequest(HttpUrl url, Map<String, Object> fields) {
        return new Request.Builder().url(url).post(body(fields)).build();
    }

    private static RequestBody body(Map<String, Object> fields) {
        boolean multipart = false;
        for (Object value : fields.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                form.add(field.getKey(), String.valueOf(field.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof File) {
                File file = (File) field.getValue();
                if (!file.exists()) {
                    continue;
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.addFormDataPart(field.getKey(), file.getName(), RequestBody.create(file,
                        MediaType.parse(type != null ? type : "application/octet-stream")));
            } else {
                body.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        return body.build();
    }
}
