/*
 * Tests of the login session's lifetime: login sets Global.heartBeat and starts GeoService, and a
 * 401 answer clears the global token, marks the heartbeat stopped, stops GeoService and asks for a
 * new login on the screen the 401 reached, or opens MainActivity when no screen is given. Services
 * are read from ShadowApplication's started and stopped queues, so setUp drains both first.
 * GeoService's task is run by hand to check that only a move past a distance threshold sends a
 * report, counted with HttpUtils.inFlight.
 */
package com.mibezo.c.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.mibezo.c.R;
import com.mibezo.c.StandIn;
import com.mibezo.c.activity.CustomerBrowseActivity;
import com.mibezo.c.activity.LoginActivity;
import com.mibezo.c.activity.MainActivity;
import com.mibezo.c.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.c.service.GeoService;
import com.mibezo.c.util.Global;
import com.mibezo.c.util.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Keeping the session: heartbeat and position reports after login, their end on a 401, the re-login dialog. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The shadow's queues hand out each started or stopped service once; draining them leaves
		// only what this test triggers.
		app = shadowOf((Application) RuntimeEnvironment.getApplication());
		while (app.getNextStartedService() != null) ; // from earlier tests in this sandbox
		while (app.getNextStoppedService() != null) ;
	}

	/**
	 * Reading the started service takes it off the queue, so this check holds once per start.
	 */
	private void assertSessionRuns() {
		assertNotNull(Global.heartBeat);
		assertFalse(Global.isStopHeartBeat);
		assertEquals(GeoService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginStartsTheHeartbeatAndA401EndsItAndAsksForLoginAgain() throws Exception {
		Global.isPasswordORCode = true;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText("13800000001");
		((EditText) login.findViewById(R.id.code_password)).setText("123456");
		login.findViewById(R.id.ok).performClick();
		StandIn.idle();
		assertSessionRuns();
		assertEquals("13800000001", Session.getInstance().getUserInfo()[0]); // the next login shows the mobile
		assertNull(Session.getInstance().getUserInfo()[1]); // but the password is not kept

		// Logging the same mobile in again through the API makes the app's token fail, so the
		// request CustomerBrowseActivity sends next gets the 401.
		StandIn.call("POST", "/customers/token/mobile", null, "mobile=13800000001&password=123456"); // another device
		Robolectric.buildActivity(CustomerBrowseActivity.class, new Intent().putExtra("CustomerId", "1002")).setup();
		StandIn.idle();
		assertNull(GlobalCacheUtils.getGlobalToken());
		assertTrue(Global.isStopHeartBeat);
		assertEquals(GeoService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		HttpHelper.task.run(); // a tick that was already due finds no token and sends nothing
		StandIn.idle();

		// A fresh screen is built so the re-login dialog can be matched against it: the dialog's
		// base context must be that very activity.
		CustomerBrowseActivity next = Robolectric.buildActivity(CustomerBrowseActivity.class,
				new Intent().putExtra("CustomerId", "1002")).setup().get();
		StandIn.idle();
		AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(next, ((ContextWrapper) relogin.getContext()).getBaseContext()); // on the screen the 401 came to
		assertEquals("您的账户可能在其它设备上登录，请重新登录!", shadowOf(relogin).getItems()[0]);
		// The negative button is the one that leads to LoginActivity.
		relogin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void a401OutsideAScreenOpensTheHomeScreen() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		// checkToken is called with no screen, so the 401 clears the token and falls back to
		// MainActivity.
		HttpHelper.checkToken(401);
		assertNull(GlobalCacheUtils.getGlobalToken());
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void geoServiceSchedulesAgainWhenStartedAfterAStop() {
		// create then destroy leaves the old task in the field; a second create must put a new one
		// there.
		Robolectric.buildService(GeoService.class).create().destroy();
		Object stopped = GeoService.task;
		Robolectric.buildService(GeoService.class).create();
		assertNotSame(stopped, GeoService.task);
		// Cancelled so the task does not carry into later tests.
		GeoService.cancelTask();
	}

	@Test
	public void aPositionCheckReportsOnlyAMovePastTheIgnorableDistance() throws Exception {
		StandIn.loginAs("13800000001", "123456");
		Session.getInstance().setLatitude(39.9085);
		Session.getInstance().setLongitude(116.4605);
		// Reports the starting position first; the moves below are measured against it.
		HttpHelper.justPostGeo();
		StandIn.idle();
		Robolectric.buildService(GeoService.class).create();
		// inFlight counts requests not yet answered, so a report shows as one more before idle.
		int before = HttpUtils.inFlight();
		Session.getInstance().setLatitude(39.9105); // 0.2 km (JcUtil.getDistance), under the server's 500
		GeoService.task.run();
		assertEquals(before, HttpUtils.inFlight());
		Session.getInstance().setLatitude(31.2397); // Beijing to Shanghai's latitude, some 970 km
		GeoService.task.run();
		assertEquals(before + 1, HttpUtils.inFlight());
		StandIn.idle();
		GeoService.cancelTask();
	}

	@Test
	public void aReturningUserGetsTheSessionAtLaunch() throws Exception {
		StandIn.loginAs("13800000002", "123456");
		// Building MainActivity with a login already saved is enough to start the heartbeat and
		// GeoService, with no login screen involved.
		Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.idle();
		assertSessionRuns();
	}
}
