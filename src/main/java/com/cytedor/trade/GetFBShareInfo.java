/*
 * Copies the message and image path into the activity only on success, since data can be null
 * otherwise; optString gives an empty path when the image download failed. Code 12 is posted
 * either way.
 */
package com.cytedor.trade;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * Hears the share info: the message and the local copy of its image, then 12.
 */
public class GetFBShareInfo implements TradeSession.ResultListener {
	private final GameActivity activity;

	public GetFBShareInfo(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, JSONObject data) {
		if (success) {
			activity.shareMessage = data.optString("message");
			activity.shareImagePath = data.optString("imagePath");
		}
		activity.loginStatus = 12;
		activity.handler.post(activity.resultRunnable);
	}
}
