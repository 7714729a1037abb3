/*
 * Loads three typefaces from the assets into static fields and checks whether a network connection
 * is available. The typeface fields stay null until a Utils instance is constructed. Each new
 * instance loads the fonts again and replaces the stored context.
 */
package com.app.djdubsmash;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	public static Typeface typeface_regular;
	public static Typeface typeface_light;
	public static Typeface typeface_semi_bold;
	static Context mcontext;


	public Utils(Context context) {
		mcontext = context;
		typeface_regular = Typeface.createFromAsset(mcontext.getAssets(), "fonts/open-sans.regular.ttf");
		typeface_light = Typeface.createFromAsset(mcontext.getAssets(), "fonts/open-sans.light.ttf");
		typeface_semi_bold= Typeface.createFromAsset(mcontext.getAssets(), "fonts/Montserrat-Regular.ttf");
	}

	public static boolean isNetworkConnectionAvailable(Context ctx) {
		boolean isConnected = false;
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null) {
			NetworkInfo.State network = activeInfo.getState();
			// A CONNECTING state also counts, so true can come back before the link is usable. If
			// there is no active network, the method returns false.
			if (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING) {
				isConnected = true;
			}

		}
		return isConnected;
	}
}
