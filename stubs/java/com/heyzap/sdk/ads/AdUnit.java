// Part of the stand-in for the Heyzap ad SDK: one ad type's fetched tags and listeners. A fetch makes the tag
// available; a display uses it up and reports show, complete (to an incentive listener) and hide, or failed-to-show
// when it is not available. Reports come later, on the main thread.
package com.heyzap.sdk.ads;

import java.util.HashSet;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

class AdUnit {
	static final String DEFAULT_TAG = "default";

	HeyzapAds.OnStatusListener statusListener;
	HeyzapAds.OnIncentiveResultListener incentiveResultListener;
	private final Set<String> available = new HashSet<String>();

	void fetch(final String tag) {
		available.add(tag);
		later(() -> statusListener.onAvailable(tag));
	}

	boolean isAvailable(String tag) {
		return available.contains(tag);
	}

	void display(final String tag) {
		if (!available.remove(tag)) {
			later(() -> statusListener.onFailedToShow(tag));
			return;
		}
		later(() -> statusListener.onShow(tag));
		if (incentiveResultListener != null) {
			later(() -> incentiveResultListener.onComplete(tag));
		}
		later(() -> statusListener.onHide(tag));
	}

	private void later(final Runnable report) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (statusListener != null) {
				report.run();
			}
		});
	}
}
