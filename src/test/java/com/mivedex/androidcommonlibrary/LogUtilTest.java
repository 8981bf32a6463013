/*
 * Checks that the debug, intent and process logging calls write to Robolectric's captured log only
 * while the static debug mode is on, and which lines an intent dump contains.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Logging with the debug switch. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	@Before
	public void clear() {
		// Captured logs are dropped before each test, so the tag holds only this test's output.
		ShadowLog.clear();
	}

	/**
	 * Returns the message texts logged for the tag, in logging order.
	 */
	static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void debugSwitchGatesEveryLog() throws Exception {
		AndroidUtil.setDebugMode(false);
		AndroidUtil.logDebug("T", "hidden");
		AndroidUtil.logIntent("T", new Intent("A"));
		assertTrue(messages("T").isEmpty());

		AndroidUtil.setDebugMode(true);
		// Debug mode is static state, so it is switched back off in finally even if a call throws.
		try {
			AndroidUtil.logDebug("T", "shown");
			AndroidUtil.logIntent("T", new Intent("ACT").addCategory("CAT").setData(Uri.parse("x://y")).putExtra("k", 5));
			AndroidUtil.logProcess("T", new ProcessBuilder("echo", "from process").start());
		} finally {
			AndroidUtil.setDebugMode(false);
		}
		List<String> logged = messages("T");
		assertEquals("shown", logged.get(0));
		// The intent dump opens with a header line and numbers categories and extras from 0.
		assertEquals("===Intent Info Start===", logged.get(1));
		assertTrue(logged.contains("action[ACT]"));
		assertTrue(logged.contains("category(0)[CAT]"));
		assertTrue(logged.contains("data[x://y]"));
		assertTrue(logged.contains("extra(0)[k:5]"));
		// The stdout of the real echo process ends up in the last line logged.
		assertTrue(logged.get(logged.size() - 1).contains("Stdout:\nfrom process\n"));
	}
}
