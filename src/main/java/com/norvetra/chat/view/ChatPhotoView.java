/*
 * Builds a bubble holding only the picture, and on each bind loads the item's small image into it.
 */
package com.norvetra.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.norvetra.chat.model.ChatItem;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A picture message. A received picture of unknown size, once loaded, gives the item its size.
 */
abstract class ChatPhotoView extends ChatRowView {

	ChatPhotoView(Context context, boolean right) {
		super(context, right);
	}

	@Override
	void initBelowLayout() {
		addPicture(layout);
	}

	@Override
	void setDetailsInfo(int position, final ChatItem item, final ChatCallBack chatCallBack) {
		showPicture(item, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only received pictures with no stored width take their size from the download;
				// own pictures and items whose size is known keep their current layout.
				if (!right && item.getImageWidth() <= 0) {
					item.setImageWidth(loadedImage.getWidth());
					item.setImageHeight(loadedImage.getHeight());
					// Resizes to the real aspect and reports the item, now with a positive width,
					// so later binds skip this branch.
					fitPicture(item);
					chatCallBack.onPhotoDLSuccess(item);
				}
			}
		});
	}
}
