/*
 * Plays one chat voice clip at a time and keeps the chat row that owns the clip in step with its
 * play and download state. A clip already in the local file path plays at once. An http clip is
 * downloaded first and plays when the download succeeds. tagPlaying, tagDownloading and
 * chatItemView record the current clip, and IPlayCallBack reports completion, stops and errors to
 * the owner. Calling playAudio again for the clip of the attached row stops it, and list rows call
 * setChatState when bound so that reused views show the right state.
 */
package com.norvetra.chat;

import android.text.TextUtils;

import com.norvetra.chat.view.ChatItemView;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.download.DownLoad;
import com.norvetra.util.download.DownLoadManager;

public class ChatPlayManager {
    /**
     * Shared player instance taken from SongPlayer.getInstance.
     */
    private SongPlayer songPlayer;
    private ChatItemView chatItemView;
    /**
     * Urls of the clip that is playing and of the clip that is downloading. After playAudio at
     * most one is set, and a successful download moves the url from tagDownloading to tagPlaying.
     */
    private String tagPlaying, tagDownloading;
    private IPlayCallBack mIPlayCallBack;


    ChatPlayManager(IPlayCallBack mIPlayCallBack) {
        Helper.log("ChatPlayManager");
        this.mIPlayCallBack = mIPlayCallBack;
        songPlayer = SongPlayer.getInstance();
    }

    public void playAudio(ChatItemView mItemView, String mAudioUrl) {
        Helper.log("playAudio  view:" + mAudioUrl);
        Helper.log("playAudio audio:" + mAudioUrl);
        // Sets this manager's callback on the shared player each time, so the player's events
        // reach this manager for the clip it starts.
        songPlayer.setPlayCallBack(mSongPlayCallBack);
        // If the attached row shows this same url, the call stops it and reports completion, so a
        // second tap acts as stop.
        if (equalsPlayAudio(mAudioUrl)) {
            stopPlayAudio();
            mIPlayCallBack.onPlayComplete();
        } else {
            // Stops any other clip or download first, so only one clip is active.
            stopPlayAudio();
            String localPath = Helper.formatAudioUrl(mAudioUrl);
            // A cached file at the derived local path plays at once, with no download.
            if (FileManager.getInstance().isFileExist(localPath)) {
                if (mItemView != null) {
                    ((IPlayListener) mItemView).playAnimation();
                }
                chatItemView = mItemView;
                tagPlaying = mAudioUrl;
                songPlayer.setAudioPath(localPath);
                songPlayer.play();
            } else if (FileManager.getInstance().isHttpFile(mAudioUrl)) {
                if (mItemView != null) {
                    ((IPlayListener) mItemView).startDownload();
                }
                chatItemView = mItemView;
                tagDownloading = mAudioUrl;
                // A remote url is downloaded to the same local path, so the next call finds it
                // cached.
                startDownloadAudio(mAudioUrl, localPath);
            } else {
                Helper.log("download 语音地址不对: " + mAudioUrl);
                // A url that is neither cached nor http is reported as an error, and no state is
                // set.
                mIPlayCallBack.onPlayError("语音地址错误");
            }
        }
    }

    /**
     * Stops playback or cancels the download. A row is reset only while its current url still
     * matches the tag, so a reused row now showing another clip is left alone. All three fields
     * are then cleared.
     */
    public void stopPlayAudio() {
        if (isPlaying()) {
            if (equalsPlayAudio(tagPlaying)) {
                ((IPlayListener) chatItemView).stopAnimation();
            }
            songPlayer.stop();
        } else if (!TextUtils.isEmpty(tagDownloading)) {
            if (equalsPlayAudio(tagDownloading)) {
                ((IPlayListener) chatItemView).stopDownload();
            }
            DownLoadManager.getInstance().remove(tagDownloading);
        }
        tagPlaying = null;
        tagDownloading = null;
        chatItemView = null;
    }

