package com.mp3.searcher.downloader;

import android.os.Build;
import android.os.Environment;

import com.mp3.searcher.util.L;

import java.io.File;

public class FileDirectoryHelper {
	
    static private File root = Environment.getExternalStorageDirectory();
    private static final String LOG_TAG = FileDirectoryHelper.class.getName();
    final String state = Environment.getExternalStorageState();
    
    /**
     * Returns the "mp3searcher" folder inside the public Music directory, creating it and any
     * missing parents first. The mkdirs result is ignored, so the same path comes back whether the
     * folder existed, was created, or could not be made.
     */
    public File getFileDirectory(){
    	File mp3Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    	File mp3searcher = new File(mp3Dir+"/mp3searcher");
    	mp3searcher.mkdirs();
    	return mp3searcher;
    }
    
    /**
     * True only for MEDIA_MOUNTED. Read-only and every other state give false. The state is read
     * fresh on each call, not from the field.
     */
    public boolean isMediaWritable(){
    	boolean mExternalStorageWriteable = false;
    	String state = Environment.getExternalStorageState();

    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    	    // We can read and write the media
    	    mExternalStorageWriteable = true;
    	    L.d(LOG_TAG, "Media is writable");
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	    // We can only read the media
    	    mExternalStorageWriteable = false;
    	    L.d(LOG_TAG, "Media is in read only mode");
    	} else {
    	    // Something else is wrong. It may be one of many other states, but all we need
    	    //  to know is we can neither read nor write
    	    mExternalStorageWriteable = false;
    	    L.d(LOG_TAG, "We can not read or write to the sd card");
    	}

    	return mExternalStorageWriteable;
    	
    }
    
    @SuppressWarnings("unused")
	private File getPodcastDirectory(){

   	 int currentapiVersion = 0;
        try{
        	currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe){
        	
        }
       // And, finally, get the file:
       File file = new File(root + "/Podcasts");
       file.mkdirs();

       return file;
    }

}
