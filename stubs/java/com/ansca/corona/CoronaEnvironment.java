// Stand-in for the Corona engine's CoronaEnvironment: the runtime listeners, kept for every runtime, and the
// current CoronaActivity.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
	static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
	static CoronaActivity coronaActivity;

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	/** The activity whose runtime runs, or null. */
	public static CoronaActivity getCoronaActivity() {
		return coronaActivity;
	}
}
