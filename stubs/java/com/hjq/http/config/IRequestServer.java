/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * The server the api paths are relative to, read on every request.
 */
package com.hjq.http.config;

public interface IRequestServer {
    String getHost();
}
