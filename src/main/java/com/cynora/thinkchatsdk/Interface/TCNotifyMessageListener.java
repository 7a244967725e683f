/*
 * Receives each chat message pushed by the chat server, after it has been stored in its session.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCMessage;

public interface TCNotifyMessageListener {
    void doComplete(TCMessage message);
}
