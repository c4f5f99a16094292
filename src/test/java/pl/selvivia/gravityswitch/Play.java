package pl.selvivia.gravityswitch;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, under Robolectric: launches the app from its manifest, playing the Lua file that -Dlua names (default
 * main.lua, the README's example) as the game's main.lua, with the campaign folder that -Dcampaign names (default
 * stubs/campaign) served. It runs the main loop for -Dseconds (default 5), prints what Lua prints, each intent that
 * the app starts and what the game's overlay holds, opens the app's own activities as Android would, then closes
 * the app. Run: mvn -q test -Dtest=Play [-Dlua=my.lua] [-Dcampaign=folder] [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		Game game = new Game(System.getProperty("campaign", Game.CAMPAIGN), System.getProperty("lua", "main.lua"));
		List<ActivityController<? extends Activity>> opened = new ArrayList<>();
		String overlay = "";
		for (long elapsed = 0; elapsed < 1000L * Integer.getInteger("seconds", 5); elapsed += 100) {
			game.run(100);
			List<Intent> started = new ArrayList<>();
			for (Intent intent; (intent = game.nextStartedActivity()) != null; ) {
				started.add(0, intent); // Robolectric gives the latest first
			}
			for (Intent intent : started) {
				System.out.println("[app] started " + intent.toUri(0));
				ResolveInfo own = game.application.getPackageManager().resolveActivity(intent, 0);
				if (own != null) {
					opened.add(Robolectric.buildActivity(Class.forName(own.activityInfo.name).asSubclass(Activity.class), intent).setup());
					System.out.println("[app] opened " + own.activityInfo.name);
				}
			}
			if (!overlay.equals(overlay = describe(game.activity.getOverlayView()))) {
				System.out.println("[app] overlay holds:" + overlay);
			}
		}
		for (ActivityController<? extends Activity> activity : opened) {
			activity.pause().stop().destroy();
		}
		game.exit();
		System.out.println("[app] closed");
	}

	private static String describe(ViewGroup overlay) {
		String views = overlay.getChildCount() == 0 ? " nothing" : "";
		for (int i = 0; i < overlay.getChildCount(); i++) {
			View view = overlay.getChildAt(i);
			boolean bottom = ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity == Gravity.BOTTOM;
			views += " " + view.getClass().getSimpleName() + (bottom ? " at the bottom" : "");
		}
		return views;
	}
}
