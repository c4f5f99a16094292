// Stand-in for the Heyzap ad SDK's HeyzapAds (an ad service, not rebuilt): no network; start does nothing, and the
// test screen is this stand-in's plain TestActivity.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Intent;

public class HeyzapAds {
	public static String framework;

	public static void start(String publisherId, Activity activity, int flags) {
	}

	public static void startTestActivity(Activity activity) {
		activity.startActivity(new Intent(activity, TestActivity.class));
	}

	public interface OnStatusListener {
		void onShow(String tag);

		void onClick(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onAvailable(String tag);

		void onFailedToFetch(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}

	public interface OnIncentiveResultListener {
		void onComplete(String tag);

		void onIncomplete(String tag);
	}

	public interface BannerListener {
		void onAdClicked(BannerAdView banner);

		void onAdLoaded(BannerAdView banner);

		void onAdError(BannerAdView banner, BannerError error);
	}

	public interface BannerError {
		String getErrorMessage();

		Object getErrorCode();
	}

	public enum CreativeSize {
		SMART_BANNER
	}

	/** The stand-in's banner has one size: the sizes are taken and not used. */
	public static class BannerOptions {
		public void setAdmobBannerSize(CreativeSize size) {
		}

		public void setGenericBannerSize(CreativeSize size) {
		}
	}
}
