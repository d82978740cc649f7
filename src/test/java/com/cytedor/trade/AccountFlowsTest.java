/*
 * Robolectric tests of the login screen's account flows, run against the test server held in the
 * inherited server field. Each flow taps a real button, waits for the session's result code, then
 * checks the texts, colours and sizes the activity shows. Stopping the server turns the next
 * request into the unreachable case.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytedor.trade.web.TradeSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AccountFlowsTest extends SdkTestBase {

	/** Taps view and waits for the result code it brings. */
	private static void tapAndWait(GameActivity activity, View view) {
		// Reset to 0 first, since the wait below stops on any other value and would otherwise end
		// at once on the previous code.
		TradeSession.getInstance().setLoginStatus(0);
		view.performClick();
		// The panel is shown on the click itself, before the background request, so it is visible
		// here.
		assertEquals(View.VISIBLE, activity.processBarPanel.getVisibility());
		waitFor(() -> TradeSession.getInstance().getLoginStatus() != 0 || activity.isFinishing());
	}

	private static void register(GameActivity activity, String id, String email) {
		activity.regIdInput.setText(id);
		activity.regPasswordInput.setText("pw");
		activity.regEmailInput.setText(email);
		// The register button is found by position, as the fifth child of the ID field's parent,
		// so a layout change breaks this helper.
		tapAndWait(activity, ((ViewGroup) activity.regIdInput.getParent()).getChildAt(4));
	}

	private static void forgot(GameActivity activity, String email) {
		activity.forgetEmailInput.setText(email);
		View buttons = ((ViewGroup) activity.forgetEmailInput.getParent()).getChildAt(2);
		// The third child of the e-mail field's parent holds the buttons; its first child is
		// tapped.
		tapAndWait(activity, ((ViewGroup) buttons).getChildAt(0));
	}

	@Test
	public void guestLoginUsesANewGuestAccountOrSaysItFailed() {
		GameActivity activity = openLogin();
		tapAndWait(activity, field(activity, "guestButton"));
		assertLoggedInAs(activity, "guest1");

		GameActivity again = open("go2login", null);
		// With the server stopped, the guest request gets no answer, and code 15 picks the failure
		// message.
		server.stop();
		tapAndWait(again, field(again, "guestButton"));
		assertEquals("Guest login failed!!!", text(again, "loginMessage"));
	}

	@Test
	public void facebookLoginUsesTheLinkedAccountOrSaysItFailed() {
		GameActivity activity = openLogin();
		tapAndWait(activity, field(activity, "facebookButton"));
		assertLoggedInAs(activity, "fb1");

		GameActivity again = open("go2login", null);
		server.stop();
		tapAndWait(again, field(again, "facebookButton"));
		assertEquals("Facebook login failed!", text(again, "loginMessage"));
	}

	@Test
	public void registeringShowsTheResultAndGoPlayLogsIn() {
		GameActivity activity = openLogin();
		String email = "frank@example.com";
		register(activity, "frank", email);
		View result = field(activity, "regSuccessPanel");
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("ID :frank", text(activity, "regIdText"));
		assertEquals("Email :" + email, text(activity, "regEmailText"));
		assertEquals(14f, SdkTestBase.<TextView>field(activity, "regEmailText").getTextSize(), 0.01f);

		result.setVisibility(View.GONE);
		// Pausing and resuming must show the success panel again after the test hid it.
		controller.pause().resume();
		assertEquals(View.VISIBLE, result.getVisibility());

		tapAndWait(activity, field(activity, "regretButton"));
		assertLoggedInAs(activity, "frank");
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Go2PlayRegister"));
	}

	@Test
	public void registerRefusalsSayWhy() {
		server.addAccount("gina", "pw", "gina@example.com");
		GameActivity activity = openLogin();
		register(activity, "gina", "other@example.com");
		assertEquals("ID already exist!", text(activity, "registerMessage"));
		register(activity, "gina2", "gina@example.com");
		assertEquals("E-mail has been registered!", text(activity, "registerMessage"));
		// An empty e-mail gets neither taken status, so it falls to code 6 and the generic
		// message.
		register(activity, "gina3", "");
		assertEquals("Register Failed!", text(activity, "registerMessage"));
		assertFalse(activity.isFinishing());

		// 90 letters plus the 12-character domain make 102 characters, long enough that the e-mail
		// line shrinks from 14 to 12.
		String longEmail = "a".repeat(90) + "@example.com";
		register(activity, "gina4", longEmail);
		assertEquals(12f, SdkTestBase.<TextView>field(activity, "regEmailText").getTextSize(), 0.01f);
	}

	@Test
	public void forgotPasswordIsSentOrSaysWhyNot() {
		server.addAccount("hank", "pw", "hank@example.com");
		GameActivity activity = openLogin();
		forgot(activity, "hank@example.com");
		assertEquals("The password has been sent to your Email address.", activity.forgetMessage.getText().toString());
		assertEquals(Color.BLACK, activity.forgetMessage.getCurrentTextColor());
		// The server's mailed list shows the request reached it with the typed address.
		assertEquals("hank@example.com", server.mailed.get(0));

		forgot(activity, "nobody@example.com");
		assertEquals("Email has not registered!", activity.forgetMessage.getText().toString());
		assertEquals(Color.RED, activity.forgetMessage.getCurrentTextColor());

		// With the server stopped the answer is null, which gives code 9 and the retry message.
		server.stop();
		forgot(activity, "hank@example.com");
		assertEquals("Request Send Failed, Please retry!", activity.forgetMessage.getText().toString());
	}
}
