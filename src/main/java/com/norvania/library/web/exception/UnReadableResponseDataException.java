/*
 * Checked exception carrying a single detail message through Exception's string constructor.
 */
package com.norvania.library.web.exception;

public class UnReadableResponseDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnReadableResponseDataException(String detailMessage) {
        super(detailMessage);
    }
}
