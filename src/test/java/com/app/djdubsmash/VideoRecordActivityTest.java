/*
 * Robolectric tests of the recording screen with two fake cameras, back at id 0 and front at id 1,
 * and a 4-second song known only to the player shadow. start() builds the activity, then calls
 * surfaceCreated on every callback registered with the fake holder, so the camera opens. started
 * checks the intent to the mixing screen for the expected camera id.
 */
package com.app.djdubsmash;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    static final String SONG = "/music/trimmed.mp3";
    VideoRecordActivity activity;
    Button record;

    @Before
    public void start() {
        // Two cameras make getNumberOfCameras greater than 1, so the switch button acts.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // A 4,000 ms length lets the song's completion fire after four seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent intent = new Intent().putExtra("AUDIO_NAME", "song.mp3").putExtra("AudioTrackPath", SONG);
        activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        record = activity.findViewById(R.id.record);
    }

    Intent started(int camId) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAndShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camId, next.getIntExtra("CAM_ID", -1));
        assertEquals("song.mp3", next.getStringExtra("AUDIO_NAME"));
        assertEquals(SONG, next.getStringExtra("AUDIO_PATH"));
        // The video name holds a timestamp, so only the folder prefix is checked.
        assertTrue(next.getStringExtra("VIDEO_PATH").startsWith(StorageUtils.FILE_ROOT_TEMP));
        return next;
    }

    @Test
    public void recordsWithSongAndStopOpensMixOnSwitchedCamera() {
        assertTrue(shadowOf(activity.camera).isPreviewing());
        // Switching before recording turns camId from 0 into 1, hence started(1).
        activity.findViewById(R.id.switch_camera).performClick();
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
        assertTrue(activity.player.isPlaying());
        assertEquals("Stop", record.getText().toString());
        record.performClick();
        started(1);
    }

    @Test
    public void songEndStopsRecording() {
        record.performClick();
        // Advancing the looper past the song's 4 seconds completes the shadow player. Its listener
        // stops the recording with no second click, and the camera id stays 0.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        started(0);
    }
}
