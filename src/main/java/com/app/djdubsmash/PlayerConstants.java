/*
 * Holds static playback flags and a progress-bar Handler that any class can read or set.
 */
package com.app.djdubsmash;

import android.os.Handler;

public class PlayerConstants {

		public static Handler PROGRESSBAR_HANDLER;
		
	    public static boolean SONG_FINISHED = false;
	    public static boolean PROGRESSBAR_LOADING = false;
}
