/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * Callbacks of an asynchronous request, on the main thread; T is the type the reply is read into.
 */
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);

    default void onStart(Call call) {
    }

    default void onEnd(Call call) {
    }
}
