// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs the tasks sent to it later, on the main (Lua)
// thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(() -> task.executeUsing(runtime));
	}
}
