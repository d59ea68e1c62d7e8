/*
 * Builds a bottom control bar in code and drives a MediaPlayerControl from it. Each user action
 * goes to the player and then calls show(). show() makes the bar visible, restarts the
 * once-a-second progress refresh and restarts the hide timer, and hide() cancels both.
 * updateProgress is the one place that copies player state into the bar: position, buffer, times,
 * play icon and which controls are enabled. setAnchorView must come before show(), which does
 * nothing without an anchor, and the controls do nothing until setMediaPlayer is called.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Video controls laid over the bottom of an anchor view: play/pause, optional rewind and fast
 * forward, a seek bar with the elapsed and total time, and a full screen switch. Shown, it hides
 * itself after a few seconds.
 */
public class VideoControllerView extends FrameLayout {

    /** What the controls drive. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Milliseconds the bar stays up after the last show().
     */
    private static final int SHOW_TIMEOUT = 3000;
    /**
     * Step for rewind and fast forward, in the same milliseconds that formatTime reads: 15
     * seconds.
     */
    private static final int SEEK_STEP = 15000;

    /**
     * Tied to the main looper, so both runnables run on the thread where the views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageButton pauseButton;
    private final ImageButton rewindButton;
    private final ImageButton forwardButton;
    private final ImageButton fullscreenButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;
    private MediaPlayerControl player;
    private ViewGroup anchor;
    /**
     * Whether the bar is meant to be up; the progress loop stops as soon as this is false.
     */
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself only while shown and playing, so a pause ends the loop until the next
            // show() posts it again.
            if (showing && player != null && player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.argb(160, 0, 0, 0));

        rewindButton = addButton(bar, android.R.drawable.ic_media_rew);
        pauseButton = addButton(bar, android.R.drawable.ic_media_play);
        forwardButton = addButton(bar, android.R.drawable.ic_media_ff);
        // Hidden buttons take no space but are still created, so the click and enable code needs
        // no null checks.
        rewindButton.setVisibility(useFastForward ? VISIBLE : GONE);
        forwardButton.setVisibility(useFastForward ? VISIBLE : GONE);

        currentTime = addText(bar);
        progress = new SeekBar(context);
        // Progress is kept in thousandths of the duration, so the scale is the same for any video
        // length.
        progress.setMax(1000);
        // Zero width with weight 1 makes the seek bar fill the space between the two time labels.
        bar.addView(progress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        endTime = addText(bar);
        fullscreenButton = addButton(bar, android.R.drawable.ic_menu_crop);

        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    // A player that can't pause keeps playing; show() still refreshes the bar.
                    if (player.canPause()) {
                        player.pause();
                    }
                } else {
                    player.start();
                }
                show();
            }
        });
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(-SEEK_STEP);
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(SEEK_STEP);
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.toggleFullScreen();
                }
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // Maps the bar back to time through a long, because duration times 1000 passes
                    // the int range for videos longer than about 35 minutes. A 60000 ms duration
                    // at 500 gives 30000.
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the hide timer is off so the bar can't vanish under the finger;
                // release restarts it through show().
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
    }

    private ImageButton addButton(LinearLayout bar, int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(button);
        return button;
    }

    private TextView addText(LinearLayout bar) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 0, 8, 0);
        bar.addView(text);
        return text;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    /**
     * Places the controls over the bottom of the anchor; they stay hidden until show().
     */
    public void setAnchorView(ViewGroup anchor) {
        // Detaches from any earlier anchor first, since a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.anchor = anchor;
        // Keeps the current shown or hidden state across a move to a new anchor.
        setVisibility(showing ? VISIBLE : GONE);
        anchor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        if (anchor == null) {
            return;
        }
        showing = true;
        setVisibility(VISIBLE);
        // Removing before posting keeps a single progress loop and a single hide timer, however
        // often show() is called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
    }

    public boolean isShowing() {
        return showing;
    }

    private void seekBy(int delta) {
        // Picks the check by direction: negative steps need canSeekBackward, positive ones
        // canSeekForward.
        if (player == null || (delta < 0 ? !player.canSeekBackward() : !player.canSeekForward())) {
            return;
        }
        // Clamped to 0 through the duration: at 10000 in a 60000 video, a rewind computes -5000
        // and seeks to 0.
        player.seekTo(Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + delta)));
        show();
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // The long product avoids overflow, and a zero or unknown duration shows 0. Position 30000
        // of 60000 gives 500.
        progress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        // Buffer percent times 10 puts it on the same 0 to 1000 scale.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(formatTime(position));
        endTime.setText(formatTime(duration));
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
        // The bar can be dragged when seeking works in either direction.
        progress.setEnabled(player.canSeekBackward() || player.canSeekForward());
    }

    private static String formatTime(int millis) {
        // Negative times show as 0:00, and minutes are not carried into hours: 3725000 ms shows as
        // 62:05.
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }
}
