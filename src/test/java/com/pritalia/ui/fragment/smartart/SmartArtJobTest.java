/*
 * Checks the smart-art guide. The list loads two artworks, and a row opens a detail showing its
 * author and one visual, with playable audio and video. The map button on the detail hands the
 * artwork's place to MeetMeFragment. A second test backs out of a detail before its content
 * arrives. Content loads asynchronously, so both tests poll with AppTestSupport.waitFor and idle.
 * Media players are shadows whose behaviour is set once in setUp.
 */
package com.pritalia.ui.fragment.smartart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SmartArtJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // The host's media players: the guide's audio and video play as files of this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void listThenDetailWithImagesAudioVideoAndLocate() {
        ContainerActivity main = AppTestSupport.openMain().get();
        SmartArtFragment list = (SmartArtFragment) AppTestSupport.openMenu(main, "smartArt");
        ListView rows = list.getView().findViewById(R.id.smartart_list);
        // Waits until the adapter holds exactly two items and at least one row view has been laid
        // out, so getChildAt(0) below is not null.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 && rows.getChildCount() > 0, 5000));
        View first = rows.getChildAt(0);
        assertEquals("Wave of Light", AppTestSupport.shown((TextView) first.findViewById(R.id.smartart_item_title)).getText().toString());

        shadowOf(rows).performItemClick(0);
        AppTestSupport.idle(500);
        SmartArtDetailsFragment detail = (SmartArtDetailsFragment) main.getCurrentFragment();
        ListView content = detail.getView().findViewById(R.id.parallax_list);
        assertTrue(AppTestSupport.waitFor(() -> content.getAdapter() != null, 5000));
        // Selecting position 1 moves past the parallax header so that the rows holding the author
        // are built.
        content.setSelection(1);   // scrolls below the header
        assertTrue(AppTestSupport.waitFor(() -> detail.getView().findViewById(R.id.author_name) != null, 2000));
        AppTestSupport.idle(300);
        View body = detail.getView();
        assertEquals("Claire Dumas", AppTestSupport.shown((TextView) body.findViewById(R.id.author_name)).getText().toString());
        ViewGroup visuals = body.findViewById(R.id.smartart_details_visuals);
        // Exactly one view is expected in the visuals container, and it must be on screen.
        assertEquals(1, visuals.getChildCount());
        AppTestSupport.shown(visuals.getChildAt(0));

        // Audio: the first language is loaded, play starts it.
        AppTestSupport.idle(500);
        ImageView play = AppTestSupport.shown(detail.getView().findViewById(R.id.smartart_details_play_button));
        play.performClick();
        // The play button swaps to the pause drawable once playback starts; the drawable's
        // resource id is read from its shadow.
        assertEquals(R.drawable.audioguide_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Video: the surface comes, play prepares and starts it.
        SurfaceView video = body.findViewById(R.id.smartart_details_video);
        SurfaceHolder holder = video.getHolder();
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // told surfaceCreated by hand before the video button is clicked.
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        AppTestSupport.shown(body.findViewById(R.id.smartart_details_video_button)).performClick();
        AppTestSupport.idle(500);
        assertTrue(detail.isPlaying());

        // Locate, from the actions kept at the top: the map opens on the artwork's places.
        AppTestSupport.shown(detail.getView().findViewById(R.id.smartart_details_map_button)).performClick();
        // Runs the pending fragment transaction at once so that getCurrentFragment returns the
        // map.
        main.getSupportFragmentManager().executePendingTransactions();
        MeetMeFragment map = (MeetMeFragment) main.getCurrentFragment();
        // The map's place argument is compared exactly, including its trailing semicolon.
        assertEquals("L0-05;", map.getArguments().getSerializable("MAP_PLACE_KEY"));
    }

    @Test
    public void leavingTheDetailBeforeItsContentIsShownGoesBackToTheList() {
        ContainerActivity main = AppTestSupport.openMain().get();
        SmartArtFragment list = (SmartArtFragment) AppTestSupport.openMenu(main, "smartArt");
        ListView rows = list.getView().findViewById(R.id.smartart_list);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 5000));
        shadowOf(rows).performItemClick(0);
        main.getSupportFragmentManager().executePendingTransactions();
        // Back is pressed right after the transaction, before the detail's content has loaded.
        // After idling, the list must be current again.
        main.onBackPressed();   // the art's content is not loaded yet
        AppTestSupport.idle(500);
        assertTrue(main.getCurrentFragment() instanceof SmartArtFragment);
    }
}
