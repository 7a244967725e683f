/*
 * Outcome of the chat server login: logged in, pushed out by a login of the same account
 * elsewhere, or failed (100006 connection closed on error, 100007 connection failed, 100008
 * authentication failed).
 */
package com.cynora.thinkchatsdk.Interface;

public interface LoginListenser {
    void onSuccess();

    void onConflict();

    void onFailed(int errorCode, String errorMsg);
}
