/*
 * Calls activity.uploadScreenShot on whichever thread runs this task and does nothing else.
 */
package com.cytedor.trade;

/**
 * Uploads the screenshot off the UI thread.
 */
public class ScreenShotUploadTask implements Runnable {
	private final GameActivity activity;

	public ScreenShotUploadTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uploadScreenShot();
	}
}
