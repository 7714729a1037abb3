/*
 * Robolectric tests of the song list screen, MainActivity, against a fake media store of three
 * tracks built by mediaStore. start() fills the store, builds the activity through its whole
 * start-up and lays out the list's rows, so each test can read rows by position. The tests cover
 * cleaned and sorted names with durations, the failure alert when storage is unusable, copying
 * watermark images, search, the mini player and opening the editor. row reads a row's text view;
 * icon and title first run queued main-thread work.
 */
package com.app.djdubsmash;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match the Object arrays built in mediaStore: id, artist, title, data path,
     * display name, duration, album id, album.
     */
    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView list;

    /** The host's part: mounted storage and a media store that answers with these tracks. */
    static void mediaStore(String[]... tracks) {
        // Mounted storage lets the list load; other states give the failure alert tested below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each track is {name, path, duration in ms as text}. The name fills both title and
        // display name, and the row index serves as both id and album id, so the third track's
        // cover URI ends in albumart/2.
        Object[][] rows = new Object[tracks.length][];
        for (int i = 0; i < tracks.length; i++) {
            rows[i] = new Object[]{i, "Artist", tracks[i][0], tracks[i][1], tracks[i][0],
                    Integer.parseInt(tracks[i][2]), (long) i, "Album"};
            // Registers each path's length with the player shadow, so a MediaPlayer prepared on
            // that path reports it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks[i][1]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(tracks[i][2]), 0));
        }
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(COLUMNS));
        cursor.setResults(rows);
        // This cursor answers queries on the external audio URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);
    }

    @Before
    public void start() {
        // The names carry "%20", "-" and "_", which the list shows as spaces. Durations are
        // 125,000 ms (02:05), 3,725,000 ms (1 h 2 min 5 s, shown as 1:02:05) and 61,000 ms
        // (01:01).
        mediaStore(new String[]{"zed%20track.mp3", "/music/zed.mp3", "125000"},
                new String[]{"Beat-drop_mix.mp3", "/music/beat.mp3", "3725000"},
                new String[]{"abc.mp3", "/music/abc.mp3", "61000"});
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listview_music);
        // Makes the ListView create its child views, so getChildAt returns rows.
        shadowOf(list).populateItems();
    }

    String row(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    int icon() {
        // Runs posted UI work before the image is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(((ImageView) activity.findViewById(R.id.play_pause_img)).getDrawable())
                .getCreatedFromResId();
    }

    String title() {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void listsCleanedSortedTracksWithDurations() {
        // The expected order puts "Beat drop mix" first, then "abc", then "zed track".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Beat drop mix.mp3", row(0, R.id.track_name));
        assertEquals("1:02:05", row(0, R.id.duration));
        assertEquals("abc.mp3", row(1, R.id.track_name));
        assertEquals("01:01", row(1, R.id.duration));
        assertEquals("zed track.mp3", row(2, R.id.track_name));
        assertEquals("02:05", row(2, R.id.duration));
    }

    @Test
    public void storageNotReadyShowsFailureAlertThatCloses() {
        // Each case pairs a storage state with a piece of text the alert message must contain.
        String[][] cases = {{Environment.MEDIA_SHARED, "shared"}, {Environment.MEDIA_MOUNTED_READ_ONLY, "read-only"},
                {Environment.MEDIA_REMOVED, "No storage"}};
        for (String[] c : cases) {
            ShadowEnvironment.setExternalStorageState(c[0]);
            // A fresh activity is built for each state.
            MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Failure", alert.getTitle().toString());
            assertTrue(alert.getMessage().toString().contains(c[1]));
            // The positive button must finish the activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(failed.isFinishing());
        }
    }

    @Test
    public void copiesWatermarksOnceAndMakesFolders() throws Exception {
        // The watermark images are copied into a hidden ".djwatermark" folder on external storage.
        File marks = new File(Environment.getExternalStorageDirectory(), ".djwatermark");
        assertTrue(new File(marks, "default_watermark_backcam.png").length() > 0);
        assertTrue(new File(StorageUtils.FILE_ROOT_TEMP).isDirectory());
        File front = new File(marks, "default_watermark_frontcam.png");
        assertTrue(front.length() > 0);
        // Empties the front-camera image, then starts the activity again. The file stays empty,
        // which shows an existing file is not copied over.
        new java.io.FileOutputStream(front).close();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, front.length());
    }

    @Test
    public void searchFiltersAndBackRestores() {
        View bar = activity.findViewById(R.id.layout_search);
        // The menu item opens the search bar. "ZED" then matches only "zed track", so case is
        // ignored.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) activity.findViewById(R.id.edit_text_search)).setText("ZED");
        assertEquals(1, list.getAdapter().getCount());
        // The first back press closes the search and restores all rows instead of leaving the
        // activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(!activity.isFinishing());
        // The search button in the layout reopens the bar.
        activity.findViewById(R.id.layou_search_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void playerPlaysTogglesWrapsSeeksAndStops() throws Exception {
        // Row 2 after sorting is "zed track"; its play button starts the mini player.
        list.getChildAt(2).findViewById(R.id.play_button_view).performClick();
        assertEquals("zed track.mp3", title());
        assertEquals(R.drawable.pause_ic, icon());
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertEquals(R.drawable.play_ic, icon());
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertEquals(R.drawable.pause_ic, icon());
        // Next from the last row goes to the first row ("Beat drop mix"), and previous goes back
        // to "zed track".
        activity.findViewById(R.id.next_layout).performClick();
        assertEquals("Beat drop mix.mp3", title());
        activity.findViewById(R.id.pre_layout).performClick();
        assertEquals("zed track.mp3", title());
        SeekBar seekbar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
        final TextView start = activity.findViewById(R.id.starttiming);
        drag.onStartTrackingTouch(seekbar);
        // Half of the 125,000 ms track is 62,500 ms, shown as 01:02.
        seekbar.setProgress(50);
        drag.onProgressChanged(seekbar, 50, true);
        activity.handler.sendEmptyMessage(0); // a tick shows where the player is while dragging
        ShadowLooper.idleMainLooper();
        assertEquals("01:02", start.getText().toString());
        drag.onStopTrackingTouch(seekbar);
        // After the drag ends, the real player's position is awaited until the label still reads
        // 01:02.
        Media.waitFor(() -> start.getText().toString().equals("01:02"));
        assertEquals("01:02", start.getText().toString());
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.endtiming)).getText().toString());
        // The cross stops the timer at once; the container hides after delayed main-thread work
        // has run.
        activity.findViewById(R.id.cross_layout).performClick();
        assertTrue(activity.timer == null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.media_player_container).getVisibility());
        // Playing again after closing must show the pause icon again.
        list.getChildAt(0).findViewById(R.id.play_button_view).performClick();
        assertEquals(R.drawable.pause_ic, icon());
        // After the activity is destroyed, and after time for any pending work to run, no tick
        // message may remain queued.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertFalse(activity.handler.hasMessages(0));
    }

    @Test
    public void pickingTrackOpensEditor() {
        // Clicking row 1 ("abc") opens the editor with its name, path and a cover URI built from
        // album id 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc.mp3", next.getStringExtra("TrackName"));
        assertEquals("/music/abc.mp3", next.getStringExtra("path"));
        assertEquals("content://media/external/audio/albumart/2", next.getStringExtra("Cover"));
        // The player bar's track button opens the editor for the track that is playing.
        list.getChildAt(2).findViewById(R.id.play_button_view).performClick();
        activity.findViewById(R.id.track_selected).performClick();
        assertEquals("zed track.mp3", shadowOf(activity).getNextStartedActivity().getStringExtra("TrackName"));
        activity.findViewById(R.id.cross_layout).performClick();
    }
}
