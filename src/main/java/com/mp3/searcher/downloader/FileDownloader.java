package com.mp3.searcher.downloader;

import com.mp3.searcher.util.L;
import com.mp3.searcher.v1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Concrete service. It stops itself once no download remains running.
 */
public class FileDownloader extends FileDownloadService {
	private static final String LOG_TAG = FileDownloadService.class.getName();

	@Override
	protected HashMap<String, String> getTargetFiles() {
		HashMap<String, String> hm = new HashMap<String, String>();
		String key = "http://www.hulkshare.com/dl/286z5l2a74yz/term_-_pretty_flocko_freestyle_%28leak%29_-_term_ft._caliboy_%26_yt.mp3";
		FileDirectoryHelper fdh = new FileDirectoryHelper();
		String value = fdh.getFileDirectory().toString() + "/test.mp3";
		hm.put(key, value);
		return hm;
	}

	@Override
	protected void onFinishDownload(int successCount,
			HashMap<String, String> failedFiles) {
		// Called after onPostOrCancel decremented the count, so 0 means this was the last running
		// download. The collections are emptied, not nulled: an instance kept alive by a binding
		// may still be handed a new download.
		if (this.concurrentDownloads <= 0) {
			L.d(LOG_TAG, "STOPPING SELF");
			this.mTasks.clear();
			this.mArrayTasks.clear();
			this.stopSelf();
			
		} else {
			L.d(LOG_TAG, "CONCURRENT DOWNLOADS:" + this.concurrentDownloads);
		}

	}

	@Override
	protected int getNotificationIcon() {
		return R.drawable.ic_action_download_inverse;
	}

	@Override
	protected int getNotificationFlag() {
		return android.app.Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	protected Class<FileDownloadListViewActivity> getIntentForLatestInfo() {
		return FileDownloadListViewActivity.class;
	}

	@Override
	protected ArrayList<FileDownloadObject> getCurrentDownloadQueue() {
		return this.getCurrentDownloads();
	}
}
