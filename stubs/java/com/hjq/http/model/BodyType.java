/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * How the fields are sent: as a form (multipart when a field is a File).
 */
package com.hjq.http.model;

public enum BodyType {
    FORM
}
