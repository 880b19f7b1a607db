/*
 * Image pair that can travel in an Intent or Bundle. It holds two strings, either of which may be
 * null. It is written to a parcel in a fixed order and read back in that same order.
 */
package com.norvetra.activity.more.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/** A photo to browse: the full image and its thumbnail, each a path or a URL. */
public class BaseImage implements Parcelable {

	private String bigImage;
	private String smallImage;

	public BaseImage() {
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here, big then small, must match the reads in createFromParcel, or the two
		// paths swap.
		dest.writeString(bigImage);
		dest.writeString(smallImage);
	}

	/**
	 * The Parcelable contract needs this static CREATOR so Android can rebuild the object and
	 * arrays of it.
	 */
	public static final Creator<BaseImage> CREATOR = new Creator<BaseImage>() {
		@Override
		public BaseImage createFromParcel(Parcel in) {
			BaseImage image = new BaseImage();
			image.bigImage = in.readString();
			image.smallImage = in.readString();
			return image;
		}

		@Override
		public BaseImage[] newArray(int size) {
			return new BaseImage[size];
		}
	};
}
