/*
 * Robolectric tests of the mixing and sharing screen, ViewAndShareActivity, on real media files
 * made by the machine's ffmpeg. recording() runs MainActivity once with an empty media store so
 * the app folders exist, then makes a 3-second test video and a 5-second sine song in the temp
 * folder and records where the mix is expected. show starts the activity, gives it a surface
 * texture and waits until a player exists or a toast has appeared. mixed passes the same extras
 * VideoRecordActivity sends. shared checks the chooser intent and returns the path from the last
 * media-store insert.
 */
package com.app.djdubsmash;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewAndShareActivityTest {

    /**
     * mix is the path sample_mix.mp4 in the temp folder, where the activity is expected to write
     * its result.
     */
    String video, song, mix;
    ViewAndShareActivity activity;

    @Before
    public void recording() throws Exception {
        // No tracks are needed; MainActivity is started only for its folder and watermark setup.
        MainActivityTest.mediaStore();
        Robolectric.buildActivity(MainActivity.class).setup();
        video = Media.make(new File(StorageUtils.FILE_ROOT_TEMP, "video.mp4"), "testsrc=size=160x120:rate=20", 3000);
        song = Media.make(new File(StorageUtils.FILE_ROOT_TEMP, "trimmed.mp3"), "sine", 5000);
        mix = new File(StorageUtils.FILE_ROOT_TEMP, "sample_mix.mp4").getAbsolutePath();
    }

    /** Starts the activity and gives it its surface, which is the display's part. */
    void show(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(ViewAndShareActivity.class, intent).setup().get();
        ((TextureView) activity.findViewById(R.id.videoV)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        // Either outcome ends the wait; waitFor gives up after 1200 rounds of 50 ms, about a
        // minute.
        Media.waitFor(() -> activity.mMediaPlayer != null || ShadowToast.shownToastCount() > 0);
    }

    void mixed() throws Exception {
        // The mix's length is registered before the activity tries to play it.
        Media.known(mix, 3000);
        // The song name "my.song.mp3" has two dots; the save test expects "my.mp4", so only the
        // part before the first dot is kept.
        show(new Intent().putExtra("VIDEO_PATH", video).putExtra("CAM_ID", 0)
                .putExtra("AUDIO_NAME", "my.song.mp3").putExtra("AUDIO_PATH", song));
    }

    Button button(int id) {
        return activity.findViewById(id);
    }

    /** The stream that the share chooser offers, and the path entered in the media store for it. */
    String shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // The latest insert belongs to the share just made.
        ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
        return values.getAsString(MediaStore.Video.VideoColumns.DATA);
    }

    @Test
    public void mixesWatermarkedClipWithSongAndPlays() throws Exception {
        mixed();
        // ffprobe lists stream types in order, so the mix must hold one video and one audio
        // stream.
        assertEquals("video\naudio", Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", mix));
        assertTrue(activity.mMediaPlayer.isPlaying());
        // The button toggles between pausing ("Play") and resuming ("Pause").
        button(R.id.play).performClick();
        assertEquals("Play", button(R.id.play).getText().toString());
        assertFalse(activity.mMediaPlayer.isPlaying());
        button(R.id.play).performClick();
        assertEquals("Pause", button(R.id.play).getText().toString());
        // Four seconds is longer than the 3-second clip, yet the player must still be playing.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(activity.mMediaPlayer.isPlaying());
    }

    @Test
    public void failedMixIsReportedAndNotSaved() throws Exception {
        // With the video deleted, ffmpeg cannot mix, so a toast appears and no player is made.
        new File(video).delete();
        mixed();
        assertEquals("The clip could not be made", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mMediaPlayer);
        // Both clicks report that nothing was saved.
        button(R.id.save_button).performClick();
        button(R.id.save_button).performClick();
        assertEquals("Video clip could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesUnderSongNameOnce() throws Exception {
        mixed();
        // An existing my.mp4 makes the save choose my1.mp4; the mix is moved, so the temp file is
        // gone.
        new File(StorageUtils.FILE_ROOT, "my.mp4").createNewFile();
        button(R.id.save_button).performClick();
        assertTrue(new File(StorageUtils.FILE_ROOT, "my1.mp4").length() > 0);
        assertFalse(new File(mix).exists());
        // A second save of the same clip is refused.
        button(R.id.save_button).performClick();
        assertEquals("Video clip is already saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesByButtonAndToolbarOnlyWithNetwork() throws Exception {
        mixed();
        // The button and the toolbar item must offer the same stream.
        button(R.id.share).performClick();
        assertEquals(mix, shared());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals(mix, shared());
        // A media provider that returns no rows makes the share fall back to a file URI of the
        // mix.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                return new MatrixCursor(columns); // no row for the clip
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        button(R.id.share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(mix)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With no active network, both share paths show a toast (two in all) and start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        button(R.id.share).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replaysExistingClip() throws Exception {
        // A clip given as PLAY_PATH plays directly; saving it is refused, and sharing offers that
        // same path.
        String clip = Media.make(new File(StorageUtils.FILE_ROOT, "old.mp4"), "testsrc", 2000);
        show(new Intent().putExtra("PLAY_PATH", clip));
        assertTrue(activity.mMediaPlayer.isPlaying());
        button(R.id.save_button).performClick();
        assertEquals("Video clip is already saved", ShadowToast.getTextOfLatestToast());
        button(R.id.share).performClick();
        assertEquals(clip, shared());
    }

    @Test
    public void backButtonReturnsToRecorderAndBackLeavesToSongList() throws Exception {
        mixed();
        // The back button reopens the recorder with the same song name and path, and deletes the
        // mix.
        button(R.id.back).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("my.song.mp3", recorder.getStringExtra("AUDIO_NAME"));
        assertEquals(song, recorder.getStringExtra("AudioTrackPath"));
        assertFalse(new File(mix).exists());
        // The system back deletes the video and the song, then opens MainActivity.
        activity.onBackPressed();
        assertFalse(new File(video).exists());
        assertFalse(new File(song).exists());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
