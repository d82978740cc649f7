/*
 * Tells the game the share result and posts 10 or 11; unlike FacebookShareListener it leaves the
 * session's sharing flag and share time unchanged.
 */
package com.cytedor.trade;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * Hears the screenshot upload: 10 shared, 11 refused or failed.
 */
public class ScreenShotShareListener implements TradeSession.ResultListener {
	private final GameActivity activity;

	public ScreenShotShareListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, JSONObject data) {
		TradeSession.getInstance().sendShareResult(success);
		activity.loginStatus = success ? 10 : 11;
		activity.handler.post(activity.resultRunnable);
	}
}
