/*
 * Shows the details of one piece of art, which is fetched by id through an Rx subscription and
 * then laid out in a parallax list: a header with the image and action buttons, and a single
 * content row with the artist's details, the description, an optional inline video, a stack of
 * images and one language button for each audio guide. The video MediaPlayer is created when its
 * surface first appears and is prepared asynchronously. Two flags track whether preparation was
 * requested and whether it finished, and the fragment itself answers the VideoControllerView's
 * MediaPlayerControl queries by forwarding them to that player. Audio guides are loaded by an
 * AsyncTask that swaps in a new player on the UI thread, and a handler polls its position once a
 * second for the seek bar. Starting one kind of playback pauses the other, and onPause and
 * onDestroyView pause or release both players.
 */
package com.pritalia.ui.fragment.smartart;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ParallaxScrollListView;
import com.pritalia.ui.widget.VideoControllerView;
import com.pritalia.webservice.event.EventSmartArt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The controller calls the MediaPlayerControl methods below, which forward to videoPlayer without
 * null checks, so the controller is given this fragment only from onPrepared or after preparation
 * has finished.
 */
public class SmartArtDetailsFragment extends URContainerFragment implements VideoControllerView.MediaPlayerControl {
    /**
     * List whose header view is the inflated detail header and whose adapter supplies exactly one
     * content row.
     */
    @BindView(R.id.parallax_list)
    ParallaxScrollListView parallaxHeader;
    @BindView(R.id.smartart_details_play_button)
    ImageView mbutton;
    @BindView(R.id.smartart_details_seekbar)
    SeekBar mseekBar;

    /**
     * Copy of the actions bar outside the list, shown while the in-header actions bar has scrolled
     * out of reach.
     */
    @BindView(R.id.sticky_actionbar)
    LinearLayout sticky_actionbar;

    /**
     * Audio footer that receives one language TextView for each audio guide, and stays hidden when
     * there are none.
     */
    @BindView(R.id.smartart_details_footer)
    LinearLayout mfooter;

    /**
     * Actions container inside the list header, shown or made invisible opposite to
     * sticky_actionbar.
     */
    private LinearLayout mactionsBar;

    /**
     * These content-row views are assigned only when the adapter first inflates its row, so they
     * stay null until the list lays out that row.
     */
    ImageView authorImage;
    TextView authorName;
    WebView authorBirthplace;
    WebView authorDistinction;
    WebView authorDescription;
    View expandText;

    WebView mdesc;

    ImageView mvideoButton;

    ProgressBar mvideoSpinner;

    SurfaceView mvideo;

    LinearLayout mlist;

    /**
     * Created together with videoPlayer on the first surfaceCreated, so it is null whenever
     * videoPlayer has never been created.
     */
    private VideoControllerView mcontroller;
    private PieceOfArt art;
    private Handler mhandler;
    private MediaPlayer videoPlayer;
    /**
     * Set once prepareAsync has been requested, so a recreated surface only rebinds its display
     * and does not prepare the same player twice.
     */
    private boolean videoPlayerPrepared;
    /**
     * True after onPrepared runs, and false again while the player re-prepares after returning
     * from fullscreen.
     */
    private boolean videoPlayerLoaded;
    /**
     * Self-reposting task that copies the audio position to the seek bar, created for each newly
     * loaded audio track.
     */
    private Runnable updateSeekBar;
    private MediaPlayer audioPlayer;
    private List<TextView> languageButtons;
    private boolean fullscreenEnabled;
    /**
     * Video position in milliseconds reported back by the fullscreen activity, which onPrepared
     * seeks to when it is above zero.
     */
    private int progress;
    private View mheader;
    private ContainerActivity mActivity;
    private boolean hideLocationButton;

    @Override
    protected String getAnalyticsName() {
        // Returns null until the art has loaded, because the name is built from its title.
        return art != null ? GAUtils.getAnalyticsNameWithParams("Digital_Walk/Detail", art.getTitle()) : null;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_smartart_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the search item is hidden.
        this.setHasOptionsMenu(true);
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);
        // The host must be a ContainerActivity, otherwise this cast throws a ClassCastException.
        mActivity = (ContainerActivity) getActivity();

        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getBoolean returns false when the key is absent, so the location buttons are
            // shown by default.
            hideLocationButton = args.getBoolean("STORE_HIDE_LOCATION");

