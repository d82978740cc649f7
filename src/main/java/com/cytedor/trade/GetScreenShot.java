/*
 * Blocks its thread while polling, so it runs off the UI thread.
 */
package com.cytedor.trade;

import java.io.File;

/**
 * Waits, at most TIMEOUT ms, for the game to write its screenshot file, then 14.
 */
public class GetScreenShot implements Runnable {
	static final long TIMEOUT = 5000;
	private final GameActivity activity;

	public GetScreenShot(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		File file = new File(activity.screenShotFile);
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			// Checks every 100 ms, about 50 times within the 5000 ms limit; 14 is posted even if
			// the file never appears.
			while (!file.isFile() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and keeps the flag set.
			Thread.currentThread().interrupt();
		}
		activity.loginStatus = 14;
		activity.handler.post(activity.resultRunnable);
	}
}
