/*
 * Singleton that the SDK's screens and listeners call for server work and shared state. Every
 * request goes through TradeEngine, so TradeEngine.start must have run. guestLogin, facebookLogin,
 * register and forgotPassword block, so callers run them in the background, while request,
 * requestShareInfo and shareScreenShot start their own thread and answer through a ResultListener
 * on it. Results for the game go out through the ICallback that TradeEngine.execute stored, on
 * whatever thread produced them.
 */
package com.cytedor.trade.web;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.http.HttpRequest;
import com.base.util.FileUtils;
import com.base.util.Logger;
import com.cytedor.trade.ICallback;

/**
 * What the SDK's screens ask for: the account, share and ad requests to the server, and the
 * state they share (the user that registered or logged in, the last result code, the share time).
 */
public final class TradeSession {

	/** Hears the server's answer to a request that runs in the background. */
	public interface ResultListener {
		/**
		 * success is true only for status "ok"; data can be null when the server was unreachable
		 * or answered with a code other than 200.
		 */
		void onResult(boolean success, JSONObject data);
	}

	/**
	 * Created when the class loads, so getInstance never returns null, unlike
	 * TradeEngine.getInstance.
	 */
	private static final TradeSession instance = new TradeSession();

	private volatile ICallback callback;
	private volatile UserInfo userInfo;
	private volatile int loginStatus;
	private volatile boolean activityActive;
	private volatile boolean sharing;
	private volatile long lastShareTime;
	private volatile String shareMessage = "";

	public static TradeSession getInstance() {
		return instance;
	}

	/** True when the server answered with status "ok". */
	public static boolean isOk(JSONObject answer) {
		return answer != null && "ok".equals(answer.optString("status"));
	}

	private static TradeEngine engine() {
		return TradeEngine.getInstance();
	}

	void setCallback(ICallback cb) {
		callback = cb;
	}

	private void notifyGame(Bundle bundle) {
		ICallback cb = callback;
		// Read once so a swap between the check and the call cannot pass null; with no callback
		// set, the result is dropped.
		if (cb != null) cb.onResult(bundle);
	}

	/** The folder that holds the SDK's images. */
	public String getResourcePath() {
		return engine().getResourceDir().getAbsolutePath();
	}

	/** Runs the task in the background. */
	public void execute(Runnable task) {
		new Thread(task).start();
	}

	private void request(final ResultListener listener, final String action, final String... pairs) {
		execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = engine().call(action, pairs);
				listener.onResult(isOk(answer), answer);
			}
		});
	}

	// account

	public void login(String id, final String password, final ResultListener listener) {
		request(new ResultListener() {
			@Override
			public void onResult(boolean success, JSONObject data) {
				if (success) {
					try {
						// Adds the typed password to the answer so loggedIn can store it in
						// UserInfo; the wrapped listener is called either way.
						data.put("password", password);
					} catch (JSONException e) {
						Logger.error(e);
					}
				}
				listener.onResult(success, data);
			}
		}, "login", "id", id, "password", password);
	}

	public JSONObject guestLogin() {
		return engine().call("guestLogin");
	}

	/** Facebook sign-in: the server links the app's passport to an account. */
	public JSONObject facebookLogin() {
		// A null passport drops the parameter from the query.
		return engine().call("facebookLogin", "passport", engine().passport);
	}

	public JSONObject register(String id, String password, String email) {
		return engine().call("register", "id", id, "password", password, "email", email);
	}

	public JSONObject forgotPassword(String email) {
		return engine().call("forgotPassword", "email", email);
	}

	/** Keeps the account that logged in as the user and tells the game. */
	public void loggedIn(JSONObject data) {
		String id = data.optString("id");
		userInfo = new UserInfo(id, data.optString("password"), data.optString("email"));
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		sendLoginResult(true, bundle);
	}

	public void sendLoginResult(boolean success, Bundle bundle) {
		if (success) {
			// The new id replaces TradeEngine.user before the game hears of it, so later balance,
			// poll and share requests go out for this user.
			engine().user = bundle.getString("id");
		}
		// Put after the caller's entries, so these two keys always win.
		bundle.putString("action", "login");
		bundle.putBoolean("success", success);
		notifyGame(bundle);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int status) {
		loginStatus = status;
	}

	public void onActionResume() {
		activityActive = true;
	}

	public void setLoginActivityActive(boolean active) {
		activityActive = active;
	}

	// events and ads

	public void sendEvent(int event) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "event");
		bundle.putInt("event", event);
		notifyGame(bundle);
	}

	public void onAdClosed() {
		Bundle bundle = new Bundle();
		bundle.putString("action", "adClosed");
		notifyGame(bundle);
	}

	/** Tells the ad server that the ad was tapped. */
	public void reportAdClick(String adId) {
		// Runs on its own thread; the answer is never read.
		engine().httpClient.get(engine().apiUrl("adClick", "id", adId)).execute(false);
	}

	// share

	public String getShareMessage() {
		return shareMessage;
	}

	public String getDefaultShareMessage(Context context) {
		return "I am playing " + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "!";
	}

	/** Fetches the share message and downloads its image; data's "imagePath" names the file. */
	public void requestShareInfo(final ResultListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = engine().call("shareInfo");
				boolean success = isOk(answer);
				if (success) {
					try {
						// Stored before the download, so share sends the new message even if the
						// image fails.
						shareMessage = answer.optString("message");
						// The same file each time, so a new image overwrites the last one.
						File image = FileUtils.getFile(engine().app, "share", "share_image");
						HttpRequest download = engine().httpClient.download(answer.getString("image"), image);
						download.execute(true);
						if (download.getStatusCode() == 200) {
							// Added only on a 200 download; success still reflects only the
							// shareInfo answer.
							answer.put("imagePath", image.getAbsolutePath());
						}
					} catch (JSONException e) {
						// A missing image field throws here; the message is kept and the listener
						// still hears success.
						Logger.error(e);
					}
				}
				listener.onResult(success, answer);
			}
		});
	}

	public long getLastShareTime() {
		return lastShareTime;
	}

	public void setLastShareTime(long time) {
		lastShareTime = time;
	}

	public void setSharing(boolean value) {
		sharing = value;
	}

	public void share(int type, ResultListener listener) {
		// The message is the last one requestShareInfo stored; a null user drops the user
		// parameter.
		request(listener, "share", "type", String.valueOf(type), "user", engine().user,
				"message", shareMessage);
	}

	/** Uploads the screenshot file with the message. */
	public void shareScreenShot(final String file, final String message, final ResultListener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				// A POST of the file's bytes with user and message in the query; any code but 200
				// counts as failure.
				JSONObject answer = TradeEngine.send(engine().httpClient.upload(engine().apiUrl(
						"shareScreenShot", "user", engine().user, "message", message), new File(file)));
				listener.onResult(isOk(answer), answer);
			}
		});
	}

	public void sendShareResult(boolean success) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "share");
		bundle.putBoolean("success", success);
		notifyGame(bundle);
	}
}
