package com.norvetra.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows remote and local images through the shared image loader, cached in memory and on disk.
 */
public class CustomImageLoader {

	private static CustomImageLoader loader;
	private DisplayImageOptions options;

	public static synchronized CustomImageLoader getInstance() {
		if (loader == null) {
			loader = new CustomImageLoader();
		}
		return loader;
	}

	public void initImageLoader(Context context) {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build());
	}

	/** A local path is shown as a file:// uri. */
	public void downLoad(String url, ImageView imageView) {
		downLoad(url, imageView, null);
	}

	/** listener, if not null, hears how the loading went. */
	public void downLoad(String url, ImageView imageView, ImageLoadingListener listener) {
		String uri = FileManager.getInstance().isHttpFile(url) ? url : "file://" + url;
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}
}
