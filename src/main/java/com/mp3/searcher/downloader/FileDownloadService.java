/*
 * Runs file downloads as an Android service, each in its own AsyncDownloadTask, and reports
 * progress through notifications. onStartCommand accepts ACTION_URL_DL intents carrying a "track"
 * parcelable; download() picks an unused id, starts the task and stores a FileDownloadObject under
 * that id in both mTasks and mArrayTasks. The task streams the URL to the save path on a
 * background thread and calls showNotification with the same id, so each download replaces its own
 * notification. onPostExecute or onCancelled then removes the records, posts a final notification
 * and calls the subclass's onFinishDownload, and a completed file is passed to SingleMediaScanner.
 * Subclasses supply the icon, notification flag and finish handling through the abstract methods.
 */
package com.mp3.searcher.downloader;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mp3.searcher.util.L;
import com.mp3.searcher.util.UIUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;

abstract class FileDownloadService extends Service {
	private static final String LOG_TAG = FileDownloadService.class.getName();

	public static final String ACTION_URL_DL = "com.mp3.searcher.downloader.action.URL";
	/**
	 * 32768 bytes per read call; a read may return fewer bytes, so progress is counted from what
	 * each read returns.
	 */
	public static final int BYTES_BUFFER_SIZE = 32 * 1024;

	/**
	 * Static, so it is shared by every instance: set in onCreate and cleared in onDestroy.
	 */
	protected static boolean isRunning = false;
	public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * Lets clients bound in the same process reach the service instance directly.
	 */
	public class FileDownloadBinder extends Binder {
		FileDownloadService getService() {
			return FileDownloadService.this;
		}
	}

	private NotificationManager notificationManager;
	// This is the object that receives interactions from clients.
	private final IBinder binder = new FileDownloadBinder();
	private AsyncDownloadTask task = null;
	/**
	 * Incremented in onPreExecute and decremented in onPostOrCancel, both on the main thread;
	 * onFinishDownload reads it after the decrement to decide whether to stop.
	 */
	int concurrentDownloads = 0;
	// Synchronized: the download threads read it while the main thread adds and removes entries.
	Map<Integer, FileDownloadObject> mTasks = Collections.synchronizedMap(new HashMap<Integer, FileDownloadObject>());
	/**
	 * Plain list changed only on the main thread (download, onPostOrCancel, the subclass's clear)
	 * and handed out as is by getCurrentDownloads.
	 */
	ArrayList<FileDownloadObject> mArrayTasks = new ArrayList<FileDownloadObject>();

