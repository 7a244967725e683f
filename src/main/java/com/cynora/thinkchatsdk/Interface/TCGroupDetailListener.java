/*
 * Receives one group: its detail, or a temporary chat just created.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;

public interface TCGroupDetailListener extends TCBaseListener {
    void doComplete(TCGroup group);
}
