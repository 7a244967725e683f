/*
 * Outcome of TCChatManager.sendMessage: the message as the server stored it, or the message that
 * failed with the reason.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;

public interface TCMessageListener extends TCBaseListener {
    void doComplete(TCMessage message);

    void onError(TCMessage message, TCError error);
}
