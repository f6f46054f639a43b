/*
 * Checked exception holding just a detail message, which getMessage returns as given.
 */
package com.norvania.library.web.exception;

public class NetworkDisconnectedExecption extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkDisconnectedExecption(String detailMessage) {
        super(detailMessage);
    }
}
