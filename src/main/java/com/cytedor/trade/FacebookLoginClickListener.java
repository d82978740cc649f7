/*
 * On a click, shows the progress panel, then on a background thread asks the server's
 * facebookLogin and hands the answer to GuestLoginTask.showLogin with 13 as the failure code.
 */
package com.cytedor.trade;

import android.view.View;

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
				GuestLoginTask.showLogin(activity, TradeSession.getInstance().facebookLogin(), 13);
			}
		});
	}
}
