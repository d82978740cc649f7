package com.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.base.util.Logger;

/**
 * Stand-in for the analytics service: no such service is reachable here, so an event is only
 * written to the SDK's log.
 */
public final class Tracker {
	public static void trackEvent(Context context, Activity activity, String event,
			boolean once, boolean immediately) {
		Logger.info("Track event: " + event);
	}
}
