/*
 * Receives each notification pushed by the chat server, after it has been stored.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCNotifyVo;

public interface TCNotifyListener {
    void receive(TCNotifyVo notifyVo);
}
