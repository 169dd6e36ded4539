/*
 * Exercises DataLoader.DisplayData against the test backend and a throwaway socket server,
 * collecting every message it posts to a main-looper handler. Each message is copied into got on
 * arrival, and the tests wait on got's size before asserting. The fourth argument names the cache
 * entry, which lets a repeated call be answered from the cache.
 */
package com.renledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renledor.BackendTest;
import com.renledor.constant.Constant;
import com.renledor.constant.MainConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataLoaderTest extends BackendTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles each message once handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	@Test
	public void aCachedAnswerComesAgainWithoutTheNetwork() {
		DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication());
		// The first call must reach the backend and arrives as what 1 with the answer in obj.
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-test", false);
		waitFor(() -> got.size() == 1);
		assertEquals(1, got.get(0).what);
		String first = (String) got.get(0).obj;
		// With the area table emptied, a fresh network answer would differ, so an equal result
		// proves it came from the cache.
		backend.db.table("area").clear();
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-test", false);
		waitFor(() -> got.size() == 2);
		assertEquals(first, got.get(1).getData().getString("result"));
	}

	@Test
	public void aCachedAnswerComesWhereTheNetworkOneDoes() {
		DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication());
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-obj", false);
		waitFor(() -> got.size() == 1);
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-obj", false);
		waitFor(() -> got.size() == 2);
		// The cached message also carries the answer in obj, so callers reading obj get the same
		// text either way.
		assertEquals(got.get(0).obj, got.get(1).obj);
	}

	@Test
	public void aRetryAfterADroppedConnectionGivesTheRetrysAnswer() throws IOException {
		// Port 0 lets the system pick a free port; the backlog of 2 covers both connections.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				// Each request is read up to its blank header line; the first connection closes
				// with no reply, the second answers 200 with the two-byte body ok.
				for (int i = 0; i < 2; i++) {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty())
						;
					if (i == 1)
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
					s.close();
				}
			} catch (IOException e) {
			}
		}).start();
		// Only one message is awaited, so the dropped first attempt posts nothing and the retry's
		// ok is what arrives.
		new DataLoader(RuntimeEnvironment.getApplication()).DisplayData("http://127.0.0.1:" + server.getLocalPort() + "/", null, handler, "", true);
		waitFor(() -> got.size() == 1);
		server.close();
		assertEquals(1, got.get(0).what);
		assertEquals("ok", got.get(0).obj);
	}

	@Test
	public void aFailedRequestGivesMinusOne() {
		// An unknown path on the test backend fails, reported as what -1 with a null obj.
		new DataLoader(RuntimeEnvironment.getApplication()).DisplayData(MainConstants.HOST_test + "no/such/path", null, handler, "", false);
		waitFor(() -> got.size() == 1);
		assertEquals(-1, got.get(0).what);
		assertNull(got.get(0).obj);
	}
}
