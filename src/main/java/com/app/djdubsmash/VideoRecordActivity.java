/*
 * Shows a camera preview and records camera video into the temp folder while the cut song plays,
 * then passes the video path, camera id and song on to ViewAndShareActivity. The preview surface
 * governs the camera: surfaceCreated keeps the holder and opens the camera, and surfaceDestroyed
 * releases it. The record button starts or stops depending on whether a recorder exists, and the
 * song's end also stops the recording. releaseAll frees the recorder, the player and the camera;
 * it runs on pause, on a failed start and on every stop.
 */
package com.app.djdubsmash;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Records a camera clip while the trimmed song plays, then opens ViewAndShareActivity to mix them.
 * camId 0 is the back camera and 1 the front one.
 */
public class VideoRecordActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Passed to Camera.open, toggled between 0 and 1 by the switch button, and sent on as CAM_ID.
     */
    private int camId = 0;
    Camera camera;
    /**
     * A non-null recorder means a recording is in progress; both buttons test this.
     */
    MediaRecorder recorder;
    MediaPlayer player;
    private SurfaceHolder holder;
    private Button mRecordBtn;
    private String audioName, audioPath, videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record);
        audioName = getIntent().getStringExtra("AUDIO_NAME");
        audioPath = getIntent().getStringExtra("AudioTrackPath");
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        mRecordBtn = (Button) findViewById(R.id.record);

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching is ignored while recording and on devices with a single camera;
                // otherwise the old camera is released before the other one opens.
                if (recorder == null && Camera.getNumberOfCameras() > 1) {
                    camId = camId == 0 ? 1 : 0;
                    releaseCamera();
                    openCamera();
                }
            }
        });
    }

    /**
     * Failures are only logged and camera may stay null. startRecording then throws at
     * camera.unlock, and its catch shows the toast.
     */
    private void openCamera() {
        try {
            camera = Camera.open(camId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        try {
            // The file name carries the current time in milliseconds, so each recording gets its
            // own file in the temp folder.
            videoPath = new File(StorageUtils.FILE_ROOT_TEMP,
                    "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // The camera must be unlocked before MediaRecorder can use it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: the source before the output format, the format
            // before the encoder, and prepare after all settings. No audio source is set, so the
            // file holds video only.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();

            // The song starts only after the recorder has started, so the video begins just before
            // the audio.
            player = new MediaPlayer();
            player.setDataSource(audioPath);
            // When the song finishes, the recording stops and the next screen opens, so a clip
            // lasts about as long as the cut song.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopRecording();
                }
            });
            player.prepare();
            player.start();
            mRecordBtn.setText("Stop");
        } catch (Exception e) {
            // A failure at any step frees everything, including the camera, so recorder is null
            // again and the button means "start".
            e.printStackTrace();
            releaseAll();
            Toast.makeText(getApplicationContext(), "Recording could not start", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        try {
            // stop can throw when nothing usable was recorded; the error is caught so the next
            // screen still opens.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseAll();
        Intent intent = new Intent(getApplicationContext(), ViewAndShareActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("CAM_ID", camId);
        intent.putExtra("AUDIO_NAME", audioName);
        intent.putExtra("AUDIO_PATH", audioPath);
        startActivity(intent);
        // Finishing removes this screen from the back stack; the next screen reopens the recorder
        // with a new intent when it wants to.
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released; nulling the field makes a
            // second call do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Each field is nulled after release, so repeated calls are harmless and recorder == null
     * reads as "not recording".
     */
    private void releaseAll() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera comes back only when the surface is created again.
        releaseAll();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }
}
