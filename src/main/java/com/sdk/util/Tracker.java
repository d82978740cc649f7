package com.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: no such service is reachable here, so an event is only
 * written to the device log, whatever the SDK's own log setting.
 */
public final class Tracker {
	public static void trackEvent(Context context, Activity activity, String event,
			boolean once, boolean immediately) {
		Log.i("Tracker", "event " + event);
	}
}