            // Without a smartArtId nothing is fetched, and the list stays without a header or a
            // content row.
            if (args.containsKey("smartArtId")) {
                mdataManager.getSmartArtById(args.getString("smartArtId"))
                        .subscribe(new Subscriber<PieceOfArt>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The failure is wrapped with the same type 1, but smartArtLoaded
                                // ignores events that carry an error, so a failed fetch leaves the
                                // screen empty.
                                smartArtLoaded(new EventSmartArt(new Exception(e), null, 1));
                            }

                            @Override
                            public void onNext(PieceOfArt pieceOfArt) {
                                smartArtLoaded(new EventSmartArt(null, pieceOfArt, 1));
                            }
                        });
            }
        }
    }

    public void smartArtLoaded(EventSmartArt event) {
        // Only error-free events of type 1 replace art and build the screen. Anything else is
        // dropped without any feedback.
        if (event.getError() == null && event.getType() == 1) {
            art = event.getResult();
            loadArt();
        }
    }

    /**
     * Relies on languageButtons having been filled by getView, which is the only place that
     * installs the listener calling this method.
     */
    private void deselectAll() {
        for (TextView view : languageButtons) {
            view.setSelected(false);
        }
    }

    /**
     * Builds the header, its buttons and the one-row adapter. It does nothing if art is null, and
     * it is meant to run once per view, since each call adds another header view.
     */
    private void loadArt() {
        if (art != null) {
            Bundle params = new Bundle();
            params.putString("Id", art.getId());

            Utils.logEvent(getActivity(), "Smartart / Detail", params);

            // Only the fixed share button is hidden here, while the header's share button stays
            // visible.
            if (StringUtils.isEmpty(art.getShareUrl())) {
                findViewById(R.id.smartart_details_share_button).setVisibility(View.GONE);
            }

            // The list is passed so that the header gets suitable layout params, but it is not
            // attached here because addHeaderView attaches it.
            mheader = mActivity.getLayoutInflater().inflate(R.layout.smartart_detail_header, parallaxHeader, false);

            mactionsBar = (LinearLayout) mheader.findViewById(R.id.smartart_actions_container);

            parallaxHeader.addHeaderView(mheader);
            final ImageView imageHeader = (ImageView) mheader.findViewById(R.id.smartart_details_header);
            parallaxHeader.setParallaxImageView(imageHeader);
            // The parallax container is the image's grandparent in the header layout, so this cast
            // depends on that nesting.
            parallaxHeader.setParallaxImageContainer((View) imageHeader.getParent().getParent());
            final int height = (int) getResources().getDimension(R.dimen.smartart_detail_header_height);
            parallaxHeader.setmImageViewHeight(height);

            mheader.findViewById(R.id.smartart_details_header_share_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClick();
                }
            });

            mheader.findViewById(R.id.smartart_details_header_map_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapClick();
                }
            });

            // The scroll listener is installed before the adapter, so the first layout pass
            // already updates the action bars.
            changeFixedHeader();

            parallaxHeader.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // A single row carries all the content, so position is ignored and convertView
                    // is the only reuse path.
                    return 1;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, final ViewGroup parent) {


                    View view = convertView;
                    // The row is built only when convertView is null, and a reused view is
                    // returned unchanged. This keeps the view fields pointing at the first
                    // inflated row and stops the visuals and language buttons from being added
                    // twice.
                    if (view == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.smart_art_details_content, null);

                        authorImage = (ImageView) view.findViewById(R.id.author_img);
                        authorName = (TextView) view.findViewById(R.id.author_name);
                        authorBirthplace = (WebView) view.findViewById(R.id.author_birthplace);
                        authorDistinction = (WebView) view.findViewById(R.id.author_distinction);
                        authorDescription = (WebView) view.findViewById(R.id.author_description);
                        expandText = view.findViewById(R.id.expand_text);
                        mdesc = (WebView) view.findViewById(R.id.smartart_details_description);
                        mvideo = (SurfaceView) view.findViewById(R.id.smartart_details_video);
                        mvideoButton = (ImageView) view.findViewById(R.id.smartart_details_video_button);
                        mvideoSpinner = (ProgressBar) view.findViewById(R.id.smartart_details_video_spinner);
                        mlist = (LinearLayout) view.findViewById(R.id.smartart_details_visuals);

                        // The header image is loaded from inside the row build, so it appears only
                        // once the content row has been inflated.
                        ImageUtils.loadImageIntoView(getActivity(), imageHeader, art.getHeader(), R.drawable.place_service_header);

                        ImageUtils.loadImageIntoView(mActivity, authorImage, art.getArtistPicture());

                        authorName.setText(art.getArtistName());


                        // Each artist text is wrapped in an HTML template string and loaded with
                        // no base URL as UTF-8 HTML.
                        authorBirthplace.loadDataWithBaseURL(null,
                                getString(R.string.justified_text_bold, art.getArtistBirthplace()), "text/html", "UTF-8", null);

                        authorDistinction.loadDataWithBaseURL(null,
                                getString(R.string.justified_text_bold, art.getArtistDistinction()), "text/html", "UTF-8", null);

                        authorDescription.loadDataWithBaseURL(null,
                                getString(R.string.justified_text, art.getArtistContent()), "text/html", "UTF-8", null);

                        // JavaScript is turned on for the art description WebView only. The author
                        // WebViews keep their default settings.
                        mdesc.getSettings().setJavaScriptEnabled(true);
                        mdesc.loadDataWithBaseURL(null, getString(R.string.justified_text, art.getContent()), "text/html", "UTF-8", null);

                        // Tapping the expand link reveals the description and removes the link, so
                        // it works only once.
                        expandText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mdesc.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);
                            }
                        });


                        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                        // widthPixels is in pixels despite the variable name, and it serves as the
                        // video width.
                        int dpWidth = displayMetrics.widthPixels;
                        if (art.getVideo() != null) {
// Initialize video
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Sets a 16:9 height from the screen width, for example 1080 × 9 / 16
                            // = 607 pixels after integer division.
                            layoutParams.height = dpWidth * 9 / 16;
                            mvideo.setLayoutParams(layoutParams);

                            final SurfaceHolder holder = mvideo.getHolder();
                            holder.addCallback(new SurfaceHolder.Callback() {
                                @Override
                                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                    // The player and controller are created only on the first
                                    // surface creation. Later recreations fall through and only
                                    // rebind the display.
                                    if (videoPlayer == null) {
                                        videoPlayer = new MediaPlayer();
                                        mcontroller = new VideoControllerView(getActivity(), false);
                                        try {
                                            videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                            // If setting the data source throws, the player is
                                            // released and nulled and the method returns without
                                            // binding a display, so the next surfaceCreated tries
                                            // again from scratch.
                                            videoPlayer.setDataSource(getActivity(), Uri.parse(art.getVideo()));
                                            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mediaPlayer) {

                                                    videoPlayerLoaded = true;
                                                    mcontroller.setMediaPlayer(SmartArtDetailsFragment.this);
                                                    mcontroller.setAnchorView((FrameLayout) findViewById(R.id.smartart_details_video_container));
                                                    // Restores the position brought back from
                                                    // fullscreen. It stays 0 for the first inline load.
                                                    if (progress > 0) {
                                                        videoPlayer.seekTo(progress);
                                                    }

                                                    // A visible spinner means the user asked to play
                                                    // before loading finished, so playback starts
                                                    // automatically now and the spinner is cleared.
                                                    if (mvideoSpinner.getVisibility() == View.VISIBLE) {
                                                        mvideoSpinner.setVisibility(View.GONE);
                                                        videoPlayer.start();
                                                    }
                                                }
                                            });
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            videoPlayer.release();
                                            videoPlayer = null;
                                            return;
                                        }
                                    }

                                    videoPlayer.setDisplay(surfaceHolder);
                                    // The first surface triggers asynchronous preparation. A later
                                    // surface on an already prepared player only reattaches the
                                    // controller to the current container.
                                    if (!videoPlayerPrepared) {
                                        videoPlayer.prepareAsync();
                                        videoPlayerPrepared = true;
                                    } else if (videoPlayerLoaded) {
                                        mcontroller.setMediaPlayer(SmartArtDetailsFragment.this);
                                        mcontroller.setAnchorView((FrameLayout) findViewById(R.id.smartart_details_video_container));
                                    }
                                }

                                @Override
                                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                                }

                                @Override
                                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                                }
                            });
                            // Tapping the surface moves through the start, show controller and
                            // hide controller states in videoClick.
                            mvideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoClick();
                                }
                            });

                            // The big play button logs an event and then either starts the video
                            // or shows the spinner until onPrepared starts it.
                            mvideoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle params = new Bundle();
                                    params.putString("Id", art.getId());

                                    Utils.logEvent(getActivity(), "Smartart / Detail / Play " +
                                            "video", params);

                                    videoButtonClick();
                                }
                            });
                        } else {
                            // Without a video URL both the surface and its play button are
                            // removed, so no player is ever created.
                            mvideo.setVisibility(View.GONE);
                            mvideoButton.setVisibility(View.GONE);
                        }

                        // Add visuals
                        if (art.getImages() != null && art.getImages().size() > 0) {

                            for (String path : art.getImages()) {
                                // Each image gets its own inflated ImageView, full width with a 10
                                // dp top margin, and is appended to the visuals column in list
                                // order.
                                ImageView visual = (ImageView) mActivity.getLayoutInflater().inflate(R.layout.smartart_visual_item_view, mlist, false);
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                // Converts 10 dp to pixels, for example a density of 2.0 gives a
                                // 20 pixel margin.
                                llp.topMargin = (int) (1 * displayMetrics.density * 10);
                                visual.setLayoutParams(llp);
                                visual.setAdjustViewBounds(true);
                                visual.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                ImageUtils.loadImageIntoView(getActivity(), visual, path, R.drawable.blank);
                                mlist.addView(visual);
                            }

                        }

                        final List<PieceOfArt.Audio> audios = art.getAudios();
                        if (Utils.isNotEmptyList(audios)) {
                            // The audio footer is shown only when at least one audio guide exists.
                            mfooter.setVisibility(View.VISIBLE);
                            boolean isFirstChild = true;
                            languageButtons = new ArrayList<>();
                            for (final PieceOfArt.Audio audio : audios) {
                                // The list is passed only to supply layout params. The button is
                                // added to the footer on the next lines.
                                final TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.language_text_view,
                                        parent, false);

                                v.setText(audio.getLanguage());
                                mfooter.addView(v);
                                languageButtons.add(v);
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Keeps exactly one language selected and starts a fresh
                                        // loader, whose onPostExecute replaces any audio player
                                        // that is already loaded.
                                        deselectAll();
                                        v.setSelected(true);
                                        new AudioMediaLoader().execute(new String[]{audio.getUrl()});
                                    }
                                });
                                // The first language is clicked programmatically so its track is
                                // loaded and marked selected. The loader leaves it paused with the
                                // play icon.
                                if (isFirstChild) {
                                    v.performClick();
                                    isFirstChild = false;
                                }
                            }
                        }
                    }
                    return view;
                }
            });

            // Both map buttons are hidden when there are no locations or the caller asked for it
            // through STORE_HIDE_LOCATION.
            if (Utils.isEmptyList(art.getLocations()) || hideLocationButton) {
                mheader.findViewById(R.id.smartart_details_header_map_button).setVisibility(View.GONE);
                findViewById(R.id.smartart_details_map_button).setVisibility(View.GONE);
            }


        }
    }

    @OnClick(R.id.smartart_details_share_button)
    void shareClick() {
        Bundle params = new Bundle();
        params.putString("Id", art.getId());

        Utils.logEvent(getActivity(), "Smartart / Detail / Share", params);

        ActionUtils.share(getActivity(), art.getShareUrl(), art.getShareUrl(),
                art.getTitle(), null,
                art.getShareUrl());
    }

    @OnClick(R.id.smartart_details_map_button)
    void mapClick() {
        Bundle params = new Bundle();
        params.putString("Id", art.getId());

        Utils.logEvent(getActivity(), "Smartart / Detail / Go", params);

        MeetMeFragment planFragment = new MeetMeFragment();
        Bundle bundle = new Bundle();
        String listLocations = "";
        if (Utils.isNotEmptyList(art.getLocations())) {
            for (String location : art.getLocations()) {
                listLocations = listLocations + location + ";";
            }
        }
        bundle.putSerializable("MAP_PLACE_KEY", listLocations);
        planFragment.setArguments(bundle);
        ((ContainerActivity) getActivity()).changeMainFragment(planFragment, true);

    }

    /**
     * Before loading finishes, only the spinner is shown, and onPrepared starts playback later.
     * Once loaded, a paused video with its button showing is started after any playing audio is
     * paused, and otherwise the tap toggles the controller. The result is always false.
     */
    boolean videoClick() {
        if (!videoPlayerLoaded) {
            mvideoButton.setVisibility(View.GONE);
            mvideoSpinner.setVisibility(View.VISIBLE);
        } else {
            if (!videoPlayer.isPlaying() && mvideoButton.getVisibility() == View.VISIBLE) {
                mvideoButton.setVisibility(View.GONE);
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    toggleAudioPlayer(false);
                }
                videoPlayer.start();
            } else if (!mcontroller.isShowing()) {
                mcontroller.show();
            } else {
                mcontroller.hide();
            }
        }

        return false;
    }

    void videoButtonClick() {
        // Once loaded, this defers to videoClick. Otherwise it shows the spinner, which onPrepared
        // uses as the signal to start playback.
        if (videoPlayerLoaded) {
            videoClick();
        } else {
            mvideoButton.setVisibility(View.GONE);
            mvideoSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides which actions bar is visible from how far the header has scrolled.
     */
    private void changeFixedHeader() {

        this.parallaxHeader.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing changes while the activity's action bar is in search mode.
                if (!mActivity.getActionBarSearchingMode()) {
                    final float headerTop = mheader.getTop();
                    final float headerBottom = mheader.getHeight();
                    // While the header is the first visible item, this is -top, the distance it
                    // has scrolled off. Once the header is gone the result is at least its height,
                    // so the sticky bar stays shown.
                    final float scrollY = parallaxHeader.getFirstVisiblePosition() * headerBottom - headerTop;
                    final float actionsbarHeight = getResources().getDimensionPixelOffset(R.dimen.smartart_action_layout_height);

                    // Skips the update when the header's height equals its top offset, such as
                    // before layout when both are 0.
                    if (headerBottom - headerTop != 0) {

                        // For example, with a 600 px header, a 100 px actions bar and a top of
                        // -520, 520 + 100 >= 600, so the sticky bar replaces the in-header one.
                        if (scrollY + actionsbarHeight >= headerBottom) {
                            sticky_actionbar.setVisibility(View.VISIBLE);
                            mactionsBar.setVisibility(View.INVISIBLE);
                        } else if (scrollY + actionsbarHeight < headerBottom) {
                            sticky_actionbar.setVisibility(View.GONE);
                            mactionsBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @OnClick(R.id.smartart_details_play_button)
    void playClick() {
        // Does nothing until an audio track has loaded. Starting audio pauses a playing video
        // first so that only one plays.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                toggleAudioPlayer(false);
            } else {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                toggleAudioPlayer(true);

                Bundle params = new Bundle();
                params.putString("Id", art.getId());

                Utils.logEvent(getActivity(), "Smartart / Detail / Play audio", params);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses audio and video without releasing them. The description WebView is paused only
        // when the video was not playing.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                toggleAudioPlayer(false);
            }
        }

        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else if (mdesc != null) {
            try {
                // Calls WebView.onPause reflectively, and any reflection failure is only printed.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(mdesc, (Object[]) null);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mhandler and updateSeekBar are assigned in the same onPostExecute that sets audioPlayer,
        // so they exist whenever audioPlayer does.
        if (audioPlayer != null) {
            mhandler.removeCallbacks(updateSeekBar);
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        if (videoPlayer != null && videoPlayer.isPlaying())

        {
            videoPlayer.stop();
        }
        if (videoPlayer != null) {
            // The controller's progress loop calls back into the player, so it is stopped first.
            mcontroller.hide();
            videoPlayer.release();
            videoPlayer = null;
            // Both flags are reset so that a new view's surface creates and prepares a fresh
            // player.
            videoPlayerPrepared = false;
            videoPlayerLoaded = false;
        }
    }

    private void toggleAudioPlayer(boolean play) {
        // Requires a loaded audioPlayer. The button icon shows the next action, pause while
        // playing and play while paused.
        if (play) {
            audioPlayer.start();
            mbutton.setImageResource(R.drawable.audioguide_pause);
        } else {
            audioPlayer.pause();
            mbutton.setImageResource(R.drawable.audioguide_play);
        }
    }

    // Media controller

    @Override
    public boolean canPause() {
        // The controller is told that only pausing is allowed, and the seek flags and the zero
        // buffer percentage below are fixed answers.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public void start() {
        // Audio is paused first so that the controller's play never overlaps the audio guide.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            toggleAudioPlayer(false);
        }
        videoPlayer.start();
    }

    @Override
    public void pause() {
        videoPlayer.pause();
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return fullscreenEnabled;
    }

    @Override
    public void toggleFullScreen() {
        // Hands the URL, current position and playing state to the fullscreen activity and pauses
        // the inline player while it is open.
        fullscreenEnabled = !fullscreenEnabled;
        Intent videoStart = new Intent(getActivity(), VideoFullscreenActivity.class);
        videoStart.putExtra("videoURL", art.getVideo());
        videoStart.putExtra("progress", videoPlayer.getCurrentPosition());
        videoStart.putExtra("state", videoPlayer.isPlaying());
        videoPlayer.pause();
        // The request code must match the check in onActivityResult.
        startActivityForResult(videoStart, Const.FULL_SCREEN_VIDEO_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On success the position is stored, and the spinner is shown if the video was playing
        // there. The player is stopped and re-prepared, and onPrepared then seeks to the position
        // and resumes if the spinner is visible.
        if (requestCode == Const.FULL_SCREEN_VIDEO_REQUEST) {
            fullscreenEnabled = false;
            if (resultCode == Activity.RESULT_OK) {
                progress = intent.getExtras().getInt("progress");
                if (intent.getExtras().getBoolean("state")) {
                    mvideoSpinner.setVisibility(View.VISIBLE);
                }

                videoPlayer.stop();
                videoPlayerLoaded = false;
                videoPlayer.prepareAsync();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the activity's search item on this screen.
        if (menu != null) {
            menu.findItem(R.id.actionbar_search).setVisible(false);
        }
    }

    /**
     * Builds an audio player off the UI thread and installs it on the UI thread, together with
     * seek bar wiring and a once-a-second position poll.
     */
    private class AudioMediaLoader extends AsyncTask<String, Void, Void> {
        private MediaPlayer loadedPlayer;

        @Override
        protected Void doInBackground(String... params) {
            // MediaPlayer.create returns an already prepared player, or null if creation fails.
            loadedPlayer = MediaPlayer.create(getActivity(), Uri.parse(params[0]));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any previous track's seek-bar loop is removed and its player released on the UI
            // thread before the new one takes its place, so only one audio player exists at a time.
            if (audioPlayer != null) {
                mhandler.removeCallbacks(updateSeekBar);
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.release();
            }
            audioPlayer = loadedPlayer;
            // Creation fails for an unreachable or unsupported audio source
            if (audioPlayer == null) {
                return;
            }
            // The seek bar works in milliseconds, running from 0 to the track duration.
            mseekBar.setMax(audioPlayer.getDuration());
            mseekBar.setProgress(0);
            mbutton.setImageResource(R.drawable.audioguide_play);

            mseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player, so the poll's own setProgress calls do not
                    // feed back into seekTo.
                    if (audioPlayer != null && fromUser) {
                        audioPlayer.seekTo(progress);
                    }
                }
            });

            // A new handler and runnable are made for each track, and the previous track's
            // runnable was removed above.
            mhandler = new Handler();
            updateSeekBar = new Runnable() {
                @Override
                public void run() {
                    if (audioPlayer != null) {
                        int mCurrentPosition = audioPlayer.getCurrentPosition();
                        mseekBar.setProgress(mCurrentPosition);
                    }
                    // Reposts itself every second whether the audio is playing or paused, until
                    // onPostExecute or onDestroyView removes it.
                    mhandler.postDelayed(this, 1000);
                }
            };
            mhandler.postDelayed(updateSeekBar, 1000);
        }
    }

}
