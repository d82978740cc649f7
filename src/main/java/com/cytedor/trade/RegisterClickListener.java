/*
 * On a click, reads the three fields, hides any earlier message and shows the progress panel, then
 * registers on a background thread and posts a result code to the activity's handler.
 */
package com.cytedor.trade;

import android.view.View;

import org.json.JSONObject;

import com.cytedor.trade.web.TradeSession;
import com.cytedor.trade.web.UserInfo;

/**
 * The register button: 3 registered, 4 ID taken, 5 e-mail taken, 6 any other failure.
 */
public class RegisterClickListener implements View.OnClickListener {
	private final GameActivity activity;

	public RegisterClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String id = activity.regIdInput.getText().toString();
		final String password = activity.regPasswordInput.getText().toString();
		final String email = activity.regEmailInput.getText().toString();
		activity.registerMessage.setVisibility(View.GONE);
		activity.processBarPanel.setVisibility(View.VISIBLE);
		TradeSession.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = TradeSession.getInstance().register(id, password, email);
				// A null answer, from an unreachable server, becomes an empty status and so code
				// 6.
				String status = answer == null ? "" : answer.optString("status");
				if (status.equals("ok")) {
					// Keeps the account with the typed password, as the server answer is not used
					// for it; getUserInfo returns this afterwards.
					TradeSession.getInstance().setUserInfo(new UserInfo(id, password, email));
					activity.loginStatus = 3;
				} else if (status.equals("id_taken")) {
					activity.loginStatus = 4;
				} else if (status.equals("email_taken")) {
					activity.loginStatus = 5;
				} else {
					activity.loginStatus = 6;
				}
				activity.handler.post(activity.resultRunnable);
			}
		});
	}
}
