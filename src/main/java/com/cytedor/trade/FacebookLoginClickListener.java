package com.cytedor.trade;

import android.view.View;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * The Facebook button: signs in through Facebook and logs in with the linked account: 1 logged
 * in, 13 failed.
 */
public class FacebookLoginClickListener implements View.OnClickListener {
	private final GameActivity activity;

	public FacebookLoginClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.processBarPanel.setVisibility(View.VISIBLE);
		TradeSession.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = TradeSession.getInstance().facebookLogin();
				if (TradeSession.isOk(answer)) {
					activity.userName = answer.optString("id");
					TradeSession.getInstance().loggedIn(answer);
					activity.loginStatus = 1;
				} else {
					activity.loginStatus = 13;
				}
				activity.handler.post(activity.resultRunnable);
			}
		});
	}
}
