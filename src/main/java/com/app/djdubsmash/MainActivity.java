/*
 * Lists the device's audio tracks from the media store, sorted by track name. The user can preview
 * a track in a sliding player panel, or send it to RingdroidEditActivity by track name, cover URI
 * and file path. Before any of this, onCreate stops at an alert unless external storage is mounted
 * and writable, and it copies the bundled watermark assets to a hidden folder. During playback a
 * Timer fires every 100 ms and handler reads the MediaPlayer position. The handler that updateUI
 * installs in PlayerConstants.PROGRESSBAR_HANDLER then writes the time labels and seek bar. A
 * toolbar search bar filters the list through the adapter.
 */
package com.app.djdubsmash;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the prepared listener for every MediaPlayer it creates, so onPrepared, not PlayMusic,
 * is where audio actually starts and progress ticks begin.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    private Toolbar mToolbar;
    private ItemsAllMusic item;
    private AdapterAllSongs mAdapterTracks;
    /**
     * Backing list shared with the adapter; the positions passed to PlayMusic, stored in
     * currentPlaying and read by the row click are indexes into this list in its sorted order.
     */
    private ArrayList<ItemsAllMusic> MusicArray = new ArrayList<ItemsAllMusic>();
    /**
     * Columns the track loaders read back by name; ALBUM_ID goes into the cover URI and DURATION
     * into the formatted length.
     */
    private String[] projection = new String[]{MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};
    private String selection = MediaStore.Audio.Media.DATA + " like ?";
    /**
     * Index in MusicArray of the track last started through the indicator button or next/previous;
     * the confirm button sends this track to the editor.
     */
    private int currentPlaying;
    /**
     * True while the player panel is off screen; PlayMusic slides the panel in only when this is
     * true, and the cross button slides it out only when it is false.
     */
    private Boolean isPanelHidden = true;
    private Animation mScaleIn, mScaleOut;
    private View drop_shadow;
    private ImageView thumb_img,mPlayPauseBtn;
    private TextView mTitle, textStart, textFinal;
    private LinearLayout mMediaPlayerContainer, mPlayPauseLayout, mCrossButton, mBtnNext, mBtnPrevious, mBtnTrackOkay;
    private AppCompatSeekBar seekbar;
    /**
     * Schedules MainTask every 100 ms while a track plays. A cancelled Timer cannot schedule
     * again, so every cancel is followed by a new Timer before the next schedule.
     */
    public Timer timer;
    private MediaPlayer mediaPlayer;
    private ListView mListView;
    private boolean mShowAll;
    /**
     * Chunk size in bytes for copying each watermark asset.
     */
    private static final int BUFFER_SIZE = 1024;
    private LinearLayout mSearchLayout,mLayoutSearchButton;
    private EditText search_edit;

    /**
     * Formats milliseconds as zero-padded minutes and seconds, adding an unpadded hour field only
     * when it is nonzero. For example 65000 gives min 1, sec 5, so "01:05", and 3725000 gives hour
     * 1, min 2, sec 5, so "1:02:05".
     */
    public static String getDuration(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);

        String s = (sec < 10) ? "0" + sec : "" + sec;
        String m = (min < 10) ? "0" + min : "" + min;
        String h = "" + hour;

        String time;
        if (hour > 0) {
            time = h + ":" + m + ":" + s;
        } else {
            time = m + ":" + s;
        }
        return time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAll = false;
        // A shared, read-only or otherwise unmounted state shows an alert whose OK finishes the
        // activity, so the layout, views and player are never set up in those cases; only a fully
        // mounted state continues.
        final String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_SHARED))
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
        else if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
        else if (!status.equals(Environment.MEDIA_MOUNTED))
            showFinalAlert(getResources().getText(R.string.no_sdcard));
        else {
            setContentView(R.layout.activity_main);
            // Failure to create the folders or copy watermarks is only logged, so the track list
            // still loads.
            try {
                StorageUtils.mkdir();
                saveImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // FindByid must follow setContentView because every lookup it makes is in
            // activity_main.
            FindByid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action toggles the search bar; any other item is left to the superclass.
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_search) {
            ShowHideSearchBarMusic();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The dialog cannot be cancelled, so its only exit is OK, which finishes the activity.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timer and player are null when onCreate stopped at a storage alert, hence the
        // checks; otherwise ticks stop and the player is released with the activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only pauses, so the prepared player keeps its position and the play button resumes
            // from there.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mPlayPauseBtn.setImageResource(R.drawable.play_ic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is false while the search bar is shown, so back first closes the bar; only when
        // the bar is already closed does back leave the activity.
        if (!mToolbarSearchViewStatusBool)
            ShowHideSearchBarMusic();
        else
            super.onBackPressed();
    }

    /**
     * Binds the views, creates a first player with no data source (PlayMusic replaces it per
     * track), loads the tracks, then wires the listeners.
     */
    private void FindByid() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mMediaPlayerContainer = (LinearLayout) findViewById(R.id.media_player_container);
        seekbar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        mTitle = (TextView) findViewById(R.id.title_text);
        // The selected state is what lets a TextView with marquee ellipsizing scroll a long title.
        mTitle.setSelected(true);

        textStart = (TextView) findViewById(R.id.starttiming);
        textFinal = (TextView) findViewById(R.id.endtiming);
        drop_shadow = findViewById(R.id.drop_shadow_id);
        search_edit = (EditText) findViewById(R.id.edit_text_search);
        mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);
        mLayoutSearchButton = (LinearLayout) findViewById(R.id.layou_search_button);
        mPlayPauseBtn = (ImageView) findViewById(R.id.play_pause_img);
        thumb_img = (ImageView) findViewById(R.id.img_thumb);
        mCrossButton = (LinearLayout) findViewById(R.id.cross_layout);
        mPlayPauseLayout = (LinearLayout) findViewById(R.id.play_pause_layout);
        mBtnNext = (LinearLayout) findViewById(R.id.next_layout);
        mBtnPrevious = (LinearLayout) findViewById(R.id.pre_layout);
        mBtnTrackOkay = (LinearLayout) findViewById(R.id.track_selected);
        mListView = (ListView) findViewById(R.id.listview_music);
        mScaleIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        mScaleOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);


        // Called from onCreate on the main thread, so runOnUiThread runs GetMp3 at once; the list
        // and adapter exist before ClickListner wires the listeners.
        runOnUiThread(new GetMp3());

        ClickListner();
    }

    private void ClickListner() {

        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the soft keyboard when the search field gains focus and hides it on loss;
                // ShowHideSearchBarMusic requests that focus once its slide-in ends.
                if (v == search_edit) {
                    if (hasFocus) {
                        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(search_edit, InputMethodManager.SHOW_FORCED);
                    } else {
                        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
                    }
                }
            }
        });

        // Only closes an open bar; while the bar is hidden the flag is true and the click does
        // nothing.
        mLayoutSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mToolbarSearchViewStatusBool)
                    ShowHideSearchBarMusic();
            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The adapter stays null when the media store returned no rows, so typing then has
                // no effect; the query is lowercased in the default locale before filtering.
                if (mAdapterTracks != null) {
                    String text = search_edit.getText().toString().toLowerCase(Locale.getDefault());
                    mAdapterTracks.filter(text);
                }
            }
        });

        // The drop shadow is hidden during each slide and shown again when it ends.
        mScaleIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                drop_shadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                drop_shadow.setVisibility(View.VISIBLE);
            }
        });

        mScaleOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                drop_shadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The panel becomes GONE only after the slide-up ends, so it stays visible while
                // it animates out.
                mMediaPlayerContainer.setVisibility(View.GONE);
                drop_shadow.setVisibility(View.VISIBLE);
            }
        });


        mCrossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stops playback first; the panel slides out only if shown, and resetting
                // isPanelHidden lets the next PlayMusic slide it back in.
                StopMediaPlayer();
                if (!isPanelHidden) {

                    mMediaPlayerContainer.startAnimation(mScaleOut);
                    mListView.startAnimation(mScaleOut);
                    isPanelHidden = true;
                }
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // NextTrack advances only while audio is playing, so when paused this restarts
                    // the current track from the beginning instead of moving on.
                    int pos = NextTrack();
                    PlayMusic(pos);
                    currentPlaying = pos;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mBtnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same as next, but moving backwards; from the first track it wraps to the
                    // last.
                    int pos = PreviousTrack();
                    PlayMusic(pos);
                    currentPlaying = pos;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBtnTrackOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sends the last previewed track to the editor with the same three extras a
                    // list row tap uses.
                    item = MusicArray.get(currentPlaying);
                    Intent cutter = new Intent(getApplicationContext(),
                            RingdroidEditActivity.class);
                    cutter.putExtra("TrackName", item.GetTrackName());
                    cutter.putExtra("Cover", item.GetCoverImage());
                    cutter.putExtra("path", item.GetSongPath());
                    startActivity(cutter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPlayPauseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggles between pause and start and swaps the icon to show the action the next
                // tap will take.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mPlayPauseBtn
                            .setImageResource(R.drawable.play_ic);
                } else {

                    mediaPlayer.start();
                    mPlayPauseBtn
                            .setImageResource(R.drawable.pause_ic);
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released bar position to milliseconds, seeks, and resumes. It then
                // reinstalls the progress handler and starts a new timer, because
                // onStartTrackingTouch cancelled the old one.
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = Utilities.progressToTimer(
                        seekBar.getProgress(), totalDuration);
                mediaPlayer.seekTo(currentPosition);
                mediaPlayer.start();
                updateUI();
                timer = new Timer();
                timer.scheduleAtFixedRate(new MainTask(), 0, 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stopping the ticks during a drag keeps the timer from pulling the thumb back to
                // the playing position under the user's finger.
                timer.cancel();
                mediaPlayer.pause();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                if (mediaPlayer != null && fromUser) {
                    int totalDuration = mediaPlayer.getDuration();
                    int currentPosition = Utilities.progressToTimer(
                            seekBar.getProgress(), totalDuration);
                    mediaPlayer.seekTo(currentPosition);
                    // The paused player and the label follow the drag. Playback resumes on release.
                    textStart.setText(MainActivity
                            .getDuration(currentPosition));
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The row position indexes MusicArray directly; this opens the editor without
                // touching the player.
                item = MusicArray.get(position);
                Intent cutter = new Intent(getApplicationContext(),
                        RingdroidEditActivity.class);
                cutter.putExtra("TrackName", item.GetTrackName());
                cutter.putExtra("Cover", item.GetCoverImage());
                cutter.putExtra("path", item.GetSongPath());
                startActivity(cutter);
            }
        });
    }

    /**
     * Runs the same media store query and list setup as GetMp3, except that display names keep
     * their stored form without the character replacements.
     */
    public synchronized void GetAllMp3Tracks() {
        try {

            ContentResolver musicResolver = getContentResolver();
            Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Queries all external audio with no filter or sort order; display order comes from
            // the sort below.
            Cursor cursor = musicResolver.query(musicUri, projection, null,
                    null, null);
            int total = cursor.getCount();
            System.out.println("total no of songs are=" + total);
            // With zero rows no adapter is created, so mAdapterTracks stays null and the list
            // stays empty.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    long albumId = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    // Get album art
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    // The cover is the album-art content URI for the track's album id, e.g. album
                    // id 7 gives ".../albumart/7"; Picasso loads it later and shows the stub image
                    // on error.
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                            albumId);
                /*
                 * Get song details
				 */

                    String song_n = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                    Log.e("Track name: ", song_n);

                    String artist_n = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));

                    String album_n = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String cover_n = albumArtUri.toString();
                    String song_path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));

                    int dur = cursor
                            .getInt(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String duration = getDuration(dur);

                    item = new ItemsAllMusic();
                    item.SetTrackName(song_n);
                    item.SetAlbumName(album_n);
                    item.SetArtistName(artist_n);
                    item.SetDuration(duration);
                    item.SetSongPath(song_path);
                    item.SetCoverImage(cover_n);
                    MusicArray.add(item);
                } while (cursor.moveToNext());

                // Sorts by track name with case-sensitive String.compareTo, so names starting with
                // uppercase letters come before lowercase ones.
                Collections.sort(MusicArray, new Comparator<ItemsAllMusic>() {
                    @Override
                    public int compare(ItemsAllMusic item1, ItemsAllMusic item2) {

                        return item1.GetTrackName().compareTo(
                                item2.GetTrackName());
                    }
                });

                mAdapterTracks = new AdapterAllSongs(this, 0, MusicArray);
                mListView.setAdapter(mAdapterTracks);
                // The row's indicator button previews that track in place rather than opening the
                // editor.
                mAdapterTracks.setOnIndicatorClickListener(new AdapterAllSongs.ClickIndicatorButtonListener() {
                    @Override
                    public void onClickIndicatorButtonClick(final int position, View v) {
                        PlayMusic(position);
                        currentPlaying = position;
                    }
                });
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fully stops and releases the current player and builds a new one for each track. Playback
     * then starts in onPrepared, which schedules on timer, so a timer must exist before prepare
     * runs.
     */
    public synchronized void PlayMusic(int position) {

        item = MusicArray.get(position);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer == null)
            timer = new Timer();
        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(item.GetSongPath());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picasso loads the cover URI into the thumbnail, using the stub image both while loading
        // and on failure.
        if (thumb_img != null) {

            Picasso.with(this)
                    .load(item.GetCoverImage()).placeholder(R.drawable.stub_ic)
                    .error(R.drawable.stub_ic).into(thumb_img);
        }

        mTitle.setText(item.GetTrackName());
        // The panel slides in only for the first track after being hidden, not on every track
        // change.
        if (isPanelHidden) {

            mMediaPlayerContainer.setVisibility(View.VISIBLE);
            mMediaPlayerContainer.startAnimation(mScaleIn);
            mListView.startAnimation(mScaleIn);
            isPanelHidden = false;
        }
    }

    /**
     * Cancels and clears the timer so the next PlayMusic creates a fresh one; the player is
     * released only if it is playing, and a paused player is kept.
     */
    public void StopMediaPlayer() {

        if (timer != null) {

            timer.cancel();
            timer = null;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Moves only while audio plays and the list is nonempty. With 5 tracks, index 4 wraps to 0 and
     * sets SONG_FINISHED to true; any other step sets it to false. The index is returned either
     * way.
     */
    synchronized private int NextTrack() {

        if ((mediaPlayer.isPlaying()) && (MusicArray.size() > 0)) {

            if (currentPlaying < MusicArray.size() - 1) {
                PlayerConstants.SONG_FINISHED = false;
                currentPlaying++;
            } else {
                currentPlaying = 0;
                PlayerConstants.SONG_FINISHED = true;
            }
        }
        return currentPlaying;
    }

    /**
     * Moves only while audio plays; from index 0 it wraps to the last index, e.g. 4 with 5 tracks.
     */
    synchronized private int PreviousTrack() {

        if ((mediaPlayer.isPlaying()) && (MusicArray.size() > 0)) {

            if (currentPlaying > 0) {
                currentPlaying--;
            } else {
                currentPlaying = MusicArray.size() - 1;
            }
        }
        return currentPlaying;
    }

    /**
     * Starts playback and shows the pause icon. It then begins 100 ms ticks with no delay and
     * installs the progress handler that receives them. It checks the field, so it acts on
     * whatever player is current.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mediaPlayer != null) {
            mediaPlayer.start();
            mPlayPauseBtn.setImageResource(R.drawable.pause_ic);
            timer.scheduleAtFixedRate(new MainTask(), 0, 100);
            updateUI();
        }

    }

    /**
     * Runs on the timer's thread and only posts an empty message, so player reads and view updates
     * happen in handler on the main thread.
     */
    public class MainTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs on the main thread through runOnUiThread; it fills MusicArray, sorts it and attaches
     * the adapter and indicator listener.
     */
    public class GetMp3 implements Runnable {

        GetMp3() {
        }

        public void run() {

            try {

                ContentResolver musicResolver = getContentResolver();
                Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                Cursor cursor = musicResolver.query(musicUri, projection, null,
                        null, null);
                int total = cursor.getCount();
                System.out.println("total no of songs are=" + total);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    do {
                        long albumId = cursor
                                .getLong(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        // Get album art
                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");
                        Uri albumArtUri = ContentUris.withAppendedId(
                                sArtworkUri, albumId);
                        String song_n = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                        Log.e("Track name: ", song_n);

                        String artist_n = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));

                        String album_n = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String cover_n = albumArtUri.toString();
                        String song_path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));

                        int dur = cursor
                                .getInt(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String duration = getDuration(dur);
                        // Cleans display names for showing and sorting: "%20", hyphens and
                        // underscores become spaces, so "my-song_01.mp3" becomes "my song 01.mp3";
                        // the extension stays.
                        song_n = song_n.replace("%20", " ");
                        song_n = song_n.replace("-", " ");
                        song_n = song_n.replace("_", " ");
                        item = new ItemsAllMusic();
                        item.SetTrackName(song_n);
                        item.SetAlbumName(album_n);
                        item.SetArtistName(artist_n);
                        item.SetDuration(duration);
                        item.SetSongPath(song_path);
                        item.SetCoverImage(cover_n);
                        MusicArray.add(item);
                    } while (cursor.moveToNext());

                    Collections.sort(MusicArray, new Comparator<ItemsAllMusic>() {
                        @Override
                        public int compare(ItemsAllMusic item1, ItemsAllMusic item2) {
                            return item1.GetTrackName().compareTo(item2.GetTrackName());
                        }
                    });
                    mAdapterTracks = new AdapterAllSongs(MainActivity.this, 0, MusicArray);
                    mListView.setAdapter(mAdapterTracks);
                    mAdapterTracks.setOnIndicatorClickListener(new AdapterAllSongs.ClickIndicatorButtonListener() {
                        @Override
                        public void onClickIndicatorButtonClick(final int position, View v) {
                            PlayMusic(position);
                            currentPlaying = position;
                        }
                    });
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True while the search bar is hidden; it flips as soon as an animation starts, not when the
     * animation ends.
     */
    private Boolean mToolbarSearchViewStatusBool = true;

    /**
     * When hidden, shows the bar and slides it in, clearing the toolbar menu at the start and
     * focusing the field at the end. When shown, it slides the bar out, then hides it, restores
     * the menu and clears the text.
     */
    synchronized public void ShowHideSearchBarMusic() {

        if (mToolbarSearchViewStatusBool) {
            mSearchLayout.setVisibility(View.VISIBLE);
            Animation Slide = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_in_right);
            mSearchLayout.startAnimation(Slide);
            Slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    ClearToolbarMyMusicMenu();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    search_edit.requestFocus();
                }
            });
            mToolbarSearchViewStatusBool = false;
        } else {
            Animation Slideout = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_out_right);
            mSearchLayout.startAnimation(Slideout);
            Slideout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSearchLayout.setVisibility(View.GONE);
                    setToolbarMyMusicMenu();
                    // Clearing the text fires onTextChanged, which re-filters the adapter with an
                    // empty query.
                    if (search_edit.getText().toString().length() > 0) {
                        search_edit.setText("");
                    }
                }
            });
            mToolbarSearchViewStatusBool = true;
        }
    }
    /**
     * Re-inflates the same menu that onCreateOptionsMenu uses after removing what is there.
     */
    public void setToolbarMyMusicMenu() {
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_main);
    }

    public void ClearToolbarMyMusicMenu() {
        mToolbar.getMenu().clear();
    }

    /**
     * Replaces the shared handler on each call. It expects an Integer array of position in ms,
     * duration in ms and percent, and writes them to the start label, end label and seek bar.
     */
    private void updateUI() {
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer i[] = (Integer[]) msg.obj;
                textStart.setText(getDuration(i[0]));
                textFinal.setText(getDuration(i[1]));
                seekbar.setProgress(i[2]);
            }
        };
    }

    /**
     * Percent is position*100/duration, e.g. 30000 of 120000 ms gives 25. A zero duration throws
     * ArithmeticException, which the outer catch logs, so that tick is skipped.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mediaPlayer != null) {
                    int progressPercent = mediaPlayer.getCurrentPosition()
                            * 100 / mediaPlayer.getDuration();
                    Integer[] i = new Integer[3];
                    i[0] = mediaPlayer.getCurrentPosition();
                    i[1] = mediaPlayer.getDuration();
                    i[2] = progressPercent;
                    try {
                        // Forwards the array to the handler installed by updateUI; a failure there
                        // is logged without affecting later ticks.
                        PlayerConstants.PROGRESSBAR_HANDLER
                                .sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                                        .obtainMessage(0, i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies each file under the "watermark" assets folder into a hidden ".djwatermark" folder at
     * the storage root. Existing files are skipped, so each is copied once and never overwritten.
     */
    private void saveImages() {
        try {
            String path = Environment.getExternalStorageDirectory()
                    + File.separator + ".djwatermark";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            AssetManager assetManager = getAssets();
            String files[] = assetManager.list("watermark");
            for (String filename : files) {
                InputStream in = assetManager.open("watermark/" + filename);
                String savedImagePath = path + File.separator + filename;
                file = new File(savedImagePath);

                if (!file.exists()) {

                    // copyAssetFiles closes both streams; the skip branch closes the input itself.
                    OutputStream out = new FileOutputStream(savedImagePath);
                    copyAssetFiles(in, out);
                } else {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the bytes each read returns, so a 2500-byte asset is written as 1024, 1024 and
     * then 452 bytes; any exception is logged and not passed to the caller.
     */
    private void copyAssetFiles(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException nullPointer) {
            nullPointer.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
