package com.norvania.library.downloader;

import android.app.Notification;
import android.content.Context;

/**
 * 下载器监听器
 *
 */
public interface IDownloadListener {

	/** 
	 * 当重复添加任务时调用
	 * @param url 任务的URL 
	 */
	void onTaskExist(Context context, String url);

	/** 
	 * 用户添加下载任务时的回调方法
	 * @param url 任务的URL
	 * @param fileAlias 文件名称
	 */
	void onTaskAdded(Context context, String url, String fileAlias);
	
	/** 
	 * 用户取消了某个任务时调用
	 * @param url 任务的URL
	 * @param completedSize 已经下载的数据大小
	 */
	void onTaskCancel(Context context, String url, long completedSize, String filePath);
	
	/** 
	 * 下载完成后的回调方法
	 * @param fileAlias 文件名称
	 * @param filePath 文件路径
	 */
	void onCompleted(Context context, String url, String fileAlias, String filePath);
	
	/** 
	 * 当有任务需要重试时调用
	 * @param url 任务的URL
	 * @param currentCount 将要进行第几次重试
	 */
	void onTaskRetry(Context context, String url, int currentCount);

	/** 
	 * 任务真正开始下载时调用
	 * @param url 任务的URL
	 * @param savePath 下载数据的存储路径
	 */
	void onTaskStart(Context context, String url, String savePath);
	
	/**
	 * Downloader never calls this method. The same holds for onTaskAdded, onTaskRetry,
	 * onTaskDelete, onWaitingTaskAutoStarted and onRestoreData.
	 */
	void onHasFreeThread();

	/** 
	 * 任务进入等待状态时调用
	 * @param url 任务的URL
	 */
	void onTaskWaiting(String url, boolean isNetOnly);
	
	/**
	 * 当下载出现异常时调用
	 * @param errorCode 异常错误码
	 * @param message 异常的具体描述
	 */
	void onError(Context context, String url, final int errorCode, final String message);
	/**
	 * 文件已存在
	 */
	void onFileExist(Context context, String url, String savePath);
	
	/**
	 * 删除下载任务
	 */
	void onTaskDelete(Context context, String url, String fileAlias);
	
	/**
	 * 进度改变时
	 */
	void onUpdateProgress(Context context, String url, String fileAlias, float progress, long downloadedSize, long totalSize, float speed, long remainTime);
	
	/**
	 * 等待中的任务自动启动
	 */
	void onWaitingTaskAutoStarted(String url);

	/**
	 * 恢复数据
	 */
	void onRestoreData(Context context, String url, int state);
	
	/**
	 * Downloader never calls this. It receives the Notification for the task identified by url so
	 * the listener can prepare it.
	 */
	void onPrepareTaskUpdatedNotification(Context context, String url, Notification notification);
	
	/**
	 * Downloader never calls this. It also receives the fileAlias of the completed task along with
	 * the Notification to prepare.
	 */
	void onPrepareTaskCompletedNotification(Context context, String url, String fileAlias, Notification notification);
}
