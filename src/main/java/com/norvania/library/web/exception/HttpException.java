/*
 * Checked exception pairing an integer error code with a message; the negative constants name
 * network, I/O, timeout, response-data and server-status failures.
 */
package com.norvania.library.web.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int ERROR_UNKOWN = -1;

    public static final int ERROR_NETWORK_DISCONNECTED = -2;

    public static final int ERROR_RESPONSE_DATA = -3;

    public static final int ERROR_NET_IO = -4;

    public static final int ERROR_CONNECTION_TIME_OUT = -5;

    public static final int ERROR_SERVER_STATUS_CODE = -6;

    private int mErrorCode;

    private String mErrorMsg;

    public HttpException(int errorCode, String errorMsg) {
        // Nothing goes to Exception, so the text lives only in mErrorMsg, read through getErrorMsg
        // and toString.
        super();
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorCode=" + mErrorCode + ",ErrorMsg=" + mErrorMsg;
    }

    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

}
