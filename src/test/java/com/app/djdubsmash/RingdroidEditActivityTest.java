/*
 * Robolectric tests of the cutting screen on a real 5-second sine mp3 that the machine's ffmpeg
 * makes in start() and registers with the player shadow, so the screen can read its length. pick
 * moves both bars and presses next. One test checks the cut file and the intent to the recorder;
 * the other checks that a reversed range is refused.
 */
package com.app.djdubsmash;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {

    RingdroidEditActivity activity;

    @Before
    public void start() throws Exception {
        // Creates the temp folder that the activity's ffmpeg output is written into.
        StorageUtils.mkdir();
        String song = Media.make(new File(Environment.getExternalStorageDirectory(), "song.mp3"), "sine", 5000);
        Intent intent = new Intent().putExtra("TrackName", "song.mp3").putExtra("Cover", "content://media/external/audio/albumart/0")
                .putExtra("path", song);
        activity = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    void pick(int start, int end) {
        ((SeekBar) activity.findViewById(R.id.start_seekbar)).setProgress(start);
        ((SeekBar) activity.findViewById(R.id.end_seekbar)).setProgress(end);
        activity.findViewById(R.id.next).performClick();
    }

    @Test
    public void cutsPickedPartAndOpensRecorder() throws Exception {
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.end_time)).getText().toString());
        // The range 1000 to 3000 ms becomes "-ss 1.0 -t 2.0", so the cut should last about 2
        // seconds, checked with ffprobe to within 0.2 s.
        pick(1000, 3000);
        final ShadowActivity shadow = shadowOf(activity);
        // The cut runs on a background thread; waitFor idles the main looper until onPostExecute
        // has started the next activity.
        Media.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("song.mp3", next.getStringExtra("AUDIO_NAME"));
        String cut = next.getStringExtra("AudioTrackPath");
        // The name is "trimmed" plus the input's ".mp3".
        assertEquals(new File(StorageUtils.FILE_ROOT_TEMP, "trimmed.mp3").getAbsolutePath(), cut);
        assertEquals(2.0, Media.seconds(cut), 0.2);
    }

    @Test
    public void endNotAfterStartIsRefused() {
        pick(3000, 1000);
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
