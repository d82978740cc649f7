/*
 * Drives the login screen of GameActivity through its private views, read by reflection. The tests
 * cover a good and a bad login, empty fields, tab and panel switching, back handling, auto-login,
 * the success banner and the sizes and images each orientation picks. Each test opens the screen
 * through open or openLogin from SdkTestBase, so the screen sits on a fresh server with reset
 * session state. The results the game hears are read from heard.
 */
package com.cytedor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytedor.trade.web.TradeSession;
import com.cytedor.trade.web.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginScreenTest extends SdkTestBase {

	/**
	 * Fills both inputs before the click, the order a user would follow, so the click sees the new
	 * text.
	 */
	private static void login(GameActivity activity, String id, String password) {
		SdkTestBase.<EditText>field(activity, "idInput").setText(id);
		SdkTestBase.<EditText>field(activity, "passwordInput").setText(password);
		SdkTestBase.<View>field(activity, "loginButton").performClick();
	}

	/**
	 * Reads the width the activity put in the layout params, not a measured width. Where no fixed
	 * size was set, this would be MATCH_PARENT (-1) or WRAP_CONTENT (-2).
	 */
	private static int width(Object activity, String view) {
		return SdkTestBase.<View>field(activity, view).getLayoutParams().width;
	}

	/**
	 * Robolectric's shadow bitmap keeps the path it was decoded from, and only the part after the
	 * last '/' is kept: a path ending in /res/lg_login.png gives lg_login.png.
	 */
	private static String image(Object activity, String view) {
		BitmapDrawable drawable = (BitmapDrawable) SdkTestBase.<ImageView>field(activity, view).getDrawable();
		String path = shadowOf(drawable.getBitmap()).getCreatedFromPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Test
	public void knownAccountLogsInAndClosesWithTheWelcomeBanner() {
		server.addAccount("alice", "secret", "alice@example.com");
		GameActivity activity = openLogin();
		login(activity, "alice", "secret");
		// The progress panel must already show right after the click, while the server answers;
		// assertLoggedInAs then waits for the screen to close.
		assertEquals(View.VISIBLE, activity.processBarPanel.getVisibility());
		assertLoggedInAs(activity, "alice");
	}

	@Test
	public void refusedOrEmptyLoginSaysWhyAndStaysOpen() {
		server.addAccount("alice", "secret", "alice@example.com");
		GameActivity activity = openLogin();
		login(activity, "alice", "");
		// An empty password must be refused at once, with no waiting and with the progress panel
		// still hidden.
		assertEquals("ID or Password can not be empty!", text(activity, "loginMessage"));
		assertEquals(View.GONE, activity.processBarPanel.getVisibility());

		login(activity, "alice", "wrong");
		// A wrong password is only refused once the server answers wrong_password, so this check
		// has to wait.
		waitFor(() -> text(activity, "loginMessage").equals("Please enter the correct ID and password!"));
		assertFalse(activity.isFinishing());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void tabsSwapPanelsAndSizesAndForgotPanelGoesBack() {
		GameActivity activity = openLogin();
		View forgotLink = findText(activity.getWindow().getDecorView(), "Forget password?");
		View forgotPanel = (View) activity.forgetEmailInput.getParent();
		View registerPanel = (View) activity.regIdInput.getParent();
		int wide = width(activity, "loginTab");
		int narrow = width(activity, "registerTab");
		// The selected tab is the wider one; the two widths read here must swap with each tab
		// click below.
		assertTrue(wide > narrow);

		SdkTestBase.<View>field(activity, "registerTab").performClick();
		assertEquals(View.VISIBLE, registerPanel.getVisibility());
		assertEquals(wide, width(activity, "registerTab"));
		assertEquals(narrow, width(activity, "loginTab"));

		SdkTestBase.<View>field(activity, "loginTab").performClick();
		assertEquals(View.GONE, registerPanel.getVisibility());
		assertEquals(wide, width(activity, "loginTab"));
		assertEquals(narrow, width(activity, "registerTab"));

		forgotLink.performClick();
		assertEquals(View.VISIBLE, forgotPanel.getVisibility());
		// The back control is found by position: the third child of the forgot panel's parent,
		// then that child's second child. Any reorder of those views breaks this lookup.
		View back = ((android.view.ViewGroup) activity.forgetEmailInput.getParent()).getChildAt(2);
		((android.view.ViewGroup) back).getChildAt(1).performClick();
		assertEquals(View.GONE, forgotPanel.getVisibility());
		// The forgot link's grandparent, the login form, must show again after going back.
		assertEquals(View.VISIBLE, ((View) forgotLink.getParent().getParent()).getVisibility());
	}

	@Test
	public void backCancelsExceptWhileTheRegisterResultShows() {
		GameActivity activity = openLogin();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("cancel", heard.get(0).getString("result"));
		assertFalse(heard.get(0).getBoolean("success"));

		TradeSession.getInstance().setUserInfo(new UserInfo("bob", "pw", "bob@example.com"));
		// With a user set and login status 3, the register result is showing. Back must then be
		// ignored, and heard must keep only the cancel from the first screen.
		TradeSession.getInstance().setLoginStatus(3);
		GameActivity registered = open("go2login", null);
		registered.onBackPressed();
		assertFalse(registered.isFinishing());
		assertEquals(1, heard.size());
	}

	@Test
	public void autoLoginFillsTheFieldsAndSendsNothing() {
		start(params());
		Bundle args = new Bundle();
		args.putString("AutoLoginType", "cytedor");
		args.putString("AutoLoginId", "carol");
		args.putString("AutoLoginPw", "pw1");
		// go2loginauto must only fill the inputs from the AutoLogin* arguments: no progress panel
		// and no callback.
		GameActivity activity = open("go2loginauto", args);
		assertEquals("carol", text(activity, "idInput"));
		assertEquals("pw1", text(activity, "passwordInput"));
		assertEquals(View.GONE, activity.processBarPanel.getVisibility());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void loginSuccessScreenShowsTheBannerThenCloses() {
		start(params());
		Bundle args = new Bundle();
		args.putString("userName", "dave");
		GameActivity activity = open("go2loginSucc", args);
		// The banner text is built from the userName argument: dave gives "Welcome back dave".
		assertEquals("Welcome back dave", text(activity, "toptipText"));
		waitFor(activity::isFinishing);
	}

	@Test
	public void layoutFollowsTheOrientation() {
		GameActivity portrait = openLogin();
		// Each expected width is dip2px of a dp value, so the checks hold at whatever density
		// Robolectric uses. Portrait is the default here.
		assertEquals(GameActivity.dip2px(portrait, 260), width(portrait, "loginBox"));
		assertEquals(GameActivity.dip2px(portrait, 200), width(portrait, "loginButton"));
		assertEquals(GameActivity.dip2px(portrait, 90), width(portrait, "guestButton"));
		assertEquals("lg_login.png", image(portrait, "loginButton"));
		assertEquals("guest_btn_v.png", image(portrait, "guestButton"));

		// "+land" adds landscape to the current qualifiers. Only activities built after this call
		// pick it up; portrait keeps its own layout.
		RuntimeEnvironment.setQualifiers("+land");
		GameActivity landscape = open("go2login", null);
		assertEquals(GameActivity.dip2px(landscape, 360), width(landscape, "loginBox"));
		assertEquals(GameActivity.dip2px(landscape, 260), width(landscape, "loginButton"));
		assertEquals(GameActivity.dip2px(landscape, 120), width(landscape, "facebookButton"));
		assertEquals("login_btn_h.png", image(landscape, "loginButton"));
		assertEquals("facebook_btn_h.png", image(landscape, "facebookButton"));
	}
}
