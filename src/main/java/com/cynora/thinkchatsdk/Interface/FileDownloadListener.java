/*
 * Outcome of TCChatManager.downloadFile: the path of the downloaded file, or the failure.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

public interface FileDownloadListener {
    void doComplete(String filePath);

    void onError(TCError error);
}
