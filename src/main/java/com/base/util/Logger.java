/*
 * A static switch plus four level methods that forward to android.util.Log only while enabled is
 * true; setEnabled applies to every later call.
 */
package com.base.util;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag. Off once disabled.
 */
public final class Logger {
	private static final String TAG = "TradeSDK";
	private static boolean enabled = true;

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void debug(String msg) {
		if (enabled) Log.d(TAG, msg);
	}

	public static void info(String msg) {
		if (enabled) Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		if (enabled) Log.w(TAG, msg);
	}

	public static void error(Throwable e) {
		// String.valueOf turns a null message into the text "null".
		if (enabled) Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
