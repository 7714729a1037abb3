package com.app.djdubsmash;

public class Utilities {

	/**
	 * The seek bar's percent as milliseconds of the track, e.g. 25 of 180,000 ms gives 45,000.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
