/*
 * Runs on a background thread, asking guestLogin and passing the answer to showLogin, which the
 * facebookLogin path shares with its own failure code.
 */
package com.cytedor.trade;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * Asks the server for a guest account and logs in with it: 1 logged in, 15 failed.
 */
public class GuestLoginTask implements Runnable {
	private final GameActivity activity;

	public GuestLoginTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		showLogin(activity, TradeSession.getInstance().guestLogin(), 15);
	}

	/** Logs in with the account the server answered with (1), or shows the failure code. */
	static void showLogin(GameActivity activity, JSONObject answer, int failure) {
		// isOk rejects a null answer, so answer is non-null below; loggedIn keeps the account and
		// tells the game before the code is posted.
		if (TradeSession.isOk(answer)) {
			activity.userName = answer.optString("id");
			TradeSession.getInstance().loggedIn(answer);
			activity.loginStatus = 1;
		} else {
			activity.loginStatus = failure;
		}
		activity.handler.post(activity.resultRunnable);
	}
}
