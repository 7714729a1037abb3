/*
 * Stand-in for the ffmpeg library that no registry serves: it runs the given ffmpeg argument list
 * (args[0] is "ffmpeg") with the machine's ffmpeg program, in the work folder, and waits for it.
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

	public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
		File log = new File(workFolder, "ffmpeg.log");
		int exit = new ProcessBuilder(args).directory(new File(workFolder))
				.redirectErrorStream(true).redirectOutput(log).start().waitFor();
		if (exit != 0) {
			throw new IOException("ffmpeg exited with " + exit + ", see " + log);
		}
	}
}
