/*
 * Tests GameActivity's ad, Facebook share and screenshot screens against the local server. Ads
 * must close by button or after five seconds and report adClosed once. An app ad tap must open the
 * market and report the click. Sharing is allowed once per ten seconds and must fail when the
 * server is down. Screenshot sharing must work by hand and by itself, and the customer service
 * button sends event 21. Timed behaviour is driven with idleFor, which moves the main looper's
 * clock without real waiting.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytedor.trade.web.TradeSession;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;

public class ShareAndAdTest extends SdkTestBase {

	private File image(String name) {
		return new File(TradeSession.getInstance().getResourcePath(), name);
	}

	private GameActivity openAd() throws Exception {
		start(params());
		// The ad screen shows go2AD.jpg from the external cache dir. Files.copy without
		// REPLACE_EXISTING throws if that file already exists, so openAd can run only once per
		// test.
		Files.copy(image("reg_ret_bg_h.jpg").toPath(), new File(app.getExternalCacheDir(), "go2AD.jpg").toPath());
		Bundle args = new Bundle();
		args.putString("ADAction", "app://com.game.demo");
		args.putString("ADID", "7");
		GameActivity activity = open("go2Ad", args);
		// The view with id 501 holds the ad image and must have a drawable before the test goes
		// on.
		assertNotNull(((ImageView) activity.findViewById(501)).getDrawable());
		return activity;
	}

	private static void idleFor(int seconds) {
		// Moves the main looper's clock forward and runs the delayed tasks that fall due, such as
		// the ad's own close timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void adClosesByButtonOrAfterFiveSeconds() throws Exception {
		GameActivity activity = openAd();
		View close = ((ViewGroup) activity.findViewById(501).getParent()).getChildAt(1);
		close.performClick();
		assertTrue(activity.isFinishing());
		assertEquals("adClosed", heard.get(0).getString("action"));
		// The five-second timer would have fired by now; heard must still hold one entry, so
		// closing by the button must stop a second adClosed.
		idleFor(5);
		assertEquals(1, heard.size());

		GameActivity untouched = open("go2Ad", new Bundle());
		idleFor(4);
		// Pausing and resuming at 4 s must neither restart nor cancel the timer. One more second,
		// 5 s in all, closes the ad.
		controller.pause().resume();
		assertFalse(untouched.isFinishing());
		idleFor(1);
		assertTrue(untouched.isFinishing());
		assertEquals("adClosed", heard.get(1).getString("action"));
		idleFor(5);
		assertEquals(2, heard.size());
	}

	@Test
	public void tappingAnAppAdOpensTheMarketAndReportsTheClick() throws Exception {
		GameActivity activity = openAd();
		activity.findViewById(501).performClick();
		assertTrue(activity.isFinishing());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.game.demo", market.getDataString());
		waitFor(() -> server.adClicks.contains("7"));
		idleFor(5);
		// Only one callback may arrive, even after the time when the close timer would have fired.
		assertEquals(1, heard.size());
	}

	private GameActivity openShare() {
		GameActivity activity = open("go2FBShare", null);
		// The share panel shows only once the share info has arrived from the server, so the test
		// waits for it.
		waitFor(() -> SdkTestBase.<View>field(activity, "sharePanel").getVisibility() == View.VISIBLE);
		return activity;
	}

	/**
	 * The share button is found by position, as the second child of the parent of view 403.
	 */
	private static void tapShare(GameActivity activity) {
		((ViewGroup) activity.findViewById(403).getParent()).getChildAt(1).performClick();
	}

	@Test
	public void facebookShareShowsTheInfoAndSharesOncePerTenSeconds() {
		start(params());
		GameActivity activity = openShare();
		assertEquals("Come and play with me!", text(activity, "shareTitleText"));
		assertTrue(new File(activity.shareImagePath).isFile());
		assertNotNull(SdkTestBase.<ImageView>field(activity, "shareImage").getDrawable());

		tapShare(activity);
		assertTrue(activity.isFinishing());
		// The share result reaches the game asynchronously, after the screen has closed.
		waitFor(() -> heard.size() == 1);
		assertTrue(heard.get(0).getBoolean("success"));
		assertEquals("Come and play with me!", server.shares.get(0));

		GameActivity again = openShare();
		tapShare(again);
		// setUpSdk reset the last share time, so the first share passed. This second tap falls
		// within ten seconds of it, so the screen must stay open and the server must count no new
		// share.
		assertFalse(again.isFinishing());
		assertEquals(1, server.shares.size());
	}

	@Test
	public void facebookShareFailsWhenTheServerIsUnreachable() {
		start(params());
		// The server stops only after start has placed the files, so the screen can open while
		// every server call fails.
		server.stop();
		GameActivity activity = openShare();
		tapShare(activity);
		waitFor(() -> heard.size() == 1);
		assertFalse(heard.get(0).getBoolean("success"));
		assertEquals("share", heard.get(0).getString("action"));
	}

	private GameActivity openScreenShot(File shot, String auto) {
		Bundle args = new Bundle();
		args.putString("ScreenShotFile", shot.getAbsolutePath());
		args.putString("ScreenShotShareAuto", auto);
		return open("go2FBScreenShotShare", args);
	}

	private static View screenShotButton(GameActivity activity, int index) {
		// Picks the screenshot screen's buttons by their order under the preview's parent: index 1
		// is customer service and index 2 is share.
		View preview = field(activity, "screenShotPreview");
		return ((ViewGroup) preview.getParent()).getChildAt(index);
	}

	@Test
	public void screenShotIsPreviewedAndUploadedWithTheDefaultMessage() {
		start(params());
		GameActivity activity = openScreenShot(image("share_bg.9.png"), "false");
		waitFor(() -> SdkTestBase.<ImageView>field(activity, "screenShotPreview").getDrawable() != null);
		// With ScreenShotShareAuto "false", nothing uploads until the share button is tapped, so
		// no progress panel shows yet.
		assertEquals(View.GONE, activity.processBarPanel.getVisibility());
		screenShotButton(activity, 2).performClick();
		waitFor(activity::isFinishing);
		assertEquals("Share success", text(activity, "toptipText"));
		assertTrue(heard.get(0).getBoolean("success"));
		// The game gave no message, so the upload must carry the session's default share message.
		assertEquals(TradeSession.getInstance().getDefaultShareMessage(app), server.shares.get(0));
	}

	@Test
	public void screenShotSharesByItselfAndAnEmptyFileFails() throws Exception {
		start(params());
		File empty = new File(app.getCacheDir(), "empty.png");
		assertTrue(empty.createNewFile());
		// With "true" the upload starts by itself. The server answers status empty for a
		// zero-length body and records no share, so the screen must report failure.
		GameActivity activity = openScreenShot(empty, "true");
		waitFor(activity::isFinishing);
		assertEquals("Share fails", text(activity, "toptipText"));
		assertFalse(heard.get(0).getBoolean("success"));
		assertTrue(server.shares.isEmpty());
	}

	@Test
	public void customerServiceSendsEvent21AndCloses() {
		start(params());
		GameActivity activity = openScreenShot(image("share_bg.9.png"), "false");
		screenShotButton(activity, 1).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(21, heard.get(0).getInt("event"));
		// The customer service callback carries event 21 and no result key.
		assertNull(heard.get(0).getString("result"));
	}
}
