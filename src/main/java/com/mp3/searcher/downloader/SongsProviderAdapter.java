/*
 * Renders each entry of a list of string-keyed maps as one row of the given layout, showing its
 * "songTitle" and "songSaved" values in two text views. getView reuses a recycled row when the
 * list view passes one in and keeps that row's text views in a ViewHolder set as its tag, so the
 * view lookups run only when a row is first inflated.
 */
package com.mp3.searcher.downloader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mp3.searcher.v1.R;

import java.util.ArrayList;
import java.util.Map;

public class SongsProviderAdapter extends ArrayAdapter {


	private Activity activity;
	private ArrayList<?> songsList;
	int layoutResourceId;



     public SongsProviderAdapter(Activity activity, int layoutResourceId, ArrayList<?> songsList) {
            super(activity, layoutResourceId, songsList);
   
            this.layoutResourceId = layoutResourceId;
            this.songsList = songsList;    
            this.activity = activity;
    }
     
		
 public View getView(int position, View convertView, ViewGroup parent) {
     View row = convertView;
     ViewHolder holder = null;
 
     if(row == null) {
         LayoutInflater inflater = activity.getLayoutInflater();
         // Passing the parent with attachToRoot false lets the row take layout params from the
         // parent while the list view attaches it.
         row = inflater.inflate(layoutResourceId, parent, false);    
         holder = new ViewHolder();
         holder.item1 = (TextView)row.findViewById(R.id.dl_title);   
        holder.item2 = (TextView)row.findViewById(R.id.dl_progress);   
          row.setTag(holder);
         
      
     }
     else {
         holder = (ViewHolder)row.getTag();
     }
     
    // Each entry must be a Map; a null entry leaves a recycled row showing its earlier text.
    Map<String,Object> song = (Map<String,Object>)songsList.get(position);
     
     if(song != null) {
	    holder.item1.setText(song.get("songTitle").toString());    
         holder.item2.setText(song.get("songSaved").toString());    

     }
     
  
     return row;

     

 }

public static class ViewHolder {
	public TextView item1;
	public TextView item2;
 
}
}
