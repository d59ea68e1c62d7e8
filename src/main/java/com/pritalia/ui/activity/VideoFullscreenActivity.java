package com.pritalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.ui.widget.VideoControllerView;

/**
 * Plays a video full screen from a position (extras "videoURL", "progress", "state" = playing),
 * and gives the position and the playing state back with RESULT_OK when it is left.
 */
public class VideoFullscreenActivity extends Activity implements VideoControllerView.MediaPlayerControl {

    private VideoView mVideoView;
    private VideoControllerView mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_fullscreen);

        Intent intent = getIntent();
        final int progress = intent.getIntExtra(Const.VIDEO_PROGRESS, 0);
        final boolean playing = intent.getBooleanExtra(Const.VIDEO_STATE, true);

        mVideoView = (VideoView) findViewById(R.id.video_fullscreen_view);
        mController = new VideoControllerView(this, false);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mController.setMediaPlayer(VideoFullscreenActivity.this);
                mController.setAnchorView((FrameLayout) findViewById(R.id.video_fullscreen_container));
                if (progress > 0) {
                    mVideoView.seekTo(progress);
                }
                if (playing) {
                    mVideoView.start();
                }
                mController.show();
            }
        });
        String url = intent.getStringExtra(Const.VIDEO_URL);
        if (url != null) {
            mVideoView.setVideoURI(Uri.parse(url));
        }
        findViewById(R.id.video_fullscreen_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mController.isShowing()) {
                        mController.hide();
                    } else {
                        mController.show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        toggleFullScreen();
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return mVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mVideoView.canSeekForward();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /** Leaves the full screen: the caller gets the position and whether the video was playing. */
    @Override
    public void toggleFullScreen() {
        Intent result = new Intent();
        result.putExtra(Const.VIDEO_PROGRESS, mVideoView.getCurrentPosition());
        result.putExtra(Const.VIDEO_STATE, mVideoView.isPlaying());
        mVideoView.stopPlayback();
        setResult(RESULT_OK, result);
        finish();
    }
}
