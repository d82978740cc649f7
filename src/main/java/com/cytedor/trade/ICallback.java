/*
 * Receives every result the SDK reports to the game, on the thread that produced it.
 */
package com.cytedor.trade;

import android.os.Bundle;

/**
 * Hears the SDK's results. The bundle's "action" tells which: "login" (with "success", and "id"
 * or "result" = "cancel"), "share" (with "success"), "adClosed", "event" (with "event"), or
 * "balance" (with "balance").
 */
public interface ICallback {
	void onResult(Bundle result);
}
