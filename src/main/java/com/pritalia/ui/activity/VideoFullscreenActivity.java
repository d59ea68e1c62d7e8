/*
 * A full-screen video player that takes its start point from the launching intent and reports
 * where playback stopped through the activity result.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pritalia.R;

/**
 * Plays the "videoURL" extra full screen, from the "progress" extra (ms), playing or paused as the
 * "state" extra says. Back returns the position and the playing state the same way.
 */
public class VideoFullscreenActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_fullscreen);

		// Missing extras default to the start of the video and to playing.
		final int progress = getIntent().getIntExtra("progress", 0);
		final boolean playing = getIntent().getBooleanExtra("state", true);

		videoView = (VideoView) findViewById(R.id.video_fullscreen);
		videoView.setMediaController(new MediaController(this));
		// The seek and the optional start run once the media is prepared, after setVideoURI below
		// has begun loading it.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.seekTo(progress);
				if (playing) {
					videoView.start();
				}
			}
		});
		String url = getIntent().getStringExtra("videoURL");
		// Without a URL no video is set, so onPrepared never runs and the view stays empty.
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
		}
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		// The result is set before super.onBackPressed finishes the activity, so it goes back with
		// the finish.
		result.putExtra("progress", videoView.getCurrentPosition());
		result.putExtra("state", videoView.isPlaying());
		setResult(RESULT_OK, result);
		super.onBackPressed();
	}
}
