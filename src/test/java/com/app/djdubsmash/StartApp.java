package com.app.djdubsmash;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric. It does the host's part only: storage is
 * mounted and the media store answers with the audio files of the folder given as -Dmusic (their
 * lengths read with ffprobe); then the launcher activity starts and the rows of its list are printed.
 * Run by: mvn -B test -Dtest=StartApp -Dmusic=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        List<String[]> tracks = new ArrayList<>();
        for (File file : new File(System.getProperty("music", ".")).listFiles()) {
            try {
                long ms = (long) (Media.seconds(file.getAbsolutePath()) * 1000);
                tracks.add(new String[]{file.getName(), file.getAbsolutePath(), String.valueOf(ms)});
            } catch (Throwable notAudio) {
                // ffprobe read no length: not an audio file
            }
        }
        MainActivityTest.mediaStore(tracks.toArray(new String[0][]));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.djdubsmash");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        ListView list = activity.findViewById(R.id.listview_music);
        System.out.println(activity.getClass().getSimpleName() + " lists " + tracks.size() + " songs:");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ItemsAllMusic item = (ItemsAllMusic) list.getAdapter().getItem(i);
            System.out.println("  " + item.GetTrackName() + "  " + item.GetDuration());
        }
    }
}
