/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * A request class: its path relative to the server; its private fields are the request's fields.
 */
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
