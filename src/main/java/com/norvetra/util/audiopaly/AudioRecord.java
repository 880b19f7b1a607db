/*
 * Records microphone audio as AMR into a new timestamped file in the chat folder and reports each
 * stage through AudioRecordCallBack. start() configures and starts a MediaRecorder, then posts two
 * Handler loops that re-post themselves while state is true. One ticks every second to count time,
 * detect a file that is not growing, and enforce the length limit; the other reports microphone
 * level every 300 ms. stop() keeps or discards the file by length and size, and cancel() always
 * discards it. Clearing state ends both loops, and start() must run on a thread with a Looper
 * because it creates the Handler.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;

public class AudioRecord {


	private Handler handler;
	private final String TAG = "AudioRecord";
	private MediaRecorder mMediaRecorder;
	private String filePath;
	/**
	 * Maximum length in minutes.
	 */
	private int maxTime = 1;
	private int time = 0;
	/**
	 * While true, both runnables re-post themselves; clearing it ends both loops.
	 */
	private boolean state;
	private AudioRecordCallBack callBack;
	private File recordFile;
	/**
	 * File length right after recording starts, used as the baseline for the growth check.
	 */
	private long defaultSize;//起始大小

	public interface AudioRecordCallBack {
		public void start();

		public void progress(int size);

		public void error(String msg);

		public void success(String filePath, int recordTime);

		public void micSize(int size);

		public void onFinish();

		public void permissionError();
	}

	public AudioRecord(AudioRecordCallBack audioRecordCallBack, int maxTime) {
		this.callBack = audioRecordCallBack;
		this.maxTime = maxTime;
	}

	public void start() {
		time = 0;
		try {
			filePath = BasePath.CHAT_PATH + System.currentTimeMillis() + ".amr";// 文件存放路径
			final FileManager mFileManager = FileManager.getInstance();
			mFileManager.createDir(BasePath.CHAT_PATH);// 创建目录
			recordFile = mFileManager.createFile(filePath);// 创建文件

			mMediaRecorder = new MediaRecorder();

			mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					Helper.log(TAG, "mMediaRecorder onError-what:" + what + ", extra:" + extra);
				}
			});

			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					Helper.log(TAG, "mMediaRecorder onInfo-what:" + what + ", extra:" + extra);
				}
			});

			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start. Calling out of order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
			int formatInt = MediaRecorder.OutputFormat.THREE_GPP;
			// From API 10, AMR_NB is used as the container format, and THREE_GPP before that. The
			// encoder is AMR narrowband in both cases, which matches the 8000 Hz sampling rate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				formatInt = MediaRecorder.OutputFormat.AMR_NB;
			}
			mMediaRecorder.setOutputFormat(formatInt);// 输出格式
			mMediaRecorder.setAudioSamplingRate(8000);// 音频采样率

			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频编码
			mMediaRecorder.setOutputFile(filePath);// 输出文件路径
			mMediaRecorder.prepare();// 准备工作
			mMediaRecorder.start();// 开启录制
			defaultSize = recordFile.length();
			callBack.start();
			state = true;
			stateTime();
			Helper.log(TAG, "onTouch mMediaRecorder:"+mMediaRecorder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			state = false;
			releaseRecorder();
			deleteAudioFile();
			callBack.onFinish();
			callBack.permissionError();
		} catch (IOException e) {
			e.printStackTrace();
			state = false;
			releaseRecorder();
			deleteAudioFile();
			callBack.onFinish();
			callBack.error("录音失败,请稍后重试");
		}catch (RuntimeException e) {
			e.printStackTrace();
			state = false;
			releaseRecorder();
			deleteAudioFile();
			callBack.onFinish();
			callBack.error("启动设备失败,请稍后重试");
		}
	}


	private void deleteAudioFile() {
		if (recordFile != null && recordFile.exists()) {
			Helper.log(TAG, "delete file length:" + recordFile.length());
			recordFile.delete();
		}
	}
	private void stateTime() {
		handler = new Handler();
		// Both loops run once immediately, so time is already 1 when recording begins. Later ticks
		// follow at roughly 1000 ms and 2000 ms.
		handler.post(timeRunnable);
		handler.post(micRunnable);
	}

	/** 声筒大小 **/
	private Runnable micRunnable = new Runnable() {
		public void run() {
			if (state) {
				handler.postDelayed(micRunnable, 300);
				// Scales amplitude from 0..32767 to 0..5, and adding 1 reports 1..6. For example,
				// 16384 * 6 / 32768 = 3, which is reported as 4.
				int ratio = mMediaRecorder.getMaxAmplitude() * 6 / 32768;
				if (callBack != null) {
					callBack.micSize(ratio + 1);
				}
			}
		}
	};

	/** 录制时间的处理 **/
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			if (state) {
				handler.postDelayed(timeRunnable, 1000);
				time++;
				if (callBack != null) {
					callBack.progress(time);
				}

				Helper.log(TAG, "fileSize :" + getAudioFileSize() + ", defaultSize:" + defaultSize);
				//1.先判断是否录音三秒后文件没有变化，没有变化就是没有录音权限
				if(time == 3 && getAudioFileSize() <= defaultSize){
					state = false;
					releaseRecorder();
					deleteAudioFile();//删除录音文件
					callBack.onFinish();//停止倒计时
					callBack.permissionError();//例如禁止权限后，前面几秒是开始状态
					return;
				}
				//2.判断录音时间是否超过最大时长(分钟)
				if(time > (maxTime*60-1)){
					stop();
					return;
				}
			}
		}
	};

	private long getAudioFileSize() {
		// Returns 0 when the file is missing.
		return recordFile.exists() ? recordFile.length() : 0;
	}

	public void stop() {
		Helper.log(TAG, "stop");
		// onFinish fires even when nothing is recording.
		callBack.onFinish();
		if (state) {
			state = false;
			Helper.log(TAG, "file length1:" + recordFile.length() + ", filePath:" + filePath);
			// The recorder is stopped first, so the file is complete when it is checked and reported.
			if (mMediaRecorder != null) {
				try {
					// stop() throws if no valid audio was captured; the exception is caught so the
					// checks and release below still run.
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			// Because the first tick happens at start, time below 2 means the recording was
			// stopped before the second tick, about one second in.
			if (time < 2) {
				callBack.error("录音时间太短!");
				deleteAudioFile();
			}else if(recordFile.length() == 0){
				callBack.error("录音失败,请稍后重试 ");
				deleteAudioFile();
			}else {
				callBack.success(filePath, time);
			}

			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Discards the recording with no success or error callback, and deletes the file in every
	 * case.
	 */
	public void cancel() {
		Helper.log(TAG, "cancel");
		callBack.onFinish();
		state = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		deleteAudioFile();
	}
}
