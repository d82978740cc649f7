/*
 * Runs on the request's background thread: clears the session's sharing flag and stamps the share
 * time whether or not the share worked, tells the game, then posts the result code to the
 * activity's handler.
 */
package com.cytedor.trade;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * Hears the Facebook share: 10 shared, 11 failed.
 */
public class FacebookShareListener implements TradeSession.ResultListener {
	private final GameActivity activity;

	public FacebookShareListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, JSONObject data) {
		TradeSession session = TradeSession.getInstance();
		session.setSharing(false);
		session.setLastShareTime(System.currentTimeMillis());
		session.sendShareResult(success);
		activity.loginStatus = success ? 10 : 11;
		activity.handler.post(activity.resultRunnable);
	}
}
