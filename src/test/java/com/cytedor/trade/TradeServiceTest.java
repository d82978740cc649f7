/*
 * Tests TradeService.start and execute and GameActivity's first decisions. Start must place the
 * shipped images once and ignore a second start. execute must open GameActivity in a new task,
 * carrying the command and its arguments as JSON. An activity opened without extras, or with a
 * TYPE but no JSON, must close at once.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytedor.trade.web.TradeEngine;
import com.cytedor.trade.web.TradeSession;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TradeServiceTest extends SdkTestBase {

	@Test
	public void startExtractsTheImagesOnceAndASecondStartOnlyLogs() {
		assertFalse(TradeService.isStarted());
		start(params());
		assertTrue(TradeService.isStarted());
		// The object TradeService returns must be the TradeEngine singleton, not a copy.
		assertSame(TradeEngine.getInstance(), TradeService.getInstance());
		String[] images = new File(TradeSession.getInstance().getResourcePath())
				.list((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
		// After start the resource dir must hold 41 .png or .jpg files. With meta.js that makes
		// 42, the count WebPageUpdaterTest expects from the shipped pages.
		assertEquals(41, images.length);

		Object engine = TradeService.getInstance();
		TradeService.start(app, "other", "other", params());
		// A second start with other credentials must keep the first engine.
		assertSame(engine, TradeService.getInstance());
	}

	@Test
	public void executeStartsTheScreenWithTypeAndJson() throws Exception {
		start(params());
		Bundle args = new Bundle();
		args.putString("userName", "erin");
		TradeService.execute("go2loginSucc", heard::add, args);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("go2loginSucc", intent.getStringExtra("TYPE"));
		assertEquals("erin", new JSONObject(intent.getStringExtra("JSON")).getString("userName"));

		TradeService.execute("go2login", heard::add, null);
		// Null arguments still send a JSON extra, the empty object "{}".
		assertEquals("{}", shadowOf(app).getNextStartedActivity().getStringExtra("JSON"));
	}

	@Test
	public void noExtrasStartTheMainActivityAndClose() {
		Bundle params = params();
		params.putString(TradeService.PARAM_MAIN_ACTIVITY, Activity.class.getName());
		start(params);
		// Built from no intent at all, so there is no TYPE extra: the activity must start
		// PARAM_MAIN_ACTIVITY and finish.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
		assertEquals(Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTypeWithoutJsonClosesAtOnce() {
		start(params());
		// A TYPE with no JSON extra: the screen must finish during create.
		Intent intent = new Intent(app, GameActivity.class).putExtra("TYPE", "go2login");
		assertTrue(Robolectric.buildActivity(GameActivity.class, intent).create().get().isFinishing());
	}
}
