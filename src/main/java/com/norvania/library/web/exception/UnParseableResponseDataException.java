/*
 * Checked exception with only a detail message, passed straight to Exception's constructor.
 */
package com.norvania.library.web.exception;

public class UnParseableResponseDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnParseableResponseDataException(String detailMessage) {
        super(detailMessage);
    }
}
