/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * Turns a reply into the value of the type the listener (or ResponseClass) asks for, or throws.
 */
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    Object requestSucceed(IRequestApi api, Response response, Type type) throws Exception;
}
