package com.mp3.searcher.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.mp3.searcher.media.AudioMetaHelper;

/**
 * A track handed between screens and services: its title, its link and, for a download, the
 * place it is saved at (null when it is only played).
 */
public class FileParceable implements Parcelable {
	private String mTitle;
	private String mLink;
	private String mSaveLoc;

	public FileParceable(String title, String link, String saveLoc) {
		mTitle = title;
		mLink = link;
		mSaveLoc = saveLoc;
	}

	public FileParceable(AudioMetaHelper amh) {
		this(amh.getTitle(), amh.getLink(), null);
	}

	private FileParceable(Parcel in) {
		this(in.readString(), in.readString(), in.readString());
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmLink() {
		return mLink;
	}

	public String getmSaveLoc() {
		return mSaveLoc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mLink);
		dest.writeString(mSaveLoc);
	}

	public static final Parcelable.Creator<FileParceable> CREATOR = new Parcelable.Creator<FileParceable>() {
		public FileParceable createFromParcel(Parcel in) {
			return new FileParceable(in);
		}

		public FileParceable[] newArray(int size) {
			return new FileParceable[size];
		}
	};
}
