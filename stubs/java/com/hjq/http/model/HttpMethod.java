/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * The method of a download.
 */
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
