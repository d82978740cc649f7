/*
 * Tests TradeService's balance and push calls. Every call must fail before start. getBalance(true)
 * must ask the server, while getBalance(false) gives the stored value until a refresh catches up.
 * The balance must follow whoever logged in last, the change listener must fire only on a new
 * value, and a queued push message must arrive once.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class BalanceAndPushTest extends SdkTestBase {
	private final List<Bundle> changes = new CopyOnWriteArrayList<>();

	@Test
	public void everyCallBeforeStartThrows() {
		for (Runnable call : new Runnable[] {
				() -> TradeService.getBalance(true),
				() -> TradeService.setOnBalanceChangedListener(changes::add),
				() -> TradeService.execute("go2login", changes::add, null),
				() -> TradeService.setOnPushReceivedListener(changes::add)}) {
			// setUpSdk cleared the service, so all four calls must fail with this exact message.
			assertEquals("TradeService has not been started!",
					assertThrows(RuntimeException.class, call::run).getMessage());
		}
	}

	@Test
	public void balanceIsTheCurrentUsersOnTheServer() {
		server.setBalance("player", 5);
		start(params());
		assertEquals(5, TradeService.getBalance(true));
		server.setBalance("player", 3);
		// false must still give the stored 5 although the server now holds 3; the waitFor below
		// expects the SDK to refresh it by itself.
		assertEquals(5, TradeService.getBalance(false));
		waitFor(() -> TradeService.getBalance(false) == 3);

		GameActivity activity = open("go2login", null);
		SdkTestBase.<View>field(activity, "guestButton").performClick();
		waitFor(activity::isFinishing);
		// Guest accounts are numbered from 1 on each new server, so this first guest login is
		// guest1, and the balance must now be read for that user.
		server.setBalance("guest1", 9);
		assertEquals(9, TradeService.getBalance(true));
	}

	@Test
	public void onlyAChangedBalanceIsHeard() {
		start(params());
		TradeService.setOnBalanceChangedListener(changes::add);
		assertEquals(0, TradeService.getBalance(true));
		assertTrue(changes.isEmpty());
		server.setBalance("player", 40);
		// Both fetches return 40, but only the first moves the value from 0, so exactly one change
		// is expected.
		TradeService.getBalance(true);
		TradeService.getBalance(true);
		assertEquals(1, changes.size());
		assertEquals(40, changes.get(0).getInt("balance"));
	}

	@Test
	public void aQueuedMessageIsPushedOnce() throws Exception {
		Bundle params = params();
		params.putInt(TradeService.PARAM_NEW_MSG_TIME, 50);
		start(params);
		server.pushMessage("player", new JSONObject().put("title", "Gift"));
		TradeService.setOnPushReceivedListener(changes::add);
		waitFor(() -> changes.size() == 1);
		assertEquals("Gift", changes.get(0).getString("title"));
		// More polls run in this time, but the server's queue was emptied by the first poll, so
		// the count must stay at 1.
		Thread.sleep(300);
		assertEquals(1, changes.size());
	}
}
