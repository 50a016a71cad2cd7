/*
 * Binds the download queue to list rows, each showing a title and a progress text. Rows are
 * recycled through a ViewHolder kept as the view tag. The list fragment checks that holder's class
 * name to tell a download row from a saved-file row.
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

public class FileDownloadAdapter extends ArrayAdapter<FileDownloadObject>{
	
    int layoutResourceId;
    private ArrayList<FileDownloadObject> entries;
    private Activity activity;
    
    public static class ViewHolder{

    	// title
        public TextView item1;
        // progress
        public TextView item2;
        
    }
    
    public FileDownloadAdapter(Activity a, int layoutResourceId,
            ArrayList<FileDownloadObject> entries) {
        super(a, layoutResourceId, entries);
        this.layoutResourceId = layoutResourceId;
        this.entries = entries;
        activity = a;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        ViewHolder holder = null;
        
        // A recycled row already carries its holder in its tag, so the two TextView lookups happen
        // only when a new row is inflated.
        if (row == null)
        {

            LayoutInflater vi = activity.getLayoutInflater();
             row = vi.inflate(layoutResourceId, parent, false );
             holder = new ViewHolder();
             holder.item1 = (TextView) row.findViewById(R.id.dl_title);
             holder.item2 = (TextView) row.findViewById(R.id.dl_progress);
             
              row.setTag(holder);
             
        }
        else
        {
        	holder = (ViewHolder)row.getTag();
        }
        
        FileDownloadObject fdo = entries.get(position);
        if (fdo != null)
        {
        	String title;
        	// An empty title shows the generic downloading text instead of a blank row.
        	if (fdo.getmTitle().length() > 0){
        		title = fdo.getmTitle();
        	} else {
        		title = "Downloading Unknown Song";
        	}
            holder.item1.setText(title);
            holder.item2.setText(fdo.getmProgress());
        }

        return row;
    }
}
