/*
 * How UniversityApp's EasyHttp setup reads replies: the body as text when String is asked for,
 * otherwise read with Gson into the asked type; an HttpData reply whose state is not success
 * becomes a ResultException.
 */
package com.hq.http;

import com.google.gson.Gson;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public class RequestHandler implements IRequestHandler {
    private final Gson mGson = new Gson();

    @Override
    public Object requestSucceed(IRequestApi api, Response response, Type type) throws Exception {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + api.getApi());
        }
        String body = response.body().string();
        if (type == String.class) {
            return body;
        }
        Object result = mGson.fromJson(body, type);
        if (result instanceof HttpData && !((HttpData<?>) result).isRequestSucceed()) {
            HttpData<?> data = (HttpData<?>) result;
            throw new ResultException(data.getState() != null ? data.getState().getMsg() : body, data);
        }
        return result;
    }
}
