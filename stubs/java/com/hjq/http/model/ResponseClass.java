/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * Carries the wanted reply type of a synchronous execute() in its type argument (use an anonymous
 * subclass: new ResponseClass<String>() {}).
 */
package com.hjq.http.model;

public abstract class ResponseClass<T> {
}
