// Stand-in for the Heyzap ad SDK's VideoAd: see AdUnit. An untagged call uses the tag "default".
package com.heyzap.sdk.ads;

import android.app.Activity;

public class VideoAd {
	private static final AdUnit unit = new AdUnit();

	public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
		unit.statusListener = listener;
	}

	public static void fetch() {
		unit.fetch(AdUnit.DEFAULT_TAG);
	}

	public static void fetch(String tag) {
		unit.fetch(tag);
	}

	public static boolean isAvailable() {
		return unit.isAvailable(AdUnit.DEFAULT_TAG);
	}

	public static boolean isAvailable(String tag) {
		return unit.isAvailable(tag);
	}

	public static void display(Activity activity) {
		unit.display(AdUnit.DEFAULT_TAG);
	}

	public static void display(Activity activity, String tag) {
		unit.display(tag);
	}
}
