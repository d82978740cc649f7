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
		JSONObject answer = TradeSession.getInstance().guestLogin();
		if (TradeSession.isOk(answer)) {
			activity.userName = answer.optString("id");
			TradeSession.getInstance().loggedIn(answer);
			activity.loginStatus = 1;
		} else {
			activity.loginStatus = 15;
		}
		activity.handler.post(activity.resultRunnable);
	}
}
