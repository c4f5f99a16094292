// Stand-in for the Heyzap ad SDK's Logger (an ad service, not rebuilt): writes to Android's log.
package com.heyzap.internal;

import android.util.Log;

public class Logger {
	public static void log(String message) {
		Log.d("Heyzap", message);
	}
}
