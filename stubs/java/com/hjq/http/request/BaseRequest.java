/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls.
 * A request built from an api object: url = server host + api path; each non-static field of the
 * api object that is not null is a request field of that name. The call runs on a worker thread
 * (request) or on the caller's (execute); the reply goes through the configured handler.
 */
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.ResponseClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<T extends BaseRequest<?>> {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final LifecycleOwner mOwner;
    private IRequestApi mApi;

    BaseRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    @SuppressWarnings("unchecked")
    public T api(IRequestApi api) {
        mApi = api;
        return (T) this;
    }

    /** the request for these fields: GET puts them in the query, POST in the body */
    abstract Request createRequest(HttpUrl url, Map<String, Object> fields);

    private Call newCall() {
        EasyConfig config = EasyConfig.getInstance();
        HttpUrl url = HttpUrl.get(config.getServer().getHost() + mApi.getApi());
        return config.getClient().newCall(createRequest(url, fields(mApi)));
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        Type type = typeArgument(listener.getClass());
        Call call = newCall();
        runOnOwner(mOwner, () -> callback.onStart(call));
        EXECUTOR.execute(() -> {
            try (Response response = call.execute()) {
                Object result = EasyConfig.getInstance().getHandler().requestSucceed(mApi, response, type);
                runOnOwner(mOwner, () -> callback.onSucceed(result));
            } catch (Exception e) {
                runOnOwner(mOwner, () -> callback.onFail(e));
            }
            runOnOwner(mOwner, () -> callback.onEnd(call));
        });
    }

    @SuppressWarnings("unchecked")
    public <B> B execute(ResponseClass<B> responseClass) throws Exception {
        Type type = ((ParameterizedType) responseClass.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try (Response response = newCall().execute()) {
            return (B) EasyConfig.getInstance().getHandler().requestSucceed(mApi, response, type);
        }
    }

    /** runs the callback on the main thread unless the owner has been destroyed by then */
    static void runOnOwner(LifecycleOwner owner, Runnable callback) {
        MAIN.post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                callback.run();
            }
        });
    }

    /** the T of OnHttpListener<T> as the listener's class declares it; String when not declared */
    private static Type typeArgument(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }

    private static Map<String, Object> fields(Object api) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Class<?> c = api.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(api);
                    if (value != null) {
                        fields.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
