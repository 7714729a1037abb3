/*
 * Lets the user mark a start and an end inside one audio file, cuts that span out with ffmpeg, and
 * hands the result to the recording screen. onCreate reads the track name and file path from the
 * starting intent. FindByid then measures the file once with a throwaway MediaPlayer and uses that
 * length as the maximum of both seek bars, whose shared listener shows each position as a time.
 * The next button checks that the end comes after the start and runs CutTask, which blocks the
 * screen with a dialog, runs ffmpeg on a background thread and, on success, starts
 * VideoRecordActivity with the cut file.
 */
package com.app.djdubsmash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netcompss.loader.LoadJNI;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Picks the start and the end of the chosen song, cuts that part into a temporary file with ffmpeg
 * and opens the recorder with it.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    /**
     * path serves three uses: it is measured for the bar length, it is the ffmpeg input, and its
     * extension names the output file.
     */
    private String trackName, path;
    private SeekBar mStartSeekBar, mEndSeekBar;
    private TextView mStartTime, mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit);
        trackName = getIntent().getStringExtra("TrackName");
        path = getIntent().getStringExtra("path");
        // Must run after setContentView so the views exist, and after path is read because it
        // opens that file.
        FindByid();
    }

    private void FindByid() {
        ((TextView) findViewById(R.id.track_name)).setText(trackName);
        Picasso.with(this).load(getIntent().getStringExtra("Cover")).placeholder(R.drawable.stub_ic)
                .error(R.drawable.stub_ic).into((ImageView) findViewById(R.id.cover));
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mStartSeekBar = (SeekBar) findViewById(R.id.start_seekbar);
        mEndSeekBar = (SeekBar) findViewById(R.id.end_seekbar);

        // Stays 0 if the file cannot be read. Then both bars have a maximum of 0, both positions
        // are 0, and next is always refused because end <= start.
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player is used only to read the length, so it is released at once, whether or not
        // preparing succeeded.
        player.release();

        // One listener serves both bars and tells them apart by identity; progress is in
        // milliseconds, so a 5,000 ms track shows 00:05 at the end bar.
        SeekBar.OnSeekBarChangeListener showTime = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                (seekBar == mStartSeekBar ? mStartTime : mEndTime)
                        .setText(MainActivity.getDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar seekBar : new SeekBar[]{mStartSeekBar, mEndSeekBar}) {
            seekBar.setOnSeekBarChangeListener(showTime);
            seekBar.setMax(duration);
        }
        // Nothing moves the start bar, so its label is filled here. Moving the end bar to the full
        // length below fires the listener, which fills the end label.
        mStartTime.setText(MainActivity.getDuration(0));
        // The default selection is the whole track.
        mEndSeekBar.setProgress(duration);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int start = mStartSeekBar.getProgress();
                int end = mEndSeekBar.getProgress();
                // Equal or reversed positions are refused; for example, start 3000 with end 1000
                // only shows this toast.
                if (end <= start) {
                    Toast.makeText(getApplicationContext(), "The end must be after the start",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is made for each click because an AsyncTask instance can run only
                    // once.
                    new CutTask(start, end).execute();
                }
            }
        });
    }

    /**
     * Holds the chosen span in milliseconds and the output path for the one cut it performs.
     */
    class CutTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pdialog;
        int start, end;
        String out;

        CutTask(int start, int end) {
            this.start = start;
            this.end = end;
            // The temp folder, plus "trimmed", plus the input's extension with its dot;
            // "/music/abc.mp3" gives ".../temp/trimmed.mp3". Each cut reuses that name, and -y
            // below overwrites it.
            out = new File(StorageUtils.FILE_ROOT_TEMP,
                    "trimmed" + path.substring(path.lastIndexOf('.'))).getAbsolutePath();
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot start a second cut or leave the dialog while
            // ffmpeg runs.
            pdialog = new ProgressDialog(RingdroidEditActivity.this);
            pdialog.setMessage("Please Wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Milliseconds become seconds as floats: start 1000 and end 3000 give "-ss 1.0 -t
            // 2.0", a 2-second span. "-acodec copy" keeps the audio stream as it is, without
            // re-encoding.
            String[] command = {"ffmpeg", "-y", "-i", path, "-ss", String.valueOf(start / 1000f),
                    "-t", String.valueOf((end - start) / 1000f), "-acodec", "copy", out};
            try {
                // Runs with the app's files folder as its working folder. Success here means only
                // that run returned without throwing.
                new LoadJNI().run(command, getFilesDir().getAbsolutePath(), getApplicationContext());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Dismissed before either branch, so the screen is usable again on failure.
            pdialog.dismiss();
            if (done) {
                // These extra keys are the ones VideoRecordActivity reads in its onCreate.
                Intent intent = new Intent(getApplicationContext(), VideoRecordActivity.class);
                intent.putExtra("AUDIO_NAME", trackName);
                intent.putExtra("AudioTrackPath", out);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "The song could not be cut",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
