/*
 * Adds one file to the media store and marks it as music. The constructor opens a
 * MediaScannerConnection with this object as client; the connection callback requests the scan,
 * and the completion callback overwrites title, MIME type, size and audio flags on the new entry,
 * disconnects and notifies the listener. Calls therefore happen in the order constructor,
 * onMediaScannerConnected, onScanCompleted.
 */
package com.mp3.searcher.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.mp3.searcher.util.L;

import java.io.File;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection mMs;
  private File mFile;
  private Context mContext;
  private ScanListener listener;
  private String mTitle;

  public interface ScanListener{
      void onScanFinish();
  }

  public SingleMediaScanner(Context context, File f, String title,  ScanListener l) {
      mContext = context;
      listener = l;
      mFile = f;
      mTitle = title;
      mMs = new MediaScannerConnection(context, this);
      mMs.connect();
  }

  @Override
  public void onMediaScannerConnected() {
      // A null MIME type lets the scanner infer the type from the file extension.
      mMs.scanFile(mFile.getAbsolutePath(), null);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
      L.i("ExternalStorage", "Scanned " + path + ":");
      L.i("ExternalStorage", "-> uri=" + uri);

      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.TITLE, mTitle);
      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
      // The size is read when the scan completes, so it reflects the file as it stands then.
      long f = mFile.length();
      values.put(MediaStore.MediaColumns.SIZE, f);
      values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
      values.put(MediaStore.Audio.Media.IS_ALARM, false);
      values.put(MediaStore.Audio.Media.IS_MUSIC, true);
      values.put(MediaStore.Audio.Media.IS_PODCAST, false);

      // Update the scanned entry in the media database. A failed scan gives no entry (a null uri).
      if (uri != null)
          mContext.getContentResolver().update(uri, values, null, null);

      // Disconnecting before the listener call means the listener runs with the connection already
      // closed.
      mMs.disconnect();

      listener.onScanFinish();
  }
}
