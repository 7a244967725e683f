/*
 * Error handed to SDK listeners: a code and a message.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

public class TCError implements Serializable {
    private static final long serialVersionUID = 1L;
    public int errorCode;
    public String errorMessage = "";
}
