// Stand-in for Tencent MTA's StatService: accepts a custom event and keeps the last one for tests.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	/** The id of the last event tracked. */
	public static String lastEventId;

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		lastEventId = eventId;
	}
}
