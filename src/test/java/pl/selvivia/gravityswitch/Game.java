package pl.selvivia.gravityswitch;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.luaj.vm2.LuaValue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.sun.net.httpserver.HttpServer;

import campaign.CampaignServer;

/**
 * Launches the app as Android would, from its manifest, with a campaign folder served and a Lua file played as the
 * game's main.lua, and runs its main loop. Used by the start (Play) and the tests.
 */
public class Game {
	public static final String CAMPAIGN = "stubs/campaign";

	public final Application application = RuntimeEnvironment.getApplication();
	public final CoronaActivity activity;
	private final ActivityController<? extends Activity> controller;
	private final HttpServer server;
	private CoronaRuntime runtime;

	public Game(String campaignFolder, String mainLua) throws Exception {
		// The runtime listeners are kept for the process, which Robolectric shares between tests: keep only the
		// last one, which this test's application registered, as a new process would.
		Field field = CoronaEnvironment.class.getDeclaredField("listeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(null);
		listeners.subList(0, listeners.size() - 1).clear();
		server = CampaignServer.start(campaignFolder);
		System.setProperty("lua", mainLua);
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime loaded) {
				runtime = loaded;
			}

			public void onStarted(CoronaRuntime runtime) {
			}

			public void onSuspended(CoronaRuntime runtime) {
			}

			public void onResumed(CoronaRuntime runtime) {
			}

			public void onExiting(CoronaRuntime runtime) {
			}
		});
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		activity = (CoronaActivity) controller.get();
	}

	/** A game with the campaign server's own folder, playing the given Lua code as main.lua. */
	public static Game playing(String mainLua) throws Exception {
		return playing(CAMPAIGN, mainLua);
	}

	public static Game playing(String campaignFolder, String mainLua) throws Exception {
		File file = File.createTempFile("main", ".lua");
		Files.writeString(file.toPath(), mainLua);
		return new Game(campaignFolder, file.getPath());
	}

	/** Runs a chunk of Lua in the game's Lua state, as the game would, and returns its first result. */
	public LuaValue lua(String chunk) {
		return runtime.getLuaState().getGlobals().load(chunk).call();
	}

	/** Lets the main loop and the background threads run for ms milliseconds. */
	public void run(long ms) throws InterruptedException {
		for (long elapsed = 0; elapsed < ms; elapsed += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Runs the main loop until done holds, for 10 s at most. */
	public boolean runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			run(10);
		}
		return done.getAsBoolean();
	}

	/** Runs until the app's promotion load has ended, well or not, and the tasks that the end sends have run. */
	public void awaitPromotion() throws InterruptedException {
		runUntil(() -> !ShadowLog.getLogsForTag("Game").isEmpty());
		run(100);
	}

	public Intent nextStartedActivity() {
		return shadowOf(application).getNextStartedActivity();
	}

	/** Closes the app, so its runtime exits. */
	public void close() {
		controller.pause().stop().destroy();
	}

	/** Closes the app if it is open, and stops the campaign server. */
	public void exit() {
		if (!activity.isDestroyed()) {
			close();
		}
		server.stop(0);
	}
}
