// Stand-in for the Heyzap ad SDK's BannerAdView: a plain grey bar; load reports onAdLoaded later, on the main
// thread, and destroy takes the bar off the screen.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
	private final HeyzapAds.BannerOptions bannerOptions = new HeyzapAds.BannerOptions();
	private HeyzapAds.BannerListener bannerListener;

	public BannerAdView(Activity activity) {
		super(activity);
		setBackgroundColor(0xFF607D8B);
		setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	public HeyzapAds.BannerOptions getBannerOptions() {
		return bannerOptions;
	}

	public void setBannerListener(HeyzapAds.BannerListener listener) {
		bannerListener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> bannerListener.onAdLoaded(this));
	}

	public void destroy() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
