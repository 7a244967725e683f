/*
 * Receives one page of a group's members.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.List;

/**
 * Unlike the group list listeners, this one does not extend TCBaseListener, so it has no
 * doComplete() without arguments and no onProgress.
 */
public interface TCMenberListListener {
    void doComplete(List<TCUser> users, TCPageInfo pageInfo);

    void onError(TCError error);
}
