/*
 * Tests the plugin.heyzap Lua module from a game's main.lua. The before hook loads the module and
 * defines a Lua listener that appends each event's fields as one space-joined string, plus a
 * Runtime listener that records only banner-loaded names. events lets the main loop run, then
 * drains and clears that Lua table, so each call sees only events since the last one. The tests
 * call the module's functions through game.lua and compare the drained strings or the overlay
 * view's children.
 */
package plugin.heyzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.TestActivity;
import com.heyzap.sdk.ads.VideoAd;

import pl.selvivia.gravityswitch.Game;

/** The plugin, from a game's Lua: require "plugin.heyzap", its calls, and the events that reach Lua. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private Game game;

	@Before
	public void play() throws Exception {
		// Fields are name, provider, response, isError, tag and adType, in that order, which the
		// expected strings below follow.
		game = Game.playing("heyzap = require 'plugin.heyzap'\n"
				+ "events = {}\n"
				+ "function listener(e)\n"
				+ "  events[#events + 1] = table.concat({ e.name, e.provider, e.response, tostring(e.isError), e.tag, e.adType }, ' ')\n"
				+ "end\n"
				+ "Runtime:addEventListener('heyzapBannerLoaded', function(e) events[#events + 1] = e.name end)\n");
	}

	@After
	public void exit() throws Exception {
		game.exit();
	}

	private String events() throws InterruptedException {
		game.run(100);
		// Clears the table after joining, so the next call starts empty.
		return game.lua("local all = table.concat(events, '; '); events = {}; return all").tojstring();
	}

	@Test
	public void requireGivesTheLibrary() {
		// Each name's type must be the Lua string "function".
		for (String name : new String[] { "init", "show", "showBanner", "hideBanner", "fetch", "isAvailable", "showConsole" }) {
			assertEquals(name, "function", game.lua("return type(heyzap." + name + ")").tojstring());
		}
	}

	@Test
	public void initWithWrongArgumentsGivesNoResultAndKeepsNoListener() throws Exception {
		// select('#', ...) counts returned values, so 0 means nothing was returned, not even nil
		// or false.
		assertEquals(0, game.lua("return select('#', heyzap.init('key'))").toint());
		assertEquals(0, game.lua("return select('#', heyzap.init('key', 'listener'))").toint());
		// With no listener kept by the bad inits, this fetch reaches no Lua listener.
		game.lua("heyzap.fetch('video', 'wrong')");
		assertEquals("", events());
		// A function listener makes init return true.
		assertTrue(game.lua("return heyzap.init('key', listener)").toboolean());
	}

	@Test
	public void fetchReportsToTheListener() throws Exception {
		game.lua("heyzap.init('key', listener)");
		assertTrue(game.lua("return heyzap.fetch('video', 'menu')").toboolean());
		assertTrue(game.lua("return heyzap.fetch('interstitial')").toboolean());
		assertEquals(0, game.lua("return select('#', heyzap.fetch('nope'))").toint());
		// An omitted tag becomes "default"; an unknown type returns no values and adds no event.
		assertEquals("adsRequest heyzap ON_AD_FETCH false menu video; adsRequest heyzap ON_AD_FETCH false default interstitial", events());
	}

	@Test
	public void isAvailableAnswersForTheTypeAndTag() throws Exception {
		game.lua("heyzap.init('key', listener)");
		// Before any fetch the answer is false.
		assertEquals("false", game.lua("return tostring(heyzap.isAvailable('interstitial', 'level'))").tojstring());
		game.lua("heyzap.fetch('interstitial', 'level'); heyzap.fetch('video')");
		// Lets the fetches complete; the drained events are not checked here.
		events();
		assertTrue(game.lua("return heyzap.isAvailable('interstitial', 'level')").toboolean());
		assertTrue(game.lua("return heyzap.isAvailable('video')").toboolean());
	}

	@Test
	public void showDisplaysFetchedAds() throws Exception {
		game.lua("heyzap.init('key', listener); heyzap.fetch('video', 'menu'); heyzap.fetch('incentivized')");
		events();
		// Both ads were fetched above, so each show returns true.
		assertTrue(game.lua("return heyzap.show('video', 'menu')").toboolean());
		assertTrue(game.lua("return heyzap.show('incentivized')").toboolean());
		// Each show is followed by hide, and the incentivized ad also reports completion between
		// its show and hide.
		assertEquals("adsRequest heyzap ON_AD_SHOW false menu video; adsRequest heyzap ON_AD_HIDE false menu video; "
				+ "adsRequest heyzap ON_AD_SHOW false default incentivized; adsRequest heyzap ON_INCENTIVIZED_AD_COMPLETE false default incentivized; "
				+ "adsRequest heyzap ON_AD_HIDE false default incentivized", events());
	}

	@Test
	public void showOfAnUnknownTypeIsFalseAndOfAnUnfetchedAdFails() throws Exception {
		game.lua("heyzap.init('key', listener)");
		// For an unknown type show returns false, unlike fetch, which returns nothing.
		assertEquals(false, game.lua("return heyzap.show('nope')").toboolean());
		assertTrue(game.lua("return heyzap.show('interstitial', 'unfetched')").toboolean());
		// The call itself returns true, and the failure comes as an event with isError true.
		assertEquals("adsRequest heyzap ON_AD_FAILED_SHOW true unfetched interstitial", events());
	}

	@Test
	public void statusEventsCarryAnEmptyTagForANullTag() throws Exception {
		game.lua("heyzap.init('key', listener)");
		// Calls the status listener of a new LuaLoader directly; the event still reaches the
		// listener that init registered, and a null tag becomes an empty field, hence the two
		// spaces.
		new LuaLoader().videoAdStatusListener.onShow(null);
		assertEquals("adsRequest heyzap ON_AD_SHOW false  video", events());
	}

	@Test
	public void showBannerPutsOneBannerAtTheBottomAndHideBannerRemovesIt() throws Exception {
		ViewGroup overlay = game.activity.getOverlayView();
		game.lua("heyzap.showBanner()");
		// The banner is attached as the overlay's first child and its load is reported on the
		// Runtime.
		assertEquals("heyzapBannerLoaded", events());
		BannerAdView banner = (BannerAdView) overlay.getChildAt(0);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		game.lua("heyzap.showBanner()");
		// A second showBanner while one is shown adds no view and sends no event.
		assertEquals("", events());
		assertEquals(1, overlay.getChildCount());
		assertSame(banner, overlay.getChildAt(0));
		game.lua("heyzap.hideBanner()");
		// hideBanner removes the banner from the overlay.
		assertEquals(0, overlay.getChildCount());

		// From the engine's own Lua thread, calls made before the UI thread attaches the banner leave only the newest one.
		Thread lua = new Thread(() -> game.lua("heyzap.showBanner(); heyzap.showBanner(); heyzap.hideBanner(); heyzap.showBanner()"));
		lua.start();
		lua.join();
		// One load event and one child remain after the main loop runs.
		assertEquals("heyzapBannerLoaded", events());
		assertEquals(1, overlay.getChildCount());
	}

	@Test
	public void showConsoleOpensTheTestScreen() {
		game.lua("heyzap.showConsole()");
		// The started intent names the test activity class.
		assertEquals(TestActivity.class.getName(), game.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noEventReachesTheListenerAfterTheRuntimeExits() throws Exception {
		game.lua("heyzap.init('key', listener)");
		game.close();
		// A fetch made after the runtime exited must send nothing to the listener.
		VideoAd.fetch("after exit");
		assertEquals("", events());
	}
}
