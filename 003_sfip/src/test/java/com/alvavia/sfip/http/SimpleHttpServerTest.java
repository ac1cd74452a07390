/*
 * Starts SimpleHttpServer on a free local port in two modes and checks the replies over real
 * sockets, plus a start on a port that is already taken. The server is built from a port, a count,
 * a charset name, a mode number and a handler class name; the mode is 1 in the first test and 2 in
 * the HTTP test.
 */
package com.alvavia.sfip.http;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class SimpleHttpServerTest {

	/**
	 * Binding port 0 lets the OS pick a free port; the socket is closed at once so the server can
	 * bind it next.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void rawChannelModeAnswersEachOfConnectionsArrivingTogether() throws Exception {
		int port = freePort();
		SimpleHttpServer server = new SimpleHttpServer(port, 4, "GBK", 1, SfipHttpServerBaseHandler.class.getName());
		server.start();
		Socket[] sockets = new Socket[8];
		try {
			// All eight requests are written before any answer is read, so the server must accept
			// connections that arrive together instead of serving them one by one.
			for (int i = 0; i < sockets.length; i++) {
				sockets[i] = new Socket("127.0.0.1", port);
				OutputStream out = sockets[i].getOutputStream();
				out.write("GET /any HTTP/1.0\r\n\r\n".getBytes());
				out.flush();
			}
			for (Socket s : sockets) {
				s.setSoTimeout(10000);
				// readAllBytes returns only when the server closes the connection, and the
				// 10-second timeout keeps a server that never closes from hanging the test.
				String answer = new String(s.getInputStream().readAllBytes());
				assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
				// The reply body must end exactly with the base handler's fixed result text.
				assertTrue(answer, answer.endsWith("result=only SfipHttpServerBaseHandler test"));
				s.close();
			}
		} finally {
			server.toBeginExit();
			// One more connection after toBeginExit gives a server waiting for a connection
			// something to accept, so it can act on the exit request.
			new Socket("127.0.0.1", port).close();
		}
	}

	@Test
	public void aPortInUseFailsTheStart() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			SimpleHttpServer server = new SimpleHttpServer(taken.getLocalPort(), 1, "GBK", 1, SfipHttpServerBaseHandler.class.getName());
			// start reports a taken port with a negative return instead of throwing.
			assertTrue(server.start() < 0);
		}
	}

	@Test
	public void httpServerModeEchoesHeadersOnGetAndTheMethodOtherwise() throws Exception {
		int port = freePort();
		SimpleHttpServer server = new SimpleHttpServer(port, 1, "GBK", 2, SfipHttpServerBaseHandler.class.getName());
		server.start();
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/x").openConnection();
		get.setRequestProperty("X-Probe", "sfip");
		String body = new String(get.getInputStream().readAllBytes());
		// The echo shows the header name as X-probe, not as sent, so the check expects that
		// capitalization.
		assertTrue(body, body.contains("X-probe = [sfip]"));

		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/x").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.getOutputStream().write("a=1".getBytes());
		body = new String(post.getInputStream().readAllBytes());
		// For a non-GET request the reply names the method instead of echoing headers.
		assertTrue(body, body.contains("requestMethod=POST"));
	}
}
