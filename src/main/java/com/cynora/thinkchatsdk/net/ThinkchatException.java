/*
 * A request to the chat server that did not complete: no connection, a broken reply or an HTTP
 * error status.
 */
package com.cynora.thinkchatsdk.net;

public class ThinkchatException extends Exception {
    private static final long serialVersionUID = 1L;

    public ThinkchatException(String message) {
        super(message);
    }

    public ThinkchatException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
