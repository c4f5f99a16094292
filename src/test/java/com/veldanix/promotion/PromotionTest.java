/*
 * Drives the whole app through Game: it launches from its manifest with a campaign folder served
 * and a given main.lua, and the tests check the selvivia Lua library, Promotion's app pick and the
 * PromotionActivity intent. Campaign and image requests go to promo.example through the campaign
 * server used as HTTP proxy, or to a local ServerSocket a test answers by hand. Every test sets
 * game, since exit closes it after each one. Display counts persist in preferences across the
 * loads within a test, which the pick and count tests rely on.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pl.selvivia.gravityswitch.Game;
import pl.selvivia.gravityswitch.R;

/** The app's promotion, from its start through Lua's selvivia library to the promotion screen's intent. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * Its path matches the file that campaignWithImage writes, so the campaign server answers it
	 * from the folder.
	 */
	private static final String CAMPAIGN_URL = "http://promo.example/iphone/pushnotification/interstitiel_android.php?app=gravityswitch";

	private Game game;

	@After
	public void exit() throws Exception {
		game.exit();
	}

	@Test
	public void runtimeLoadRegistersSelviviaAndHoldsTheLoadedPromotion() throws Exception {
		// This test serves the picked app's image itself, so it can look while the campaign is in and the image still is not.
		try (ServerSocket imageHost = new ServerSocket(0)) {
			// main.lua stores the availability seen at start, before any load has finished.
			playUntilTheCampaignIsIn(imageHost, "atStart = selvivia.isVeldanixAdAvailable()");
			// Holding the image connection unanswered keeps the load in the state where the
			// campaign is in but the image is not.
			try (Socket image = imageHost.accept()) {
				assertFalse(game.lua("return selvivia.isVeldanixAdAvailable()").toboolean());
				BufferedReader request = new BufferedReader(new InputStreamReader(image.getInputStream()));
				// Reads the request's header lines up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// An HTTP/1.0 answer with no Content-Length, so the body ends when the socket
				// closes at the end of this try.
				image.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
				image.getOutputStream().write(Files.readAllBytes(new File(Game.CAMPAIGN, "img/one.png").toPath()));
			}
		}
		// Waits for the first log under the Game tag, then 100 ms more for the tasks it sends.
		game.awaitPromotion();
		assertFalse(game.lua("return atStart").toboolean());
		assertTrue(game.lua("return selvivia.isVeldanixAdAvailable()").toboolean());
	}

	@Test
	public void showKetchapAdOpensThePromotionScreenOnceAndCountsTheDisplay() throws Exception {
		game = Game.playing("");
		game.awaitPromotion();
		game.lua("selvivia.showKetchapAd()");
		Intent intent = game.nextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.one", intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
		// The path holds the downloaded image, which decodes at its width of 600.
		assertEquals(600, Utils.getBitmap(intent.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).getWidth());
		assertEquals(R.anim.fade_in, shadowOf(game.activity).getPendingTransitionEnterAnimationResourceId());
		assertFalse(game.lua("return selvivia.isVeldanixAdAvailable()").toboolean());
		game.lua("selvivia.showKetchapAd()");
		// The second call starts nothing, since the first one used the promotion up.
		assertNull(game.nextStartedActivity());
		// A fresh load reads the count back from preferences, so this proves the display was
		// stored, not only counted in memory.
		assertEquals(1, load().campaign.getApps().get(0).getDisplayCount());
	}

	@Test
	public void pickPassesOverAppsAtTheirLimitOrInstalled() throws Exception {
		game = Game.playing("");
		Promotion promotion = load();
		assertEquals("com.example.one", promotion.app.getPackageName());
		// Raises the count exactly to the limit, which is enough to pass the app over.
		for (int i = 0; i < promotion.app.getDisplayLimit(); i++) {
			promotion.campaign.increaseDisplayCount(game.activity, promotion.app);
		}
		assertEquals("com.example.two", load().app.getPackageName());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.two";
		shadowOf(game.activity.getPackageManager()).installPackage(installed);
		promotion = load();
		// With the first app at its limit and the second installed, nothing is picked, yet the
		// campaign itself still loaded.
		assertFalse(promotion.hasPromotion());
		assertNotNull(promotion.campaign);
	}

	@Test
	public void missingCampaignDropsThePromotionAndTellsLua() throws Exception {
		// An empty folder makes the server answer 404 for the campaign.
		assertFailedLoadTellsLua(Files.createTempDirectory("campaign").toString());
	}

	@Test
	public void missingImageDropsThePromotionAndTellsLua() throws Exception {
		// The campaign loads, but the folder has no file for the image path, so the image answer
		// is 404.
		assertFailedLoadTellsLua(campaignWithImage("http://promo.example/gone.png"));
	}

	@Test
	public void imageFailingAfterTheGameClosedIsDropped() throws Exception {
		try (ServerSocket imageHost = new ServerSocket(0)) {
			playUntilTheCampaignIsIn(imageHost, "");
			// Closes the app while the image connection is still waiting to be accepted.
			game.close();
			// Closing without an answer makes the image download fail after the game has closed.
			imageHost.accept().close();
		}
		game.awaitPromotion();
		// The failure still ends the load under the Game tag, as its first log.
		assertEquals("onPromotionFailedToLoad", ShadowLog.getLogsForTag("Game").get(0).msg);
	}

	/** Plays mainLua with a campaign whose image imageHost serves, and runs until the campaign is in. */
	private void playUntilTheCampaignIsIn(ServerSocket imageHost, String mainLua) throws Exception {
		game = Game.playing(campaignWithImage("http://localhost:" + imageHost.getLocalPort() + "/one.png"), mainLua);
		// runUntil gives up after about 10 s and returns false, which fails the test.
		assertTrue(game.runUntil(() -> !ShadowLog.getLogsForTag("Promotion").isEmpty()));
	}

	/** A campaign folder whose one app, not installed, has the given image. */
	private static String campaignWithImage(String imageUrl) throws Exception {
		File folder = Files.createTempDirectory("campaign").toFile();
		// The same path that CAMPAIGN_URL requests.
		File campaign = new File(folder, "iphone/pushnotification/interstitiel_android.php");
		campaign.getParentFile().mkdirs();
		// One app with limit 1 whose package is not installed, so the pick takes it if its image
		// loads.
		Files.writeString(campaign.toPath(), "{\"apps\": [{\"package\": \"com.example.gone\", \"image\": \"" + imageUrl + "\", \"limit\": 1}]}");
		return folder.getPath();
	}

	private void assertFailedLoadTellsLua(String campaignFolder) throws Exception {
		// The Lua listener counts veldanixAdFailedEvent dispatches; the test expects exactly one.
		game = Game.playing(campaignFolder, "failures = 0\nRuntime:addEventListener('veldanixAdFailedEvent', function() failures = failures + 1 end)");
		game.awaitPromotion();
		assertEquals(1, game.lua("return failures").toint());
		assertFalse(game.lua("return selvivia.isVeldanixAdAvailable()").toboolean());
		game.lua("selvivia.showKetchapAd()");
		assertNull(game.nextStartedActivity());
	}

	@Test
	public void facebookLikeOpensThePageOrElseTheWebPage() throws Exception {
		game = Game.playing("");
		game.lua("selvivia.veldanixFacebookLike()");
		Intent page = game.nextStartedActivity();
		assertEquals(Uri.parse("fb://page/000000000000000"), page.getData());
		// Masks out other flags so only NEW_TASK is checked.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Without an app for the page link, starting it throws and the web link opens.
		Uri web = Uri.parse("http://www.facebook.com/examplestudio");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With checkActivities on, Robolectric throws for an intent no activity resolves, so the
		// page intent fails and only the registered web intent can start.
		shadowOf(game.application).checkActivities(true);
		game.lua("selvivia.veldanixFacebookLike()");
		assertEquals(web, game.nextStartedActivity().getData());
	}

	/** Loads the campaign into a new Promotion, as the app does, and waits for the end of the load. */
	private Promotion load() throws Exception {
		// An array so the anonymous listener and the lambda can both reach the flag.
		final boolean[] ended = { false };
		Promotion promotion = new Promotion(game.activity);
		promotion.setListener(new Promotion.Listener() {
			public void onPromotionLoaded(Promotion promotion) {
				ended[0] = true;
			}

			public void onPromotionFailedToLoad(Promotion promotion, int error) {
				ended[0] = true;
			}
		});
		promotion.loadCampaign(CAMPAIGN_URL);
		// Either callback ends the wait; the assert fails if neither came within the runUntil
		// bound.
		assertTrue(game.runUntil(() -> ended[0]));
		return promotion;
	}
}
