/*
 * Waits for meta.js before asking for the balance, idles the main looper 25 times with a 20 ms
 * sleep so posted work can finish, then draws the decor view over a solid background.
 */
package com.cytedor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cytedor.trade.GameActivity;
import com.cytedor.trade.TradeService;
import com.cytedor.trade.web.TradeSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example, not a test: a game that starts the SDK against the stand-in server, opens
 * the screen named by -Dcmd (default go2login) with the JSON arguments of -Dargs, prints what its
 * callback hears and the balance, and writes a PNG of the screen to target/example-CMD.png.
 * Robolectric plays Android.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		String cmd = System.getProperty("cmd", "go2login");
		JSONObject json = new JSONObject(System.getProperty("args", "{}"));
		StubServer server = new StubServer().start();
		server.addAccount("demo", "demo", "demo@example.com");
		Application app = RuntimeEnvironment.getApplication();

		Bundle params = new Bundle();
		params.putString(TradeService.PARAM_API_URL_BASE, server.apiUrl());
		params.putString(TradeService.PARAM_SDK_URL_BASE, server.sdkUrl());
		TradeService.start(app, "demo", "demo-passport", params);
		File meta = new File(TradeSession.getInstance().getResourcePath(), "meta.js");
		while (!meta.isFile()) Thread.sleep(20);
		System.out.println("balance: " + TradeService.getBalance(true));

		// The game's (or its ad network's) files: the ad image, and a screenshot to share.
		write(solid(Color.rgb(255, 193, 7), 240, 160), new File(app.getExternalCacheDir(), "go2AD.jpg"));
		if (cmd.equals("go2FBScreenShotShare") && !json.has("ScreenShotFile")) {
			File shot = new File(app.getCacheDir(), "screenshot.png");
			write(solid(Color.rgb(0, 150, 136), 320, 180), shot);
			json.put("ScreenShotFile", shot.getAbsolutePath());
		}
		Bundle args = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			args.putString(key, json.getString(key));
		}
		TradeService.execute(cmd, result -> System.out.println("callback heard: " + result), args);

		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent);
		// Robolectric reads no manifest here: apply the theme src/main/AndroidManifest.xml gives.
		controller.get().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		GameActivity activity = controller.setup().get();
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.rgb(40, 40, 60)); // the game behind the SDK's screen
		root.draw(new Canvas(screen));
		File png = new File("target/example-" + cmd + ".png");
		write(screen, png);
		System.out.println("screen written to " + png.getAbsolutePath());
		server.stop();
	}

	private static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static void write(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 90, out);
		}
	}
}