	@Override
	public void onCreate() {
		L.d(LOG_TAG, "onCreate");
		// The notification manager is only fetched while the static flag is false.
		if (!isRunning) {
			isRunning = true;

			this.notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);

			L.d(LOG_TAG, "service created");
		}

	}

	void processDownloadRequest(Intent intent) {
		Bundle extras = intent.getExtras();
		// Intents without extras or without a "track" entry throw here; onStartCommand catches the
		// NullPointerException.
		FileParceable fp = (FileParceable) extras.getParcelable("track");
		this.download(fp);
	}

	@SuppressLint("NewApi")
	void download(FileParceable fp) {
		L.d(LOG_TAG, "DOWNLOAD" + fp.getmLink());
		L.d(LOG_TAG, "SAVE" + fp.getmSaveLoc());
		// One entry only, so each task downloads exactly one file.
		HashMap<String, String> hm = new HashMap<String, String>();

		String key = fp.getmLink();
		String value = fp.getmSaveLoc();
		hm.put(key, value);
		String title = fp.getmTitle();
		// Pick a random id that is not used by a running download
		int id = (int) Math.ceil(Math.random() * 100);
		while (this.mTasks.containsKey(id)) {
			id = (int) Math.ceil(Math.random() * 100);
		}
		this.task = new AsyncDownloadTask(hm, id, title);
		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool
		// executor is used to let downloads run in parallel.
		if (UIUtils.isHoneycomb()) {
			this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.task.execute();
		}
		// execute() runs onPreExecute on the calling thread before returning, so the concurrent
		// count is already raised when this record is added.
		FileDownloadObject fdo = new FileDownloadObject(id, key, title,
				this.task);
		this.mArrayTasks.add(fdo);
		this.mTasks.put(id, fdo);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as START_STICKY restarts can deliver, or a null action throws a
		// NullPointerException that is caught, so the start does nothing.
		try {
			L.d(LOG_TAG, "Action: " + intent.getAction());
			if (intent.getAction().equals(ACTION_URL_DL)) {
				processDownloadRequest(intent);
			}
		} catch (NullPointerException npe) {
		}

		return START_STICKY;
	}

	protected abstract HashMap<String, String> getTargetFiles();

	protected abstract void onFinishDownload(int successCount,
			HashMap<String, String> failedFiles);

	protected abstract int getNotificationIcon();

	protected abstract int getNotificationFlag();

	protected abstract Class<?> getIntentForLatestInfo();

	protected abstract ArrayList<FileDownloadObject> getCurrentDownloadQueue();

	@Override
	public void onDestroy() {

		// Cancelling with interrupt makes each running task's onCancelled delete its partial file
		// and post the cancelled notification.
		for (FileDownloadObject fdo : this.mArrayTasks) {
			if (!fdo.getTask().isCancelled()) {
				fdo.getTask().cancel(true);
			}
		}
		isRunning = false;
		L.d(LOG_TAG, "service destroyed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		L.d(LOG_TAG, "SERVICE BOUND");
		return this.binder;
	}

	/**
	 * Returning null makes the task fall back to the plain text notification with the byte counts.
	 */
	protected RemoteViews getProgressView(int currentNumFile, int totalNumFiles,
			int currentReceivedBytes, int totalNumBytes) {
		return null;
	}

	protected void showNotification(String ticker, String title,
			String content, int id) {

		// The record may be absent, for example for the first progress update or after
		// onPostOrCancel removed it.
		if (this.mTasks.containsKey(id)) {
			this.mTasks.get(id).setmProgress(content);
		}
		Notification notification = new Notification(this.getNotificationIcon(),
				ticker, System.currentTimeMillis());

		Intent i = new Intent(this.getApplicationContext(),
				FileDownloadListViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means all downloads share one PendingIntent
		// opening the download list.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), title,
				content, contentIntent);
		// Using the download id as notification id makes later calls for that download replace its
		// earlier notification.
		this.notificationManager.notify(id, notification);
	}

	@SuppressWarnings("deprecation")
	protected void showNotification(RemoteViews remoteView, String ticker,
			int id) {
		this.mTasks.get(id).setmProgress(ticker);
		Notification notification = new Notification(this.getNotificationIcon(),
				ticker, System.currentTimeMillis());
		notification.contentView = remoteView;

		Intent i = new Intent(this.getApplicationContext(),
				FileDownloadListViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notification.contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The flag comes from the subclass, for example auto-cancel on tap.
		notification.flags = getNotificationFlag();
		this.notificationManager.notify(id, notification);
	}

	/**
	 * Zero means the connection waits without limit; subclasses override to set timeouts in
	 * milliseconds.
	 */
	protected int getConnectTimeout() {
		return 0;
	}

	protected int getReadTimeout() {
		return 0;
	}

	protected ArrayList<FileDownloadObject> getCurrentDownloads() {
		return this.mArrayTasks;
	}

	private class AsyncDownloadTask extends AsyncTask<Void, Void, Void> {
		private HashMap<String, String> targetFiles = null;
		private HashMap<String, String> failedFiles = null;
		private int numTotalFiles;
		private int successCount;
		private URL url;
		String mErrorMsg = "";
		int id;
		String localFilepath;
		String title;

		public AsyncDownloadTask(HashMap<String, String> file, int id,
				String title) {
			this.id = id;
			this.title = title;
			this.targetFiles = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.successCount = 0;
			concurrentDownloads++;
			this.numTotalFiles = this.targetFiles.size();
			this.failedFiles = new HashMap<String, String>();
		}

		public int getFileSizeAtURL(URL url2) {

			// Stays -1 when the server gives no length or the probe connection fails; the progress
			// text then shows "-1 B" as the total.
			int filesize = -1;
			try {
				HttpURLConnection http = (HttpURLConnection) url2
						.openConnection();
				filesize = http.getContentLength();
				http.disconnect();
			} catch (Exception e) {
				L.e(LOG_TAG, e.toString());
			}
			return filesize;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int totalBytesRead;
			Iterator<Map.Entry<String, String>> it = this.targetFiles.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String remoteFilepath = pairs.getKey();
				this.localFilepath = pairs.getValue();

				L.d(LOG_TAG, "downloading: '"
						+ remoteFilepath + "' => '" + this.localFilepath
						+ "'");

				try {
					if (this.isCancelled()) {
						return null;
					}
					this.url = new URL(remoteFilepath);
					// The size comes from a separate connection opened only to read the content
					// length, before the data connection below.
					int filesize = this.getFileSizeAtURL(url);
					L.d(LOG_TAG, "File SIze" + filesize);
					int loopCount = 0;

					URLConnection connection = url.openConnection();

					connection
							.setConnectTimeout(getConnectTimeout());
					connection.setReadTimeout(getReadTimeout());
					Map<String, List<String>> headers = new HashMap<String, List<String>>();
					BufferedInputStream bis = new BufferedInputStream(
							connection.getInputStream());
					FileOutputStream fos = new FileOutputStream(new File(
							this.localFilepath));
					totalBytesRead = 0;
					byte[] bytes = new byte[BYTES_BUFFER_SIZE];
					// Cancellation is checked on every chunk, so cancel(true) stops the copy
					// within one read.
					while (!this.isCancelled()) {
						int bytesRead = bis.read(bytes);
						if (bytesRead == -1) {
							break;
						}
						totalBytesRead += bytesRead;
						fos.write(bytes, 0, bytesRead);
						if (this.isCancelled() == false) {
							// Update the notification every 20 chunks
							if (loopCount++ % 20 == 0) {
								RemoteViews progressView = getProgressView(
										successCount + 1, numTotalFiles,
										totalBytesRead, filesize);
								if (progressView == null) {
									String progress = title;
									String kbytes = String.format("%s / %s",
											getStringByteSize(totalBytesRead),
											getStringByteSize(filesize));
									L.d(LOG_TAG, "Downloading "
											+ title + ":" + progress + " "
											+ kbytes);
									if (!this.isCancelled()) {
										showNotification("Downloading " + title,
												progress, kbytes, this.id);
									}
								} else {
									if (!this.isCancelled()) {
										showNotification(progressView,
												"Downloading " + title, this.id);
									}
								}
							}
						}
					}

					// Streams are closed before the cancel check so a cancelled download's file
					// handle is released before onCancelled deletes it.
					fos.close();
					bis.close();

					if (this.isCancelled()) {
						return null;
					}

					// Counts completed files; onPostExecute compares it with numTotalFiles to
					// choose "Finished" or "Failed".
					++this.successCount;

				}

				catch (FileNotFoundException fnfe) {
					L.d(LOG_TAG, fnfe.toString());
					this.mErrorMsg = "File Not Found";
					showNotification(
							"Download Failed",
							title,
							this.mErrorMsg + ": "
									+ new File(remoteFilepath).getName(),
							this.id);
					// Each failure path records the remote URL with its local path, posts a
					// failure notification and moves on to the next entry.
					this.failedFiles.put(remoteFilepath, this.localFilepath);

				} catch (MissingFormatArgumentException mfae) {
					L.d(LOG_TAG, mfae.toString());
					this.mErrorMsg = "File Not Found";
					showNotification(
							"Download Failed",
							title,
							this.mErrorMsg + ": "
									+ new File(remoteFilepath).getName(),
							this.id);
					this.failedFiles.put(remoteFilepath, this.localFilepath);

				}

				catch (Exception e) {
					L.e(LOG_TAG, e.getStackTrace());
					L.d(LOG_TAG, e.toString());
					showNotification(
							"Download Failed",
							title,
							"Failed: " + new File(remoteFilepath).getName(),
							this.id);
					this.failedFiles.put(remoteFilepath, this.localFilepath);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// clean up the partially downloaded file
			try {
				// localFilepath is still null if cancelled before any entry was read; new
				// File(null) then throws the caught NullPointerException.
				File f = new File(this.localFilepath);
				f.delete();
			} catch (NullPointerException npe) {
				L.e(LOG_TAG, npe.toString());
			} catch (Exception e) {
				L.e(LOG_TAG, e.toString());
			}
			this.onPostOrCancel();
			L.d(LOG_TAG, "download task cancelled");
			showNotification("Download Cancelled", title, "Cancelled By User",
					this.id);
			// Runs after onPostOrCancel, so the subclass sees the concurrent count without this
			// task.
			onFinishDownload(this.successCount, this.failedFiles);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.onPostOrCancel();

			String finished;
			if (this.successCount != this.numTotalFiles) {
				finished = String.format("Failed:  " + this.mErrorMsg);
			} else {
				finished = "Finished";
				// localFilepath holds the last entry processed, which with download()'s
				// single-entry map is the file just saved.
				updateMedia(localFilepath,title);
			}
			showNotification("Download Finished", title, finished, this.id);

			L.d(LOG_TAG, "download task finished");
			onFinishDownload(this.successCount, this.failedFiles);
		}

		private void onPostOrCancel() {
			// Runs on the main thread from onPostExecute or onCancelled, so it does not race with
			// download() over the list and counter.
			FileDownloadService.this.concurrentDownloads--;
			Iterator<FileDownloadObject> iterator = FileDownloadService.this.mArrayTasks.iterator();
			while (iterator.hasNext()) {
				 FileDownloadObject t = iterator.next();
				if (t.getid() == this.id) {
					iterator.remove();
				}
			}
			FileDownloadService.this.mArrayTasks.remove(FileDownloadService.this.mTasks
					.get(this.id).getTask());
			FileDownloadService.this.mTasks.remove(this.id);
			L.d(LOG_TAG, "Size of mArrayTasks:"
							+ FileDownloadService.this.mArrayTasks.size());
			L.d(LOG_TAG, "Size of tasks:"
							+ FileDownloadService.this.mTasks.size());
			L.d(LOG_TAG, "concurrentDownloads:"
							+ FileDownloadService.this.concurrentDownloads);
		}

	}

	protected String getStringByteSize(int size) {
		// Thresholds are strict: 1572864 gives "1.5 MB", 2048 gives "2.0 KB", while exactly 1024
		// gives "1024 B".
		if (size > 1024 * 1024) {
			return String.format("%.1f MB", (float) size / (1024 * 1024));
		} else if (size > 1024) {
			return String.format("%.1f KB", (float) size / (1024));
		} else {
			return String.format("%d B", size);
		}

	}
	
	/**
	 * The scanner object is kept only by its own media-scanner connection until the scan completes
	 * and calls the listener.
	 */
	public void updateMedia(final String loc,final String title){
		File f = new File(loc);
		@SuppressWarnings("unused")
		SingleMediaScanner sms = new SingleMediaScanner(getApplicationContext(), f,title, new SingleMediaScanner.ScanListener(){

			@Override
			public void onScanFinish() {
				L.d(LOG_TAG,"Finished Scanning "+ title + " at: " +loc);
				
			}
		});
	}
}
