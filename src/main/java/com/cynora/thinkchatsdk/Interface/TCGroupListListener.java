/*
 * Receives a list of groups (getGroupList), or one page of them (searchGroup).
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.List;

public interface TCGroupListListener extends TCBaseListener {
    void doComplete(List<TCGroup> groups);

    void doComplete(List<TCGroup> groups, TCPageInfo pageInfo);
}
