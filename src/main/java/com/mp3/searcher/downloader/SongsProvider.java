/*
 * Lists every file in the download directory as a map with keys "songTitle" (file name),
 * "songPath" (full path) and "songSaved" (last-modified date as month/day/four-digit year). The
 * constructor resolves the directory once; getPlayList reads it each time it is called.
 */
package com.mp3.searcher.downloader;

import com.mp3.searcher.util.L;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SongsProvider {

	private String MEDIA_PATH;
	private static final String LOG_TAG = SongsProvider.class.getName();
	/**
	 * A field, so entries added by one getPlayList call stay and later calls on the same instance
	 * append to them.
	 */
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	public SongsProvider(){
		FileDirectoryHelper fdh = new FileDirectoryHelper();
		MEDIA_PATH = fdh.getFileDirectory().toString();
	}
	
	public ArrayList<HashMap<String, String>> getPlayList() {
		String songTitle;
		
		File musicFolder = new File(MEDIA_PATH);
		try {
			// listFiles returns null when the path is not a readable directory; reading length
			// then throws and the catch returns the list unchanged.
			if (musicFolder.listFiles(new FileExtensionFilter()).length > 0) {
				for (File file : musicFolder.listFiles(new FileExtensionFilter())) {
					HashMap<String, String> song = new HashMap<String, String>();
					songTitle = file.getName();
					song.put("songTitle", songTitle);
					song.put("songPath", file.getPath());
					Date lastModDate = new Date( file.lastModified() );
					String dateStr = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(lastModDate);
					song.put("songSaved", dateStr);
					

					// Adding each song to SongList
					songsList.add(song);
				}
			}
		} catch (Exception e) {
			L.e(LOG_TAG, e.getMessage());
			L.e(LOG_TAG, e.getStackTrace());
		}
		return songsList;
	}
	
	class FileExtensionFilter implements FilenameFilter {
	    @Override
	    public boolean accept(File dir, String name) {
	    	// Accepts every name, so subdirectories and files of any type are listed too.
	    	return true;
	    }
	}   
}
