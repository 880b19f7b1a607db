/*
 * An immutable record of a path, a duration and an optional thumbnail path that can travel in an
 * Intent as a Parcelable.
 */
package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked file; a video also has its duration in seconds and a thumbnail. */
public class FileItem implements Parcelable {

	private final String path;
	/**
	 * Whole seconds; SelectPhotoActivity gives images 0.
	 */
	private final int duration;
	private final String thumbnailPath;

	public FileItem(String path, int duration, String thumbnailPath) {
		this.path = path;
		this.duration = duration;
		this.thumbnailPath = thumbnailPath;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeInt(duration);
		dest.writeString(thumbnailPath);
	}

	public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
		@Override
		public FileItem createFromParcel(Parcel in) {
			return new FileItem(in.readString(), in.readInt(), in.readString());
		}

		@Override
		public FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};
}
