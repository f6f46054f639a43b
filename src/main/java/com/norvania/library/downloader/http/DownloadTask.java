/*
 * Mutable record of one download's URL, alias, save path and running handler, plus its latest
 * state, progress, speed and remaining time.
 */
package com.norvania.library.downloader.http;

/**
 * 下载任务的信息
 */
public class DownloadTask<T> {

	public String url;
	public String fileAlias;
	public String savePath;
	public HttpHandler<T> handler;
	public int state;
	public float progress;
	public float speed;
	public long remainTime;

	public DownloadTask(String url, String fileAlias, String savePath, HttpHandler<T> handler) {
		this.url = url;
		this.fileAlias = fileAlias;
		this.savePath = savePath;
		this.handler = handler;
	}

	/**
	 * The copy points at the same handler object, so stopping through the copy stops the original
	 * download.
	 */
	public DownloadTask(DownloadTask<T> task) {
		this(task.url, task.fileAlias, task.savePath, task.handler);
		state = task.state;
		progress = task.progress;
		speed = task.speed;
		remainTime = task.remainTime;
	}
}
