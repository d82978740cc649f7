/*
 * Forwards the click to activity.shareToFacebook on the UI thread, with no checks of its own.
 */
package com.cytedor.trade;

import android.view.View;

/**
 * The share dialog's share button.
 */
public class ShareClickListener implements View.OnClickListener {
	private final GameActivity activity;

	public ShareClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareToFacebook();
	}
}
