/*
 * Static helpers shared across the app: a one-shot first-launch flag in shared preferences,
 * toasts, clipboard copy, screen capture saved as PNG, image download followed by a media-scanner
 * broadcast, soft-keyboard control, cache and chat file paths, message text cleanup, dp/px
 * conversion, and service, network and locale checks. The methods hold no state between calls. A
 * few build on each other: tackScreen writes through savePic, savePhoto hands the transfer to
 * DownLoad and reacts in its callbacks, and formatAudioUrl asks FileManager whether a path is
 * remote.
 */
package com.norvetra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetra.base.BasePath;
import com.norvetra.util.download.DownLoad;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Helper {
	public final static boolean DEBUG = false;

	/** 判断app是否第一次启动 **/
	public static boolean getAppFirstState(Context context) {
		// The flag is read with a default of true and then written as false with a synchronous
		// commit. Only the first call after a fresh install returns true, and every later call
		// returns false, even a second call in the same session.
		SharedPreferences share = context.getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
		boolean first = share.getBoolean("first", true);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("first", false);
		edit.commit();
		return first;
	}

	/** 普通日志输出方法 **/
	public static void log(String tag, String msg) {
	}

	public static void log(String msg) {
	}

	/** 生命周期日志,为了查看activity生命周期过程 **/
	public static void logLifecycle(String msg) {
		// Logs at info level under the "Lifecycle" tag, whatever DEBUG is set to.
		Log.i("Lifecycle", msg);
	}

	/** 自定义toast **/
	public static void toast(Context context, String msg) {
		// A null context is skipped silently, so no toast appears.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toast(Context context, int textResId) {
		if (context != null) {
			Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
		}
	}

	public static TextView getEmptyView(Context mContext) {
		// The layout is inflated with no parent, so its root layout params are not applied; the
		// caller attaches it. The cast throws ClassCastException if the layout root is not a
		// TextView.
		return (TextView) LayoutInflater.from(mContext).inflate(R.layout.refresh_alert_empty_view, null, false);
	}

	/** 复制文本到剪切板 **/
	@SuppressWarnings("deprecation")
	public static void copyTextToClipboard(Context context, String content) {
		// From Honeycomb on, the content ClipboardManager takes a labelled plain-text clip; older
		// releases use the text ClipboardManager. Both paths end with the same toast, and unlike
		// toast() there is no null check on the context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("chatMSG", content);
			clipboard.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager cilpboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cilpboard.setText(content);
		}
		Toast.makeText(context, context.getString(R.string.copyed), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 去掉textview中的超链接下划线
	 * 
	 * @param textView
	 */
	public static void removeUnderlines(TextView textView) {
		// The text must already be a Spannable, for example one set with links or
		// BufferType.SPANNABLE, or the cast throws. The URLSpanNoUnderline span is laid over each
		// link's exact range, and the original URLSpan stays in place.
		Spannable span = (Spannable) textView.getText();
		URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
		for (URLSpan urlSpan : urls) {
			int start = span.getSpanStart(urlSpan);
			int end = span.getSpanEnd(urlSpan);
			span.setSpan(new URLSpanNoUnderline(), start, end, 0);
		}
	}

	public static String decodeUTF8(String url) {
		try {
			// '+' becomes a space and percent escapes are decoded, so "a%20b+c" gives "a b c". A
			// malformed escape such as "50%" throws IllegalArgumentException, and the input is
			// then returned unchanged.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static Bitmap tackScreen(Activity activity, final String path) {

		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		DisplayMetrics mDisplayMetrics = activity.getResources().getDisplayMetrics();
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		Rect outRect = new Rect();
		view.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		Bitmap tempImg = view.getDrawingCache();
		// The capture keeps the full display width and drops the rows above the visible frame's
		// top. With a 1080x1920 display and a 72-pixel top inset, the result is 1080x1848 taken
		// from y=72. The decor view must be laid out, or the drawing cache can be null and
		// createBitmap throws.
		Bitmap screenImg = Bitmap.createBitmap(tempImg, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		// The bitmap is returned only when it was written to the given path; otherwise the result
		// is null.
		if (!savePic(screenImg, path)) {
			screenImg = null;
		}
		return screenImg;
	}

	/**
	 * 下载并保存图片
	 */
	public static void savePhoto(final Context context, final String imageURL) {
		// The millisecond timestamp gives each save its own file name under the resource
		// directory.
		final String path = BasePath.RESOURCE_PATH + "tp" + System.currentTimeMillis() + ".png";
		DownLoad mDownLoad = new DownLoad(imageURL, path);
		mDownLoad.add(new DownLoad.DownLoadCallBack() {
			@Override
			public void success(String urlPath) {
				Helper.toast(context, context.getString(R.string.save_position) + BasePath.RESOURCE_PATH);
				// Asks the media scanner to index the new file so it appears in gallery apps. The
				// toast shows only the directory, not the file name.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(path));
				intent.setData(uri);
				context.sendBroadcast(intent);
			}

			@Override
			public void progress(String urlPath, int progress) {

			}

			@Override
			public void fail(String urlPath) {
				Helper.toast(context, context.getString(R.string.save_fail));
			}
		});
		// The callback is registered before start, and the context stays captured until success or
		// fail runs.
		mDownLoad.start();

	}

	/**
	 * 保存图片
	 */
	public static boolean savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		// An existing file is deleted before the null check, so a null bitmap still removes the
		// old file and returns false.
		File file = new File(strFileName);
		if (file.exists())
			file.delete();// 如果存在就删除
		boolean result = false;
		if (null != b) {
			try {
				fos = new FileOutputStream(file);
				file.createNewFile();
				// PNG is lossless, so the quality argument of 100 has no effect.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				// Clearing fos after a successful close stops the finally block from closing it a
				// second time. On any exception, finally closes the stream and the method returns
				// false.
				fos = null;
				result = true;
				return result;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != fos) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * *隐藏软件盘
	 */
	public static void hideInputMethod(final Context mContext, final View mView) {
		InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token; a view that is not attached has no token, and nothing is
		// hidden.
		mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}

	/**
	 * *显示软件盘
	 */
	public static void showInputMethod(final Context mContext, final View mView) {
		InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		mInputMethodManager.showSoftInput(mView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * localFile file format
	 */
	public static String formatAudioUrl(String audioUrl) {
		// A remote URL maps to a chat-folder file named by its hashCode, so the same URL always
		// resolves to the same local file. Negative hashes give names like "-123.amr". Local paths
		// come back unchanged.
		return FileManager.getInstance().isHttpFile(audioUrl) ? (BasePath.CHAT_PATH + audioUrl.hashCode() + ".amr") : audioUrl;
	}

	/**
	 * 获取临时图片路径
	 */
	public static String getTempImagePath() {
		// The leading dot makes a hidden file name, and the random UUID keeps each call's path
		// distinct.
		return BasePath.CACHE_PATH + "." + UUID.randomUUID().toString() + ".png";
	}

	/** 获取录制视频路径 **/
	public static String getTempVideoPath() {
		return BasePath.CACHE_PATH + "." + UUID.randomUUID().toString() + ".mp4";
	}

	/** 获取系统时间 **/
	public static String getCurrentTime(String formatString) {
		// A new formatter is built per call; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
		return sdf.format(new Date());
	}

	/** 格式化消息,合并连续的换行符 **/
	public static String formatSendMessage(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			StringBuffer sbBuffer = new StringBuffer();
			int count = 0;
			for (int i = 0; i < msg.length(); i++) {
				if (msg.charAt(i) == '\n') {
					// Only the first newline of a run is kept, so "a\n\n\nb" becomes "a\nb". Any
					// other character, including '\r', resets the run, so "\r\n\r\n" is left as it
					// is. Null or empty input is returned as given.
					if (++count == 1) sbBuffer.append('\n');
				} else {
					count = 0;
					sbBuffer.append(msg.charAt(i));
				}
			}
			msg = sbBuffer.toString();
		}
		return msg;
	}

	/** 返回当前程序版本名 **/
	public static String getVersionName(Context context) {
		// Stays empty if the package lookup fails.
		String versionName = "";
		try {
			String pkName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) **/
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
		// example, 10dp at density 2.75 gives 27.5 + 0.5 = 28. Negative inputs truncate toward
		// zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从px(像素) 转成为 dp **/
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 100px at density 3.0 gives 33.33 + 0.5, which becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/** 判断一个服务是否在运行 **/
	public static boolean isServiceRunning(Context context, Class<?> service) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the fully qualified class name. On Android 8.0 and later, getRunningServices
		// lists only the caller's own services.
		for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 判断网络是否可用 **/
	public static boolean isNetworkOnline(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network leaves the state null. Any exception, such as a missing
			// network-state permission, yields false.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			NetworkInfo.State state = netInfo == null ? null : netInfo.getState();
			if (state != null && state == NetworkInfo.State.CONNECTED) {
				status = true;
			} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && state == NetworkInfo.State.CONNECTED) {
				status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/** 判断当前app设置的语言是否是中文 **/
	public static boolean isChinese(Context mContext) {
		boolean isChinese = true;
		if (mContext != null) {
			Locale locale = mContext.getResources().getConfiguration().locale;
			// A null context defaults to true. Otherwise, only a language code ending in "zh"
			// counts as Chinese.
			isChinese = locale.getLanguage().endsWith("zh");
		}

		return isChinese;
	}
}
