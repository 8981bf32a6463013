/*
 * Exercises the library's HTTP tasks and its download service against an in-process HttpServer
 * that listens on loopback on a free port, started before each test and stopped after it. The
 * /echo handler sends back the request's method, URI, X-Test header and trimmed body as text, and
 * answers 500 when the query contains "fail". The /file handler serves BODY either with a known
 * length or chunked, and its slow path pauses after 1000 bytes until the test releases a latch.
 * Task callbacks are posted to the main looper, so tests poll flags while idling that looper, and
 * service broadcasts are captured by a Recorder registered for the four DownloadService actions.
 */
package com.mivedex.androidcommonlibrary.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivedex.androidcommonlibrary.general.DigestUtil;
import com.mivedex.androidcommonlibrary.io.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** HTTP GET and POST tasks and downloads, against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	/**
	 * Served by /file and hashed for the service test; it is all zeros except the last byte, which
	 * startServer sets, so the body does not end in zero.
	 */
	static final byte[] BODY = new byte[100000];
	HttpServer server;
	String base;
	/**
	 * Written on the server's handler thread and then sent back as the /echo response.
	 */
	String lastRequest;
	/**
	 * Counted down by the slow /file handler once its first 1000 bytes are flushed, which tells
	 * the cancel test that the service is reading.
	 */
	final CountDownLatch firstChunkSent = new CountDownLatch(1);
	/**
	 * Released by the cancel test after it destroys the service; the slow handler waits on it at
	 * most 5 seconds before sending the remaining 99000 bytes.
	 */
	final CountDownLatch cancelled = new CountDownLatch(1);
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// BODY is static, so this runs before every test and sets the same value each time.
		BODY[99999] = 9;
		// Port 0 lets the system pick a free port, read back below for base; a backlog of 0 uses
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The expected texts in the tests end in a newline that this response never
				// contains, so the newline is added on the client's side while it reads the body.
				lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " h="
						+ exchange.getRequestHeaders().getFirst("X-Test") + " body="
						+ StreamUtil.streamToString(exchange.getRequestBody()).trim();
				byte[] answer = lastRequest.getBytes("UTF-8");
				// getQuery is null when the URI has no '?', so it is checked first; "/echo?fail"
				// gives 500 and "/echo?x=1" gives 200.
				int status = exchange.getRequestURI().getQuery() != null && exchange.getRequestURI().getQuery().contains("fail") ? 500 : 200;
				// The exact byte count is sent, so the /echo response has a fixed length rather
				// than chunks.
				exchange.sendResponseHeaders(status, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.createContext("/file", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// "known" sends a content length, the others are chunked
				boolean known = exchange.getRequestURI().getPath().endsWith("known");
				// For sendResponseHeaders a length of 0 means chunked encoding, so only paths
				// ending in "known" announce 100000 bytes, the max that the download tests expect.
				exchange.sendResponseHeaders(200, known ? BODY.length : 0);
				OutputStream out = exchange.getResponseBody();
				if (exchange.getRequestURI().getPath().endsWith("slow")) {
					out.write(BODY, 0, 1000);
					out.flush();
					firstChunkSent.countDown();
					try {
						// The await result is ignored, so after 5 seconds the rest is sent anyway
						// and a test that never counts down still finishes.
						cancelled.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						return;
					}
					out.write(BODY, 1000, BODY.length - 1000);
				} else {
					out.write(BODY);
				}
				exchange.close();
			}
		});
		server.start();
		// Every request path in the tests is appended to this base.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 seconds, and idles the main looper each time so a
	 * callback posted there can run and set done[0]; the test fails if it never does.
	 */
	static void waitFor(boolean[] done) throws InterruptedException {
		for (int i = 0; i < 250 && !done[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done[0]);
	}

	/**
	 * Records the single callback a task makes; done is an array so waitFor can poll it from
	 * outside.
	 */
	class Answer implements NetUtil.NetUtilCallbacks {
		final boolean[] done = {false};
		int requestCode, responseCode;
		String body;

		@Override
		public void doneNetRequest(int requestCode, int responseCode, String responseBody) {
			this.requestCode = requestCode;
			this.responseCode = responseCode;
			this.body = responseBody;
			done[0] = true;
		}
	}

	@Test
	public void getSendsHeadersAndEncodedParameters() throws Exception {
		Answer answer = new Answer();
		List<NameValuePair> headers = Arrays.<NameValuePair>asList(new BasicNameValuePair("X-Test", "yes"));
		List<NameValuePair> parameters = Arrays.<NameValuePair>asList(new BasicNameValuePair("q", "a b&c"));
		// The parameters are URL-encoded and appended after the URL's own query with '&', trailing
		// '&' included, so "a b&c" arrives as "q=a+b%26c&".
		new DoGetTask(answer, 4, base + "/echo?x=1", headers, parameters).execute();
		waitFor(answer.done);
		assertEquals(4, answer.requestCode);
		assertEquals(200, answer.responseCode);
		assertEquals("GET /echo?x=1&q=a+b%26c& h=yes body=\n", answer.body);

		// an error status keeps its code and its body, as a POST does; no server at all keeps the sentinel
		Answer failed = new Answer();
		// With null headers and parameters the URL is sent unchanged, without the trailing '&'
		// seen above.
		new DoGetTask(failed, 5, base + "/echo?fail", null, null).execute();
		waitFor(failed.done);
		assertEquals(500, failed.responseCode);
		assertEquals("GET /echo?fail h=null body=\n", failed.body);
		// With the server stopped, the next connection fails and the task reports 7802 instead of
		// an HTTP status.
		server.stop(0);
		Answer unreachable = new Answer();
		new DoGetTask(unreachable, 6, base + "/echo", null, null).execute();
		waitFor(unreachable.done);
		assertEquals(7802, unreachable.responseCode);
	}

	@Test
	public void postSendsFormThenRawBodyAndReadsErrorBody() throws Exception {
		Answer answer = new Answer();
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "a b"));
		List<NameValuePair> headers = Arrays.<NameValuePair>asList(new BasicNameValuePair("X-Test", "post"));
		// The form is encoded first and the raw string is appended as is, giving the body
		// "name=a+b&raw=1".
		new DoPostTask(answer, 7, base + "/echo", headers, form, "&raw=1").execute();
		waitFor(answer.done);
		assertEquals(200, answer.responseCode);
		assertEquals("POST /echo h=post body=name=a+b&raw=1\n", answer.body);

		Answer failed = new Answer();
		// With a null form only the raw string "x" is sent.
		new DoPostTask(failed, 8, base + "/echo?fail", null, null, "x").execute();
		waitFor(failed.done);
		assertEquals(500, failed.responseCode);
		assertEquals("POST /echo?fail h=null body=x\n", failed.body);
	}

	@Test
	public void downloadTaskReportsProgressAndCompletion() throws Exception {
		final boolean[] done = {false};
		final List<int[]> progress = new ArrayList<int[]>();
		final boolean[] result = {false};
		File local = new File(context.getCacheDir(), "download.bin");
		DownloadTask.Callbacks callbacks = new DownloadTask.Callbacks() {
			@Override
			public void onDownloadCompleted(int requestCode, boolean ok) {
				// True only when the download succeeds and the callback carries request code 3.
				result[0] = ok && requestCode == 3;
				done[0] = true;
			}

			@Override
			public void onDownloadProgress(int requestCode, int max, int progressValue) {
				progress.add(new int[] {max, progressValue});
			}
		};
		new DownloadTask(callbacks, 3, base + "/file/known", local.getAbsolutePath()).execute();
		waitFor(done);
		assertTrue(result[0]);
		assertEquals(BODY.length, local.length());
		int[] last = progress.get(progress.size() - 1);
		// With a known length the last report is (max, progress) = (100000, 100000).
		assertArrayEquals(new int[] {BODY.length, BODY.length}, last);

		// unknown length: max is -1
		done[0] = false;
		// done is reset so that waitFor waits for the second task and does not return on the first
		// one's flag.
		progress.clear();
		new DownloadTask(callbacks, 3, base + "/file/chunked", local.getAbsolutePath()).execute();
		waitFor(done);
		// Without a Content-Length max is -1, while progress still counts bytes up to 100000.
		assertEquals(-1, progress.get(progress.size() - 1)[0]);
		assertEquals(BODY.length, progress.get(progress.size() - 1)[1]);
	}

	/** A receiver that records what DownloadBaseReceiver dispatched to its hooks. */
	static class Recorder extends DownloadBaseReceiver {
		/**
		 * Each hook appends one line, so the order of broadcasts can be compared as a list.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void handleStart(Context context, int identifier, String identifierString, String remote, String local) {
			calls.add("start " + identifier + " " + identifierString);
		}

		@Override
		public void handleProgress(Context context, int identifier, String identifierString, String remote,
				String local, int max, int progress) {
			calls.add("progress " + max + " " + progress);
		}

		@Override
		public void handleComplete(Context context, int identifier, String identifierString, String remote,
				String local, DownloadService.Result result) {
			calls.add("complete " + result);
		}

		@Override
		public void handleDummy(Context context, int identifier, String identifierString, String dummyData) {
			calls.add("dummy " + dummyData);
		}
	}

	/**
	 * A fresh Recorder per test, registered on the application context for all four
	 * DownloadService broadcasts.
	 */
	Recorder register() {
		Recorder recorder = new Recorder();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.BROADCAST_START);
		filter.addAction(DownloadService.BROADCAST_PROGRESS);
		filter.addAction(DownloadService.BROADCAST_COMPLETE);
		filter.addAction(DownloadService.BROADCAST_DUMMY);
		context.registerReceiver(recorder, filter);
		return recorder;
	}

	/**
	 * Identifier 12 and "id" show up in Recorder's start line; a null checksum is still put as an
	 * extra.
	 */
	Intent download(String path, File local, String checksum) {
		return new Intent(DownloadService.ACTION).putExtra(DownloadService.IDENTIFIER, 12)
				.putExtra(DownloadService.IDENTIFIER_STRING, "id").putExtra(DownloadService.REMOTE, base + path)
				.putExtra(DownloadService.LOCAL, local.getAbsolutePath()).putExtra(DownloadService.CHECKSUM, checksum);
	}

	void run(Intent intent) {
		// onHandleIntent runs directly on the test thread, so the whole download ends before the
		// looper is idled and the queued broadcasts reach the Recorder.
		Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The service reuses one intent for all its broadcasts; Android copies it on each send, while
	 * Robolectric delivers the object itself later, so a run synchronously shows its last step.
	 */
	@Test
	public void downloadServiceChecksItsMd5AndBroadcastsTheResult() throws Exception {
		Recorder recorder = register();
		File local = new File(context.getCacheDir(), "service.bin");
		String md5 = DigestUtil.getMD5String(BODY);
		Intent first = download("/file/known", local, md5);
		run(first);
		assertEquals("complete OK", recorder.calls.get(recorder.calls.size() - 1));
		// Read back from the request intent itself, which per the note above holds the values of
		// the last broadcast.
		assertEquals(BODY.length, first.getIntExtra(DownloadService.MAX, 0));
		assertEquals(BODY.length, first.getIntExtra(DownloadService.PROGRESS, 0));
		assertEquals(BODY.length, local.length());

		recorder.calls.clear();
		run(download("/file/known", local, md5));
		// The same file with a matching checksum produces no start or progress broadcast, only
		// this result.
		assertEquals(Arrays.asList("complete ALREADY_THERE"), recorder.calls);

		recorder.calls.clear();
		run(download("/file/chunked", local, "00000000000000000000000000000000"));
		assertEquals("complete INVALID", recorder.calls.get(recorder.calls.size() - 1));

		recorder.calls.clear();
		// The server has no context for /missing, so the request fails and the result is ERROR.
		run(download("/missing", local, null));
		assertEquals("complete ERROR", recorder.calls.get(recorder.calls.size() - 1));

		recorder.calls.clear();
		// A dummy request carries no remote path; only the dummy broadcast is sent.
		run(new Intent(DownloadService.ACTION).putExtra(DownloadService.DUMMY, true).putExtra(DownloadService.DUMMY_DATA, "note"));
		assertEquals(Arrays.asList("dummy note"), recorder.calls);

		recorder.calls.clear();
		// A hand-made progress broadcast checks that DownloadBaseReceiver passes the MAX and
		// PROGRESS extras through to handleProgress.
		context.sendBroadcast(new Intent(DownloadService.BROADCAST_PROGRESS).putExtra(DownloadService.MAX, 10)
				.putExtra(DownloadService.PROGRESS, 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("progress 10 5"), recorder.calls);
	}

	@Test
	public void downloadServiceStartsThenCancelsWhenDestroyed() throws Exception {
		Recorder recorder = register();
		File local = new File(context.getCacheDir(), "cancel.bin");
		final Intent intent = download("/file/slow", local, null);
		final DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		// onHandleIntent runs on its own thread, so the test can act while the download is blocked
		// in the slow handler.
		Thread worker = new Thread() {
			@Override
			public void run() {
				service.onHandleIntent(intent);
			}
		};
		worker.start();
		// Once the first chunk is flushed the service has already sent its start broadcast.
		assertTrue(firstChunkSent.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("start 12 id"), recorder.calls);
		// Destroying the service comes before releasing the latch, so the cancel is seen while its
		// read still waits for the rest of the body.
		service.onDestroy();
		cancelled.countDown();
		// Bounded at 5 seconds so that a worker which never ends cannot hang the test.
		worker.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("complete CANCELLED", recorder.calls.get(recorder.calls.size() - 1));

		// destroyed before it starts: nothing is fetched
		recorder.calls.clear();
		Intent late = download("/file/known", new File(context.getCacheDir(), "late.bin"), null);
		DownloadService destroyed = Robolectric.buildService(DownloadService.class, late).create().get();
		// Destroyed before onHandleIntent: only the CANCELLED result is broadcast, with no start.
		destroyed.onDestroy();
		destroyed.onHandleIntent(late);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("complete CANCELLED"), recorder.calls);
	}
}
