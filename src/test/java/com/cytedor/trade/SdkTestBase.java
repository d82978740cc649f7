/*
 * Base for the SDK tests. Before each test it starts an empty server on a free local port and
 * resets TradeService's and TradeSession's static state, which would otherwise carry over between
 * tests. params, start and open then reproduce what a game does: start the service, call execute,
 * and let Robolectric build and run the activity the call asked for. waitFor pumps the main looper
 * while it polls, so results posted to it can arrive; field and text read private views by
 * reflection.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytedor.stub.StubServer;
import com.cytedor.trade.web.TradeSession;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the SDK against a fresh stand-in server for each test, as a game would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected StubServer server;
	protected Application app;
	/** What the game's callback heard. */
	protected final List<Bundle> heard = new CopyOnWriteArrayList<>();
	/** The screen that open started. */
	protected ActivityController<GameActivity> controller;

	@Before
	public void setUpSdk() throws Exception {
		// A new server per test, so accounts, balances, queued messages and shares never leak from
		// one test into the next.
		server = new StubServer().start();
		app = RuntimeEnvironment.getApplication();
		// TradeService and TradeSession keep their state in static fields, which outlive a test.
		Field service = TradeService.class.getDeclaredField("service");
		service.setAccessible(true);
		// With service set to null, isStarted is false again, and start builds a new engine
		// against this test's server.
		service.set(null, null);
		Field shareMessage = TradeSession.class.getDeclaredField("shareMessage");
		shareMessage.setAccessible(true);
		shareMessage.set(TradeSession.getInstance(), "");
		TradeSession.getInstance().setLoginStatus(0);
		// Login status, share message and last share time are reset so that a login or share from
		// an earlier test can't change this one. The ten-second share limit, for one, would
		// otherwise count from an earlier share.
		TradeSession.getInstance().setLastShareTime(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Bundle params() {
		Bundle params = new Bundle();
		params.putString(TradeService.PARAM_API_URL_BASE, server.apiUrl());
		params.putString(TradeService.PARAM_SDK_URL_BASE, server.sdkUrl());
		return params;
	}

	protected void start(Bundle params) {
		TradeService.start(app, "player", "passport", params);
		// start can return before its files are in place; meta.js showing up in the resource path
		// is taken as the sign that extraction has finished.
		File meta = new File(TradeSession.getInstance().getResourcePath(), "meta.js");
		waitFor(meta::isFile);
	}

	protected GameActivity open(String cmd, Bundle args) {
		TradeService.execute(cmd, heard::add, args);
		// execute only asks for an activity to start. Robolectric records the intent, and setup()
		// below builds the activity and takes it through create, start and resume.
		Intent intent = shadowOf(app).getNextStartedActivity();
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		return controller.get();
	}

	protected GameActivity openLogin() {
		start(params());
		return open("go2login", null);
	}

	/** The screen closed after its welcome banner and the game heard the login. */
	protected void assertLoggedInAs(GameActivity activity, String id) {
		waitFor(activity::isFinishing);
		assertEquals("Welcome back " + id, text(activity, "toptipText"));
		// The latest callback must name the user and report success.
		assertEquals(id, heard.get(heard.size() - 1).getString("id"));
		assertTrue(heard.get(heard.size() - 1).getBoolean("success"));
	}

	protected static void waitFor(BooleanSupplier condition) {
		// Fails the test after 10 s rather than hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs every task queued on the paused main looper, so results that background
			// threads post to it are delivered. The 20 ms sleep gives those threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField searches only the runtime class, not its superclasses, so the field
			// must be declared on the owner's own class.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Object owner, String name) {
		return String.valueOf(SdkTestBase.<TextView>field(owner, name).getText());
	}

	/** The TextView under root that shows text, or null. */
	protected static TextView findText(View root, String text) {
		// Depth-first, in child order: the first exact match wins, and null means no view under
		// root shows that text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
