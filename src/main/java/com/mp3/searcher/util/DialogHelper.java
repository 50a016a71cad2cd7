/*
 * Holds the description of a dialog to show. Each constructor fills only the fields its kind needs
 * and sets the matching DialogType, leaving the other fields at null or zero. A ParcelDialog can
 * be retagged as DownloaderParcelDialog afterwards, and the calling fragment is stored separately
 * through its setter.
 */
package com.mp3.searcher.util;

import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class DialogHelper {
    enum DialogType {
        ProgressDialog,
        AlertDialog,
        CustomDialog,
        ParcelDialog,
        DownloaderParcelDialog
    }
    DialogType type;
    String title;
    String message;
    ProgressDialogFragment.DialogStyle style;
    int viewID;
    Parcelable parcel;    
    Fragment callingFrag;
    
    public void setCallingFrag(Fragment frag){
        callingFrag = frag;
    }
    public Fragment getCallingFrag(){
        return callingFrag;
    }
    
    
    
    public DialogType getType() {
        return type;
    }
    public void setType(DialogType type) {
        this.type = type;
    }
    /**
     * Progress dialogs carry a title, a message and a cancel style; the title-only constructor
     * makes an AlertDialog with no message.
     */
    public DialogHelper(String title, String message, ProgressDialogFragment.DialogStyle style) {
        this.title = title;
        this.message = message;
        this.style = style;
        type = DialogType.ProgressDialog;
    }
    public DialogHelper(String title) {
        this.title = title;
        type = DialogType.AlertDialog;
    }
    public DialogHelper(int viewid) {
        type = DialogType.CustomDialog;
        viewID = viewid;
    }
    public DialogHelper(Parcelable parcel){
        type = DialogType.ParcelDialog;
        this.parcel = parcel;
    }
    /**
     * Meant to follow the Parcelable constructor: it changes only the type, so parcel stays as
     * given.
     */
    public void setAsDownloaderParcelDialog() {
        setType(DialogType.DownloaderParcelDialog);
    }
}
