/*
 * Robolectric tests of the account screens, each run against a freshly restarted test server. A
 * screen is built with open and driven by typing and clicks, and StandIn.idle runs the looper
 * until its requests are answered. Each outcome is checked on the screen or its toasts, in the
 * app's cached token and user, and on the server through direct calls such as user, so a change
 * must reach the server and not only the cache. Screens that return results are chained by handing
 * one activity's result to the other by hand.
 */
package com.mibezo.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

/** The account jobs: log in, register, passwords, profile, account screen, customer profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Global.isPasswordORCode = false; // a password login leaves the next login screen in password mode
	}

	/**
	 * Builds the activity with the given intent and runs it through Robolectric's setup, so it is
	 * created, started and resumed before the test touches it.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Takes the next activity the screen started, fails unless it is of the given class, and
	 * returns its intent so its extras can be checked or it can be opened.
	 */
	static Intent started(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The password login as a user does it: switch to password mode, type, tap ok. */
	static LoginActivity logIn(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class, null);
		// With Global.isPasswordORCode reset in setUp, one tap switches the screen to password
		// mode.
		click(login, R.id.tv_passwordorcode);
		type(login, R.id.account, mobile);
		type(login, R.id.code_password, password);
		click(login, R.id.ok);
		StandIn.idle();
		return login;
	}

	/** Picks a picture from the gallery through PhotoDialog and CropActivity, as both avatar screens do. */
	static void pickPicture(Activity a, int opener) throws IOException {
		// The opener shows PhotoDialog, whose select button must start a GET_CONTENT gallery
		// request.
		click(a, opener);
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File photo = File.createTempFile("photo", ".png");
		// The gallery's answer is a temporary copy of the sample png, returned as a file Uri in
		// the result data.
		Files.copy(new File("stubs/server/placeholder.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Receiving the picture makes the screen start the crop step for a result; CropActivity
		// runs on that intent, and its result code and data are handed back to the screen.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CropActivity cropper = open(CropActivity.class, crop.intent);
		shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	static JsonObject user(String mid) throws IOException {
		// Reads the customer from the server with the cached token, so the asserts see what was
		// saved there rather than the local cache.
		return StandIn.call("GET", "/customers/" + mid, GlobalCacheUtils.getGlobalToken().token, null);
	}

	@Test
	public void passwordLoginShowsTheServersErrorThenCachesTokenAndUserAndCloses() {
		LoginActivity login = logIn("13800000001", "wrong1");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Only the password is retyped; the number typed earlier stays in place.
		type(login, R.id.code_password, "123456");
		click(login, R.id.ok);
		StandIn.idle();
		// A successful login caches the token with the customer's mid and the user record, then
		// closes the screen.
		assertEquals("1001", GlobalCacheUtils.getGlobalToken().mid);
		assertEquals("小明", LocalCache.getGlobalUser().nickname);
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsLoginFillsTheSentCodeAndLogsIn() {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.account, "13800000002");
		click(login, R.id.send);
		StandIn.idle();
		// Sending the code fills the code field with a six-character code, so ok can be tapped
		// without typing one.
		assertEquals(6, text(login, R.id.code).length());
		click(login, R.id.ok);
		StandIn.idle();
		assertEquals("1002", GlobalCacheUtils.getGlobalToken().mid);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerCreatesTheAccountLogsInAndOpensTheProfileStep() throws Exception {
		LoginActivity login = open(LoginActivity.class, null); // the screen the register step closes
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("forget", false));
		type(register, R.id.account, "13900000009");
		click(register, R.id.send);
		StandIn.idle();
		type(register, R.id.pwd, "secret9");
		click(register, R.id.ok);
		StandIn.idle();
		// Registration must open the first profile step and close both the login and the register
		// screens.
		started(register, AddInfo1Activity.class);
		assertTrue(login.isFinishing() && register.isFinishing());
		// A fresh account reads passport_state register on the server; the profile test below
		// expects that to change once the steps are done.
		assertEquals("register", user(GlobalCacheUtils.getGlobalToken().mid).get("passport_state").getAsString());
	}

	@Test
	public void registerShowsTheServersRefusalForAKnownNumber() {
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("forget", false));
		type(register, R.id.account, "13800000001");
		click(register, R.id.send);
		StandIn.idle();
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(register, R.id.code));
	}

	@Test
	public void resetThenSetPasswordAndTheNewestPasswordLogsIn() throws Exception {
		RegisterActivity reset = open(RegisterActivity.class, new Intent().putExtra("forget", true));
		// With forget set, the screen works as a reset and hides the invitation-code row.
		assertEquals(View.GONE, reset.findViewById(R.id.ll_invitation_code).getVisibility());
		type(reset, R.id.account, "13800000002");
		click(reset, R.id.send);
		StandIn.idle();
		type(reset, R.id.pwd, "reset88");
		click(reset, R.id.ok);
		StandIn.idle();
		assertEquals("重置密码成功，请登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		// The reset password must work at once through the normal password login.
		assertTrue(logIn("13800000002", "reset88").isFinishing());

		PasswordSetActivity set = open(PasswordSetActivity.class, null);
		// The new password goes into the field with id account and the confirmation into
		// confirm_password; a mismatch is refused on the screen.
		type(set, R.id.account, "newpass88");
		type(set, R.id.confirm_password, "newpass8");
		click(set, R.id.ok);
		assertEquals("您输入的两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(set, R.id.confirm_password, "newpass88");
		click(set, R.id.send);
		StandIn.idle();
		click(set, R.id.ok);
		StandIn.idle();
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		click(open(SettingActivity.class, null), R.id.sex_male); // the session goes on after the change
		StandIn.idle();
		assertEquals("male", user("1002").get("gender").getAsString());
		// Checked on the server directly: the newest password returns a token for the same mid.
		assertEquals("1002", StandIn.call("POST", "/customers/token/mobile", null, "mobile=13800000002&password=newpass88")
				.get("mid").getAsString());
	}

	@Test
	public void completingTheProfileSavesNameSexYearAndAvatar() throws Exception {
		// The account is made through direct server calls (code, customer, login), so the test
		// starts on the profile steps with a cached login.
		String code = StandIn.call("POST", "/sms/verify_codes", null,
				"mobile=13900000008&passport_type=customer&sms_type=register").get("verify_code").getAsString();
		StandIn.call("POST", "/customers", null, "mobile=13900000008&password=secret8&verify_code=" + code);
		String mid = StandIn.loginAs("13900000008", "secret8");
		open(LoginActivity.class, null); // the login screen under the profile steps

		AddInfo1Activity info1 = open(AddInfo1Activity.class, null);
		ViewGroup form = (ViewGroup) info1.findViewById(R.id.name).getParent();
		// The next button is taken as the last child of the form that holds the name field.
		View next = form.getChildAt(form.getChildCount() - 1);
		next.performClick();
		assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
		type(info1, R.id.name, "阿杰");
		click(info1, R.id.female_layout);
		click(info1, R.id.age);
		ShadowDialog.getLatestDialog().findViewById(R.id.commit_bt).performClick();
		assertEquals("20", text(info1, R.id.age));
		next.performClick();
		StandIn.idle();

		// The second step is built from the intent the first step started, so it gets whatever
		// extras that intent carries.
		AddInfo2Activity info2 = open(AddInfo2Activity.class, started(info1, AddInfo2Activity.class));
		pickPicture(info2, R.id.pic);
		click(info2, R.id.ok);
		StandIn.idle();
		assertTrue(info2.isFinishing() && info1.isFinishing());
		JsonObject u = user(mid);
		assertEquals("阿杰", u.get("nickname").getAsString());
		assertEquals("female", u.get("gender").getAsString());
		// The age is saved as a year: the current year minus 20.
		assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 20), u.get("year").getAsString());
		assertNotEquals("register", u.get("passport_state").getAsString());
		assertEquals(u.getAsJsonObject("avatar").get("small_image_url").getAsString(), LocalCache.getGlobalUser().avatar.small_image_url);
		// The cached user holds the same avatar URL as the server, and that URL is an image path
		// under /images/u.
		assertTrue(LocalCache.getGlobalUser().avatar.small_image_url.contains("/images/u"));
	}

	@Test
	public void settingEditsReachTheServerAndStayInTheCachedUser() throws Exception {
		String mid = StandIn.loginAs("13800000001", "123456");
		SettingActivity setting = open(SettingActivity.class, null);
		assertEquals("小明", text(setting, R.id.name));

		click(setting, R.id.sex_female);
		click(setting, R.id.age_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.commit_bt).performClick();
		StandIn.idle();
		pickPicture(setting, R.id.pic_layout);
		StandIn.idle();

		click(setting, R.id.name_layout);
		// Tapping the name row starts the edit screen for a result, with the current nickname as
		// its content extra.
		IntentForResult modify = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals("小明", modify.intent.getStringExtra("content"));
		ModifyActivity modifier = open(ModifyActivity.class, modify.intent);
		type(modifier, R.id.edite_msg, "明明");
		click(modifier, R.id.modify_ok);
		// The edit screen's result is handed to the setting screen by hand.
		shadowOf(setting).receiveResult(modify.intent, shadowOf(modifier).getResultCode(), shadowOf(modifier).getResultIntent());
		click(setting, R.id.back); // back saves the nickname and closes
		StandIn.idle();
		assertTrue(setting.isFinishing());

		JsonObject u = user(mid);
		String year = "" + (Calendar.getInstance().get(Calendar.YEAR) - 20);
		assertEquals("明明|female|" + year, u.get("nickname").getAsString() + "|" + u.get("gender").getAsString() + "|"
				+ u.get("year").getAsString());
		assertTrue(u.getAsJsonObject("avatar").get("small_image_url").getAsString().contains("/images/u"));
		// The cached user must match the server in all four fields, the avatar included.
		assertEquals("明明|female|" + year + "|" + u.getAsJsonObject("avatar").get("small_image_url").getAsString(),
				LocalCache.getGlobalUser().nickname + "|" + LocalCache.getGlobalUser().gender + "|"
						+ LocalCache.getGlobalUser().year + "|" + LocalCache.getGlobalUser().avatar.small_image_url);
	}

	@Test
	public void modifyRefusesAnEmptyNickname() {
		ModifyActivity modifier = open(ModifyActivity.class, new Intent().putExtra("type", 3).putExtra("content", "小明"));
		// A nickname of only spaces counts as empty: the editor refuses it and stays open.
		type(modifier, R.id.edite_msg, "  ");
		click(modifier, R.id.modify_ok);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(modifier.isFinishing());
	}

	@Test
	public void logoutDropsTheTokenClearsTheCacheAndShowsHome() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		String token = GlobalCacheUtils.getGlobalToken().token;
		AccountActivity account = open(AccountActivity.class, null);
		assertEquals("小明", text(account, R.id.name));
		click(account, R.id.logout);
		// Waits until the screen closes, because logout ends by finishing it and starting home.
		StandIn.idleUntil(account::isFinishing);
		assertNull(GlobalCacheUtils.getGlobalToken());
		assertNull(LocalCache.getGlobalUser());
		started(account, MainActivity.class);
		// The old token must be refused: HttpURLConnection throws an IOException whose message
		// carries the 401 status.
		try {
			StandIn.call("GET", "/customers/1001", token, null);
			fail("the server still takes the token");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	@Test
	public void customerProfileShowsTheCustomer() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		// Opens another customer's profile through the CustomerId extra while logged in.
		CustomerBrowseActivity browse = open(CustomerBrowseActivity.class, new Intent().putExtra("CustomerId", "1002"));
		StandIn.idle();
		assertEquals("小红", text(browse, R.id.name));
		// The age shown follows the clock, so the expected value is worked out the same way, as
		// the current year minus 1993.
		assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1993), text(browse, R.id.age));
		assertEquals("1", text(browse, R.id.order_times));
		assertEquals("0", text(browse, R.id.break_order_time));
	}
}
