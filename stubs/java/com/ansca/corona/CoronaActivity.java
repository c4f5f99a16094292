// Stand-in for the Corona engine's CoronaActivity, the launcher activity. It creates the runtime and becomes the
// current activity, tells the runtime listeners of the load, runs the game's main.lua (the file that the setting
// "lua" names, main.lua by default), then tells them of the start; pause, resume and finish give onSuspended,
// onResumed and onExiting. No renderer: the game's view is a plain black view, with the overlay view over it.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.function.Consumer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity {
	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;
	private boolean suspended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout screen = new FrameLayout(this);
		View gameView = new View(this);
		gameView.setBackgroundColor(Color.BLACK);
		screen.addView(gameView);
		overlayView = new FrameLayout(this);
		screen.addView(overlayView);
		setContentView(screen);
		runtime = new CoronaRuntime();
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		CoronaEnvironment.coronaActivity = this;
		tellListeners(listener -> listener.onLoaded(runtime));
		runtime.run(System.getProperty("lua", "main.lua"));
		tellListeners(listener -> listener.onStarted(runtime));
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		tellListeners(listener -> listener.onSuspended(runtime));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			tellListeners(listener -> listener.onResumed(runtime));
		}
	}

	@Override
	protected void onDestroy() {
		tellListeners(listener -> listener.onExiting(runtime));
		if (CoronaEnvironment.coronaActivity == this) {
			CoronaEnvironment.coronaActivity = null;
		}
		super.onDestroy();
	}

	private void tellListeners(Consumer<CoronaRuntimeListener> event) {
		for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners)) {
			event.accept(listener);
		}
	}

	public ViewGroup getOverlayView() {
		return overlayView;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}
}
