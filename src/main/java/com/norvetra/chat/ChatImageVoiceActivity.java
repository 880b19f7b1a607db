/*
 * Image plus voice message screen with two modes, chosen in main() by whether the fun_type extra
 * is present. In view mode it hides the make bar, loads the given image and audio, and starts
 * playback. In make mode it creates the recorder and wires the pick, send and hold-to-record
 * buttons. AudioRecord reports back through the callbacks below, and success hands the file to
 * recorded(). imagePath, audioPath and audioDuration are the state shared across these steps, and
 * send needs the first two. Playback goes through the VoicePlayerManager singleton.
 */
package com.norvetra.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.AudioRecord;
import com.norvetra.util.audiopaly.SongPlayCallBack;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;

import java.util.ArrayList;

/**
 * An image+voice message. Without extras it makes one: pick an image, hold to record, preview,
 * and send returns image_path, audio_path and audio_duration. With fun_type it shows image_path,
 * plays audio_path and returns no result.
 */
public class ChatImageVoiceActivity extends BaseActivity implements View.OnClickListener,
        AudioRecord.AudioRecordCallBack, TopBarClickListener {

    /**
     * Request code that matches the picker's answer in onActivityResult.
     */
    private static final int SELECT_IMAGE = 1;
    private ImageView imageView;
    private Button playBtn;
    private Button recordBtn;
    private AudioRecord audioRecord;
    private String imagePath;
    private String audioPath;
    private int audioDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_voice);
    }

    @Override
    protected void main() {
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.fun_image_voice));
        topBar.setRightVisible(false);
        topBar.setTopBarClickListener(this);
        imageView = (ImageView) findViewById(R.id.image);
        playBtn = (Button) findViewById(R.id.play);
        playBtn.setOnClickListener(this);
        // View mode.
        if (getIntent().hasExtra("fun_type")) {
            findViewById(R.id.make_bar).setVisibility(View.GONE);
            imagePath = getIntent().getStringExtra("image_path");
            CustomImageLoader.getInstance().downLoad(imagePath, imageView);
            // When the extra is missing, the duration defaults to 0.
            recorded(getIntent().getStringExtra("audio_path"), getIntent().getIntExtra("audio_duration", 0));
            onClick(playBtn);
            // Returning here skips the recorder setup, so audioRecord and recordBtn stay null in
            // view mode.
            return;
        }
        audioRecord = new AudioRecord(this, 1);
        findViewById(R.id.pick).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        recordBtn = (Button) findViewById(R.id.record);
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the button stops any playback and starts recording. Releasing it, or a
                // cancelled gesture, stops the recording.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    VoicePlayerManager.getInstance().stop();
                    audioRecord.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    audioRecord.stop();
                }
                // Returning true consumes the press; without it the button would not receive the
                // later UP or CANCEL that stops the recording.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The play button toggles: it stops the shared player if it is playing, and otherwise
        // plays audioPath.
        if (v.getId() == R.id.play) {
            VoicePlayerManager player = VoicePlayerManager.getInstance();
            if (player.getPlayState()) {
                player.stop();
            } else {
                player.play(audioPath, new SongPlayCallBack());
            }
        } else if (v.getId() == R.id.pick) {
            // The picker is limited to a single image, and its answer arrives in onActivityResult
            // under SELECT_IMAGE.
            startActivityForResult(new Intent(this, SelectPhotoActivity.class)
                    .putExtra("select_type", SelectType.IMAGE.value).putExtra("MaxNumber", 1), SELECT_IMAGE);
        } else if (imagePath == null || audioPath == null) {
            Helper.toast(this, R.string.need_image_voice);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("image_path", imagePath)
                    .putExtra("audio_path", audioPath).putExtra("audio_duration", audioDuration));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is used, and only its first file is taken.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            ArrayList<FileItem> images = data.getParcelableArrayListExtra("select_images");
            imagePath = images.get(0).getPath();
            CustomImageLoader.getInstance().downLoad(imagePath, imageView);
        }
    }

    /**
     * Shared by both modes: the view-mode extras and the recorder's success callback both end
     * here, which also reveals the play button labelled with the duration.
     */
    private void recorded(String path, int duration) {
        audioPath = path;
        audioDuration = duration;
        playBtn.setText(getString(R.string.play_voice, duration));
        playBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops the singleton player so playback does not continue after this screen is gone.
        VoicePlayerManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void start() {
        progress(0);
    }

    @Override
    public void progress(int size) {
        // The recorder's reported value is formatted into the release_end string on the record
        // button.
        recordBtn.setText(getString(R.string.release_end, size));
    }

    @Override
    public void error(String msg) {
        Helper.toast(this, msg);
    }

    @Override
    public void success(String filePath, int recordTime) {
        recorded(filePath, recordTime);
    }

    /**
     * Microphone level is not shown on this screen.
     */
    @Override
    public void micSize(int size) {
    }

    @Override
    public void onFinish() {
        // Puts back the hold-to-record label once recording ends.
        recordBtn.setText(R.string.record_hold);
    }

    @Override
    public void permissionError() {
        Helper.toast(this, R.string.record_permission);
    }

    /**
     * The right button is hidden in main(), so this has nothing to do.
     */
    @Override
    public void rightBtnClick() {
    }

    @Override
    public void leftBtnClick() {
        finish();
    }
}
