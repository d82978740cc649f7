/*
 * Holds the SDK's running state and turns API actions into blocking HTTP calls. start must run
 * first: it stores the parameters, builds the client and resource updater, publishes the instance
 * and starts the page update; before that getInstance returns null. call and send block their
 * thread, so balance refreshes and push polls run in the background and call their listeners
 * there.
 */
package com.cytedor.trade.web;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.base.http.HttpRequest;
import com.base.net.HttpClient;
import com.base.util.Logger;
import com.cytedor.trade.GameActivity;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.IPushCallback;
import com.cytedor.trade.TradeService;

/**
 * The running SDK behind TradeService: the start parameters, the current user, the SDK's
 * resources, the balance and the push poll.
 */
public final class TradeEngine {
	/**
	 * One minute, used when the start bundle gives no poll interval.
	 */
	private static final int DEFAULT_NEW_MSG_TIME = 60000;
	private static volatile TradeEngine instance;

	Application app;
	/**
	 * Volatile because sendLoginResult replaces it from a background thread while polls and
	 * refreshes read it.
	 */
	volatile String user;
	String passport;
	private Bundle params;
	HttpClient httpClient;
	private WebPageUpdater updater;
	private WebPageUpdater.PageInfo sdkPages;
	private volatile boolean running;
	private volatile int balance;
	private volatile ICallback balanceListener;
	private volatile IPushCallback pushListener;
	private Timer pushTimer;

	public static TradeEngine getInstance() {
		return instance;
	}

	public void start(Application app, String user, String passport, Bundle bundle) {
		this.app = app;
		this.user = user;
		this.passport = passport;
		// A null bundle becomes an empty one, so later getString calls return null instead of
		// failing.
		this.params = bundle == null ? new Bundle() : bundle;
		httpClient = new HttpClient();
		updater = new WebPageUpdater(app, httpClient);
		// The shipped zip sits beside WebPageUpdater in the jar; the server's copy under SdkUrlBase.
		sdkPages = updater.createRecord(params.getString(TradeService.PARAM_SDK_URL_BASE),
				"sdk", "sdk.zip", "sdk.zip", "meta.js", "sdk_cache");
		instance = this;
		running = true;
		updater.updatePages(sdkPages);
	}

	public boolean isRunning() {
		return running;
	}

	public String getMainActivityClassName() {
		return params.getString(TradeService.PARAM_MAIN_ACTIVITY);
	}

	File getResourceDir() {
		return updater.resolveDir(sdkPages);
	}

	/** Opens the screen named by cmd; cb hears its results. */
	public void execute(String cmd, ICallback cb, Bundle args) {
		TradeSession.getInstance().setCallback(cb);
		JSONObject json = new JSONObject();
		if (args != null) {
			try {
				for (String key : args.keySet()) {
					// A JSONException ends the copy, keeping the keys copied so far.
					json.put(key, args.get(key));
				}
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
		Intent intent = new Intent(app, GameActivity.class);
		// The intent starts from the Application context, not an Activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("TYPE", cmd);
		intent.putExtra("JSON", json.toString());
		app.startActivity(intent);
	}

	/** The user's balance: asked now when wait is true, else the last known, refreshed behind. */
	public int getBalance(boolean wait) {
		if (wait) {
			refreshBalance();
		} else {
			TradeSession.getInstance().execute(this::refreshBalance);
		}
		// With wait false this is the value before the refresh, so the first such call returns 0.
		return balance;
	}

	/**
	 * Synchronized so two refreshes cannot both notify the same change; an answer that is not ok
	 * keeps the old balance, and a missing field reads as 0.
	 */
	private synchronized void refreshBalance() {
		JSONObject answer = call("balance", "user", user);
		if (!TradeSession.isOk(answer)) return;
		int value = answer.optInt("balance");
		if (value != balance) {
			balance = value;
			ICallback cb = balanceListener;
			if (cb != null) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "balance");
				bundle.putInt("balance", value);
				cb.onResult(bundle);
			}
		}
	}

	public void setOnBalanceChangedListener(ICallback cb) {
		balanceListener = cb;
	}

	/** Polls the push server every NewMsgTime milliseconds while a listener is set. */
	public synchronized void setOnPushReceivedListener(IPushCallback cb) {
		pushListener = cb;
		// Only the first call starts the timer; later calls just swap the listener, and a null
		// listener leaves the timer running but makes each poll return at once.
		if (pushTimer == null) {
			long interval = params.getInt(TradeService.PARAM_NEW_MSG_TIME, DEFAULT_NEW_MSG_TIME);
			pushTimer = new Timer("push", true);
			// The first poll comes one interval after the call, then every interval, on a daemon
			// thread.
			pushTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					pollMessages();
				}
			}, interval, interval);
		}
	}

	private void pollMessages() {
		IPushCallback cb = pushListener;
		if (!running || cb == null) return;
		JSONObject answer = call("messages", "user", user);
		JSONArray messages = answer == null ? null : answer.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			Bundle bundle = new Bundle();
			JSONObject message = messages.optJSONObject(i);
			for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
				String key = keys.next();
				bundle.putString(key, message.optString(key));
			}
			cb.onPushReceived(bundle);
		}
	}

	/** ApiUrlBase + action, with the pairs of params that have a value as its query. */
	String apiUrl(String action, String... pairs) {
		StringBuilder url = new StringBuilder(params.getString(TradeService.PARAM_API_URL_BASE, ""));
		url.append(action);
		char separator = '?';
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// Pairs come as name then value; a null value drops the pair, an odd count throws
				// ArrayIndexOutOfBoundsException, and names are not encoded.
				if (pairs[i + 1] == null) continue;
				url.append(separator).append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/** Asks the SDK's server; its JSON answer, or null when it could not be reached. */
	JSONObject call(String action, String... pairs) {
		// Blocks up to the connect and read timeouts; with no ApiUrlBase the URL has no protocol,
		// new URL fails, and the result is null.
		return send(httpClient.get(apiUrl(action, pairs)));
	}

	/** Sends the request and waits; its JSON answer, or null when the server gave none. */
	static JSONObject send(HttpRequest request) {
		request.execute(true);
		// Any code but 200 gives null, even an error body holding JSON, and so does the -1 of a
		// failed request.
		return request.getStatusCode() == 200 ? request.getJson() : null;
	}
}
