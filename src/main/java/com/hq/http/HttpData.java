/*
 * The reply envelope of the app's server as Gson reads it: {"state":{"code","msg","debugMsg"},
 * "data":T}. Code 0 is success.
 */
package com.hq.http;

public class HttpData<T> {
    private State state;
    private T data;

    public State getState() {
        return state;
    }

    public T getData() {
        return data;
    }

    public boolean isRequestSucceed() {
        return state != null && state.code == 0;
    }

    public static class State {
        private int code;
        private String msg;
        private String debugMsg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
