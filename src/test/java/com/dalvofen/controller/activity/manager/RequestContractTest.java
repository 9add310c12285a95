/*
 * Calls BaseActivity.setRequest against a local HTTP server and against a closed port, then checks
 * the message that reaches the caller's Handler. A reply gives what 31, the body as obj and the
 * first two args; a failure gives what 32 and the last two args.
 */
package com.dalvofen.controller.activity.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity's request contract: what 31 with the reply text and the caller's args, or what 32. */
@RunWith(RobolectricTestRunner.class)
public class RequestContractTest {
	/**
	 * Set by the handler; request polls it until it is filled.
	 */
	private Message reply;

	private Message request(String url) throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles the message once handleMessage returns.
				reply = Message.obtain(msg);
			}
		};
		// Four distinct args, so each outcome shows which pair it carried: 5 and 6 on a reply, 7
		// and 8 on a failure.
		activity.setRequest(url, handler, 5, 6, 7, 8);
		// Up to 100 rounds: idling the main looper runs the posted reply, and the sleep lets the
		// request thread make progress.
		for (int k = 0; k < 100 && reply == null; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertNotNull(reply);
		return reply;
	}

	@Test
	public void replyReachesTheHandler() throws Exception {
		// Port 0 lets the system pick a free port, read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"msg\":\"0\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Message m = request("http://127.0.0.1:" + server.getAddress().getPort() + "/API/x.ashx");
			assertEquals(31, m.what);
			assertEquals(5, m.arg1);
			assertEquals(6, m.arg2);
			assertEquals("{\"msg\":\"0\"}", m.obj);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionGivesFailure() throws Exception {
		int port;
		// A free port is taken and closed again, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Message m = request("http://127.0.0.1:" + port + "/API/x.ashx");
		assertEquals(32, m.what);
		assertEquals(7, m.arg1);
		assertEquals(8, m.arg2);
	}
}
