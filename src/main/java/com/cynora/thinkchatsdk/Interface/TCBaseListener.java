/*
 * Outcome of an SDK server request: doComplete on success, onError with the code and message on
 * failure, onProgress with the percentage of the files uploaded so far.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

public interface TCBaseListener {
    void doComplete();

    void onError(TCError error);

    void onProgress(int progress);
}
