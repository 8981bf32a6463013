/*
 * Runs the GCM register and unregister tasks and checks the callbacks they give. It then checks
 * that GCMBaseReceiver routes ordered broadcasts by their message_type extra, and that GCMReceiver
 * logs each message it gets. Answers collects callbacks as strings, and waitFor polls for them
 * because each task's result reaches the callback only after work on another thread, with the main
 * looper idled.
 */
package com.mivedex.androidcommonlibrary.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** GCM register and unregister tasks, and the receiver's dispatch by message type. */
@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	Context context = RuntimeEnvironment.getApplication();

	class Answers implements GCMUtil.GCMUtilCallbacks {
		final List<String> done = new ArrayList<String>();

		@Override
		public void doneRegister(String senderId, String regId) {
			done.add(senderId + "|" + regId);
		}

		@Override
		public void doneUnregister(boolean isUnregistered) {
			done.add("unregistered " + isUnregistered);
		}

		void waitFor(int count) throws InterruptedException {
			// Up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round so
			// posted results are delivered.
			for (int i = 0; i < 250 && done.size() < count; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(count, done.size());
		}
	}

	@Test
	public void registerThenUnregister() throws Exception {
		Answers answers = new Answers();
		new GCMRegisterTask(context, answers, "1234").execute();
		answers.waitFor(1);
		// The id is the sender id, a colon, then 36 characters of lowercase hex digits and dashes.
		assertTrue(answers.done.get(0), answers.done.get(0).matches("1234\\|1234:[0-9a-f-]{36}"));
		new GCMRegisterTask(context, answers, "1234").execute();
		answers.waitFor(2);
		// the same install keeps its id
		assertEquals(answers.done.get(0), answers.done.get(1));

		new GCMUnregisterTask(context, answers).execute();
		answers.waitFor(3);
		assertEquals("unregistered true", answers.done.get(2));
		new GCMUnregisterTask(context, answers).execute();
		answers.waitFor(4);
		// The first unregister reports true; the second, with nothing registered, reports false.
		assertEquals("unregistered false", answers.done.get(3));
	}

	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** GCM messages come as ordered broadcasts. */
	void deliver(Intent message) {
		context.sendOrderedBroadcast(message, null);
		// Idling runs the receiver before the next message is sent and before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receiverDispatchesEachMessageType() {
		final List<String> handled = new ArrayList<String>();
		GCMBaseReceiver receiver = new GCMBaseReceiver() {
			@Override
			public void handleMessage(Context context, Intent intent) {
				handled.add("message " + intent.getStringExtra("text"));
			}

			@Override
			public void handleDeleted(Context context, Intent intent) {
				handled.add("deleted");
			}

			@Override
			public void handleSendError(Context context, Intent intent) {
				handled.add("send error");
			}
		};
		context.registerReceiver(receiver, new IntentFilter(RECEIVE));
		// With no message_type the message goes to handleMessage, deleted_messages and send_error
		// reach their own handlers, and the type "other" reaches none of them.
		deliver(new Intent(RECEIVE).putExtra("text", "hi"));
		deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages"));
		deliver(new Intent(RECEIVE).putExtra("message_type", "send_error"));
		deliver(new Intent(RECEIVE).putExtra("message_type", "other"));
		assertEquals("[message hi, deleted, send error]", handled.toString());

		context.unregisterReceiver(receiver);
		context.registerReceiver(new GCMReceiver(), new IntentFilter(RECEIVE));
		ShadowLog.clear();
		deliver(new Intent(RECEIVE).putExtra("message_type", "gcm").putExtra("text", "hello"));
		// GCMReceiver writes a line under its class name tag that starts with "Received message:".
		assertTrue(ShadowLog.getLogsForTag("GCMReceiver").get(0).msg.startsWith("Received message:"));
	}
}
