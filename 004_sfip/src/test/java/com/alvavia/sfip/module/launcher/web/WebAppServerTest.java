/*
 * Starts the web folder server on a free local port and calls the signature check endpoint twice.
 * sign builds the expected signature: it sorts the parts, joins them, hashes the result with SHA-1
 * and writes it as uppercase hex. The server must echo echostr when the signature was made with
 * its token and return an empty body for another token.
 */
package com.alvavia.sfip.module.launcher.web;

import static org.junit.Assert.assertEquals;

import com.alvavia.sfip.module.launcher.web.jetty.WebAppContextWithFolderServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

/** Runs from sfipManagementCenter/bin, so the shipped webapps/ folder is served. */
public class WebAppServerTest {

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes());
		}
	}

	private static String sign(String... parts) throws Exception {
		// Sorting puts the parts in the same order however they are passed, and it changes the
		// caller's array.
		Arrays.sort(parts);
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	@Test
	public void webAppAnswersTheWechatCheckAndRefusesAWrongSignature() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket closes again before the server binds
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		WebAppContextWithFolderServer server = new WebAppContextWithFolderServer("127.0.0.1", port);
		server.start();
		try {
			String base = "http://127.0.0.1:" + port + "/weixin/wechat?timestamp=1700000000&nonce=42&echostr=ping&signature=";
			assertEquals("ping", get(base + sign("YOUR_WECHAT_TOKEN", "1700000000", "42")));
			assertEquals("", get(base + sign("other", "1700000000", "42")));
		} finally {
			server.stop();
		}
	}
}
