package com.app.djdubsmash;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Makes and reads media files with the machine's ffmpeg and ffprobe, and waits for the app's tasks. */
class Media {

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A file made by ffmpeg from a lavfi source, known to the player shadow with its length. */
    static String make(File file, String source, int milliseconds) throws Exception {
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-t", String.valueOf(milliseconds / 1000f),
                file.getAbsolutePath());
        return known(file.getAbsolutePath(), milliseconds);
    }

    /** The host's part: the player shadow plays the file at this path for so long. */
    static String known(String path, int milliseconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
        return path;
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    /** Runs the main looper until the condition holds, as background tasks post their results to it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
