/*
 * Wraps one process-wide MediaPlayer as a singleton that plays a single path at a time. It tracks
 * playState as IDLE, then PREPARING, then PLAYING or PAUSED, and back to IDLE on stop or
 * completion; an exception in play() sets ERROR. Callers set a path and call play(), which
 * prepares asynchronously, and onPrepared starts playback. A Handler loop reports position to
 * SongPlayCallBack every second while playing or preparing. release() drops the player, but the
 * singleton object remains.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;
import android.os.Handler;

import com.norvetra.util.Helper;

public class SongPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	public static final int STATE_IDLE = 0; // 空闲
	public static final int STATE_PREPARING = 1; // 准备中
	public static final int STATE_PLAYING = 2; // 播放中
	public static final int STATE_PAUSED = 3; // 已暂停
	public static final int STATE_ERROR = 4; // 播放错误

	private MediaPlayer mMediaPlayer;
	private int playState = STATE_IDLE;
	private String songPath;
	/**
	 * Only stored and returned; playback never reads it.
	 */
	private int currentId;

	/**
	 * Bound to the Looper of the thread that first calls getInstance, so that thread needs a
	 * Looper.
	 */
	private Handler handler = new Handler();
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			// During preparation, getDuration returns -1, so the total reported is -1. The loop
			// re-posts itself in every state.
			if (getPlayerState() && songPlayCallBack != null) {
				songPlayCallBack.setProgress(mMediaPlayer.getCurrentPosition(), getDuration());
			}
			handler.postDelayed(timeRunnable, 1000);
		}
	};
	private static SongPlayer songPlayer;
	private SongPlayCallBack songPlayCallBack;

	SongPlayer() {
		this.mMediaPlayer = new MediaPlayer();
		this.mMediaPlayer.setOnCompletionListener(this);
		this.mMediaPlayer.setOnErrorListener(this);
		this.mMediaPlayer.setOnPreparedListener(this);
		playState = STATE_IDLE;
	}

	/**
	 * Creates the shared instance on first use; the constructor is package-private.
	 */
	public static SongPlayer getInstance() {
		if (songPlayer == null) {
			synchronized (SongPlayer.class) {
				if (songPlayer == null) {
					songPlayer = new SongPlayer();
				}
			}
		}
		return songPlayer;
	}

	public void setId(int id) {
		this.currentId = id;
	}

	public int getId() {
		return this.currentId;
	}

	private void startTime() {
		handler.post(timeRunnable);
	}

	/**
	 * 开始或继续播放
	 */
	public void play() {
		try {
			// From IDLE, reset is called before setDataSource, which is only valid on an idle
			// player. prepareAsync returns at once, and playback starts in onPrepared. From
			// PAUSED, playback resumes. In any other state, only the progress loop is posted. Any
			// exception, such as the empty path left by stop, moves the player to ERROR, which
			// stop() or completion turns back to IDLE.
			if (playState == STATE_IDLE) {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(songPath);
				mMediaPlayer.prepareAsync();
				playState = STATE_PREPARING;
				if (songPlayCallBack != null) {
					songPlayCallBack.onPrepare();
				}
			} else if (playState == STATE_PAUSED) {
				mMediaPlayer.start();
				playState = STATE_PLAYING;
				if (songPlayCallBack != null) {
					songPlayCallBack.onPlay();
					songPlayCallBack.setTotalDuration(mMediaPlayer.getDuration());
				}
			}
			startTime();
		} catch (Exception e) {
			e.printStackTrace();
			playState = STATE_ERROR;
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		mMediaPlayer.pause();
		// Sets PAUSED whatever the previous state was.
		playState = STATE_PAUSED;
		if (songPlayCallBack != null) {
			songPlayCallBack.onPause();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		mMediaPlayer.reset();
		playState = STATE_IDLE;
		// The path is cleared, so setAudioPath must run again before the next play.
		songPath = "";
		if (songPlayCallBack != null) {
			songPlayCallBack.onStop();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public String getAudioPath() {
		return songPath;
	}

	/**
	 * 设置播放歌曲path
	 */
	public void setAudioPath(String audioPath) {
		this.songPath = audioPath;
	}

	/**
	 * 通过 拖动播放进度条定位播放位置
	 */
	public void seekTo(int position) {
		// Seeks only while PLAYING; a seek while paused is ignored.
		if (this.playState != STATE_IDLE && this.playState != STATE_PREPARING && this.playState != STATE_PAUSED) {
			if (this.playState == STATE_PLAYING) {
				this.mMediaPlayer.seekTo(position);
			}
		}
	}

	/**
	 * 获取播放歌曲总时长
	 * 
	 * @return int类型
	 */
	public int getDuration() {
		// Returns -1 unless PLAYING. For this reason, onPrepared sets PLAYING before it reports
		// the total duration.
		if (mMediaPlayer != null && this.playState == STATE_PLAYING) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return int 类型
	 */
	public int getPosition() {
		if (mMediaPlayer != null && this.playState == STATE_PLAYING) {
			return mMediaPlayer.getCurrentPosition();
		}
		return -1;
	}

	/**
	 * 播放错误处理
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Helper.log("URL is not valid");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Helper.log("Media server died");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Helper.log(" media player error_unknown " + this.songPath);
			break;
		default:
			Helper.log(" MediaPlayer onError: " + what);
			break;
		}
		// Returning false makes MediaPlayer call onCompletion, which resets the state to IDLE and
		// clears the path.
		return false;
	}

	/**
	 * 播放结束监听
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.playState = STATE_IDLE;
		this.songPath = "";
		if (this.songPlayCallBack != null) {
			this.songPlayCallBack.onComplete();
		}
	}

	/**
	 * 播放器准备监听
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Helper.log(" MediaPlayer onPrepared");
		try {
			// If stop() ran during preparation, the state is IDLE, and the prepared player is not
			// started.
			if (this.playState != STATE_IDLE) {
				mMediaPlayer.start();
				this.playState = STATE_PLAYING;
				if (this.songPlayCallBack != null) {
					this.songPlayCallBack.onPlay();
					this.songPlayCallBack.setTotalDuration(getDuration());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取播放器状态
	 * 
	 * @return boolean
	 */
	public boolean getPlayerState() {
		// Preparation counts as playing, so progress ticks and callers treat the player as busy.
		if (this.playState == STATE_PLAYING || this.playState == STATE_PREPARING) {
			return true;
		} else {
			return false;
		}
	}

	public void setPlayCallBack(SongPlayCallBack audioPlayCallBack) {
		this.songPlayCallBack = audioPlayCallBack;
	}

}
