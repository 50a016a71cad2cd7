/*
 * Mutable record of one download: the id that keys it in the service's map and its notification,
 * the source URL, title, latest progress and size texts, and the AsyncTask running it, so holders
 * can cancel or inspect that task.
 */
package com.mp3.searcher.downloader;

import android.os.AsyncTask;

public class FileDownloadObject {
	private int id;
	private String mUrl;
	private String mTitle;
	private String mProgress;
	private String mKbyte;
	private AsyncTask<?, ?, ?> mTask;

	public FileDownloadObject(int id, String mUrl, String mTitle,
			String mProgress, String mKbyte, AsyncTask<?, ?, ?> mTask) {
		super();
		this.id = id;
		this.mUrl = mUrl;
		this.mTitle = mTitle;
		this.mProgress = mProgress;
		this.mKbyte = mKbyte;
		this.mTask = mTask;
	}

	/**
	 * Progress and size texts start as empty strings rather than null, so readers can show them
	 * before any notification has been posted.
	 */
	public FileDownloadObject(int id, String mUrl, String mTitle,
			AsyncTask<?, ?, ?> mTask) {
		super();
		this.id = id;
		this.mUrl = mUrl;
		this.mTitle = mTitle;
		this.mProgress = "";
		this.mKbyte = "";
		this.mTask = mTask;
	}

	public int getid() {
		return this.id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String getmUrl() {
		return this.mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * The service's onDestroy cancels each running download through the task returned here.
	 */
	public AsyncTask<?, ?, ?> getTask() {
		return this.mTask;
	}

	public void setTask(AsyncTask<?, ?, ?> myTask) {
		this.mTask = myTask;
	}

	public String getmTitle() {
		return this.mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmProgress() {
		return this.mProgress;
	}

	/**
	 * The service overwrites this with each notification's content or ticker text for the same id.
	 */
	public void setmProgress(String mProgress) {
		this.mProgress = mProgress;
	}

	public String getmKbyte() {
		return this.mKbyte;
	}

	public void setmKbyte(String mKbyte) {
		this.mKbyte = mKbyte;
	}
}
