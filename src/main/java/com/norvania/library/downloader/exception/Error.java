/*
 * Each download failure reason pairs a fixed numeric code with a message. DownloadException
 * carries one, and HttpHandler raises them for stops, Wi-Fi-only violations, lack of space and I/O
 * failures.
 */
package com.norvania.library.downloader.exception;

/**
 * 下载错误码
 */
public enum Error {
	ERROR_PARAM_NULL_POINTER(1, "参数不能为空"),
	ERROR_NETWORK_DISCONNECTED(2, "网络未连接"),
	ERROR_IOEXCEPTION(3, "网络或读写异常"),
	ERROR_NOT_ENOUGH_SPACE(4, "存储空间不足"),
	ERROR_FILE_LENGTH(5, "文件长度不符"),
	ERROR_FILE_RENAME_FAILED(6, "文件重命名失败"),
	USER_SOTP(7, "用户停止下载");

	public final int code;
	public final String message;

	Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}
}
