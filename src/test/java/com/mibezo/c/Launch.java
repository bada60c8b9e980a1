package com.mibezo.c;

import com.mibezo.c.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start under the host: the stand-in server with its sample data, then MainActivity launched
 * under Robolectric; prints what the home screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		StandIn.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<List<String>> content = HomeTest.homeContent(home);
		System.out.println("Home (stand-in server at " + StandIn.server.serviceUrl() + ")");
		System.out.println("  banners: " + String.join(" | ", content.get(0)));
		System.out.println("  promos:  " + String.join(" | ", content.get(1)));
	}
}
