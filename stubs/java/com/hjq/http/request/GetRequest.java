/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls.
 * A GET: the fields go in the query string.
 */
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    Request createRequest(HttpUrl url, Map<String, Object> fields) {
        HttpUrl.Builder query = url.newBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            query.addQueryParameter(field.getKey(), String.valueOf(field.getValue()));
        }
        return new Request.Builder().url(query.build()).build();
    }
}
