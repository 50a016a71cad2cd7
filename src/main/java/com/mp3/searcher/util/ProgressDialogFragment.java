/*
 * Wraps a progress dialog in a fragment. newInstance stores the title and message as arguments,
 * and setDialogStyle must be called before the dialog is created to take effect. A null style and
 * NON_CANCELABLE both mark the fragment as not cancelable; CANCELABLE instead marks the dialog
 * itself as cancelable.
 */
package com.mp3.searcher.util;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {  
	/**
	 * Held only in this field, not in the arguments bundle, so a recreated fragment starts with
	 * null and takes the non-cancelable path.
	 */
	private DialogStyle dialogStyle;

	
    public static ProgressDialogFragment newInstance(String title, String message) {
    	ProgressDialogFragment f = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);

        return f;
    }
    
    public void setDialogStyle(DialogStyle dialogStyle){
        this.dialogStyle = dialogStyle;
    }

    public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
        // Both values come from the bundle written by newInstance; a fragment built without it has
        // no arguments to read.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
    	ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        
        if(dialogStyle != null) {
			switch (dialogStyle) {
			case CANCELABLE:
                dialog.setCancelable(true);
				break;
			case NON_CANCELABLE:
                setCancelable(false);
				break;

			default:
				break;
			}
        } else {
            setCancelable(false);
        }

        dialog.show();
        return dialog;
    }
    
    public static enum DialogStyle {
    	CANCELABLE,
    	NON_CANCELABLE
    }
}
