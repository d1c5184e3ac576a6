/*
 * Stand-in for the Youmi ad SDK's SpotManager (interstitial ads), which no package registry
 * serves. It keeps the calls the app makes and shows no ad.
 */
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
	private static SpotManager instance;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpotManager();
		}
		return instance;
	}

	public void showSpotAds(Context context) {
	}
}