    private SongPlayCallBack mSongPlayCallBack = new SongPlayCallBack() {
        @Override
        public void onPlay() {
            super.onPlay();
            Helper.log("playAudio  onPlay:");
        }

        @Override
        public void onPause() {
            Helper.log("playAudio  onPause:");
            super.onPause();
        }

        @Override
        public void onStop() {
            Helper.log("playAudio  onStop:");
            // Passes a player stop on to the owner; the fields were already cleared by
            // stopPlayAudio.
            mIPlayCallBack.onStopPlay();
        }

        @Override
        public void onComplete() {
            Helper.log("playAudio  onComplete:");
            // Resets the row's animation only if the row still shows the finished clip, then
            // clears the state before telling the owner.
            if (equalsPlayAudio(tagPlaying)) {
                ((IPlayListener) chatItemView).stopAnimation();
            }
            Helper.log("=========== end play===============");
            tagPlaying = null;
            tagDownloading = null;
            chatItemView = null;
            mIPlayCallBack.onPlayComplete();
        }
    };

    private boolean equalsPlayAudio(String audioURL) {
        // True only when the url is non-empty, a row is attached and that row currently shows the
        // same url. Row updates use it so they never reach a reused row.
        return !TextUtils.isEmpty(audioURL) && chatItemView != null && chatItemView.getCurrentUrl().equals(audioURL);
    }

    private void startDownloadAudio(final String mAudioUrl, final String localPath) {
        DownLoadManager.getInstance().addTask(mAudioUrl, localPath, new DownLoad.DownLoadCallBack() {
            @Override
            public void success(String urlPath) {
                if (equalsPlayAudio(tagDownloading)) {
                    ((IPlayListener) chatItemView).stopDownload();
                    ((IPlayListener) chatItemView).playAnimation();
                }
                // Moves the downloaded clip into the playing state and plays the file from the
                // captured local path.
                tagPlaying = tagDownloading;
                tagDownloading = null;
                songPlayer.setAudioPath(localPath);
                songPlayer.play();
            }

            @Override
            public void progress(String urlPath, int progress) {
            }

            @Override
            public void fail(String urlPath) {
                if (equalsPlayAudio(tagDownloading)) {
                    ((IPlayListener) chatItemView).stopDownload();
                }
                // A failed download clears the download state and the row, then reports the error
                // to the owner.
                tagDownloading = null;
                chatItemView = null;
                mIPlayCallBack.onPlayError("语音播放失败,请稍后再试");
            }
        });
    }

    /**
     * Called when a row is bound, with the item's path. A matching url re-attaches the current
     * clip's animation or download state to this row; any other row is reset.
     */
    public void setChatState(ChatItemView itemView, String url) {
        if (itemView != null && itemView instanceof IPlayListener) {
            if (isPlaying()) {
                if (tagPlaying.equals(url)) {
                    // Takes over this freshly bound row, so later stop and completion updates
                    // reach the visible view.
                    chatItemView = itemView;
                    ((IPlayListener) itemView).playAnimation();
                } else {
                    ((IPlayListener) itemView).stopAnimation();
                }
            }

            if (!TextUtils.isEmpty(tagDownloading)) {
                if (tagDownloading.equals(url)) {
                    chatItemView = itemView;
                    ((IPlayListener) itemView).startDownload();
                } else {
                    ((IPlayListener) itemView).stopDownload();
                }
            }
        }
    }

    public boolean isPlaying() {
        // Covers only active playback; a clip that is still downloading does not count.
        return !TextUtils.isEmpty(tagPlaying);
    }

    /**
     * Owner-side events: natural completion or a stop caused by a repeat tap, a player stop, and
     * errors for bad urls or failed downloads.
     */
    public interface IPlayCallBack {
        public void onPlayComplete();

        public void onPlayError(String error);

        public void onStopPlay();
    }

    /**
     * Row-side hooks that a ChatItemView must implement, because rows passed to this manager are
     * cast to this type.
     */
    public interface IPlayListener {
        public void playAnimation();

        public void stopAnimation();

        public void startDownload();

        public void stopDownload();
    }
}
