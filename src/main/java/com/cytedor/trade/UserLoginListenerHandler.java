/*
 * Runs on the login request's thread; success means status "ok", and data then holds the password
 * TradeSession.login added, which loggedIn keeps in UserInfo before code 1 is posted.
 */
package com.cytedor.trade;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * Hears the answer to an ID and password login: 1 logged in, 2 refused or unreachable.
 */
public class UserLoginListenerHandler implements TradeSession.ResultListener {
	private final GameActivity activity;

	public UserLoginListenerHandler(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, JSONObject data) {
		if (success) {
			TradeSession.getInstance().loggedIn(data);
		}
		activity.loginStatus = success ? 1 : 2;
		activity.handler.post(activity.resultRunnable);
	}
}
