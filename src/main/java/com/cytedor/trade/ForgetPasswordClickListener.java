/*
 * Reads the typed e-mail on the click, shows the progress panel, and on a background thread maps
 * the server's status to a result code that it posts to the activity's handler.
 */
package com.cytedor.trade;

import android.view.View;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;

/**
 * The forgot panel's OK button: asks the server to mail the password: 7 sent, 8 e-mail not
 * registered, 9 failed.
 */
public class ForgetPasswordClickListener implements View.OnClickListener {
	private final GameActivity activity;

	public ForgetPasswordClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Read here, before the thread starts, so the task works on the text as it was at the
		// click.
		final String email = activity.forgetEmailInput.getText().toString();
		activity.processBarPanel.setVisibility(View.VISIBLE);
		TradeSession.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = TradeSession.getInstance().forgotPassword(email);
				// An unreachable server gives a null answer, which becomes an empty status and so
				// code 9.
				String status = answer == null ? "" : answer.optString("status");
				if (status.equals("ok")) {
					activity.loginStatus = 7;
				} else if (status.equals("email_unknown")) {
					activity.loginStatus = 8;
				} else {
					activity.loginStatus = 9;
				}
				activity.handler.post(activity.resultRunnable);
			}
		});
	}
}
