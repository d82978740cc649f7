/*
 * Receives each polled push message as a Bundle of string values.
 */
package com.cytedor.trade;

import android.os.Bundle;

/**
 * Hears each message that the push server holds for the current user, once.
 */
public interface IPushCallback {
	void onPushReceived(Bundle message);
}
