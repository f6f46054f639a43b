/*
 * Checked exception wrapping one Error value; the Error's message becomes the exception message
 * and getCode returns its code.
 */
package com.norvania.library.downloader.exception;

/**
 * 下载失败的异常，携带对应的错误码
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Error mError;

	public DownloadException(Error error) {
		super(error.message);
		mError = error;
	}

	public int getCode() {
		return mError.code;
	}

	public Error getError() {
		return mError;
	}
}
