/*
 * Stand-in for EasyHttp (com.hjq.http), which no registry here serves. It does the real HTTP on
 * OkHttp (served): only the members this project calls, plus the setup UniversityApp uses.
 * Entry points: a request bound to a lifecycle owner (an activity, a fragment, or the
 * application); its callbacks are dropped once that owner is destroyed.
 */
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;

public final class EasyHttp {
    public static GetRequest get(LifecycleOwner owner) {
        return new GetRequest(owner);
    }

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }
}
