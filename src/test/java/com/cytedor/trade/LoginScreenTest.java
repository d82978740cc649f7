package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class LoginScreenTest extends SdkTestBase {

	@Test
	public void knownAccountLogsInAndClosesWithTheWelcomeBanner() {
		server.addAccount("alice", "secret", "alice@example.com");
		start(params());
		GameActivity activity = open("go2login", null);
		SdkTestBase.<EditText>field(activity, "idInput").setText("alice");
		SdkTestBase.<EditText>field(activity, "passwordInput").setText("secret");
		SdkTestBase.<View>field(activity, "loginButton").performClick();
		assertEquals(View.VISIBLE, activity.processBarPanel.getVisibility());
		waitFor(activity::isFinishing);
		assertEquals("Welcome back alice", text(activity, "toptipText"));
		assertEquals("alice", heard.get(0).getString("id"));
		assertTrue(heard.get(0).getBoolean("success"));
	}
}
