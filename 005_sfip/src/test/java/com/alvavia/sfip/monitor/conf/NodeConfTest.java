/*
 * Writes one node settings file with nodes 1, 9, 10 and 14 and an empty node 13. Then it checks
 * which nodes NodeConf.load returns for an index, an ip list or a missing entry, and what it logs.
 * Nodes are printed as ip:port:user:password, so one string comparison checks every field.
 */
package com.alvavia.sfip.monitor.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvavia.sfip.management.clioam.TestHome;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class NodeConfTest {

	@BeforeClass
	public static void conf() throws Exception {
		StandardPBEStringEncryptor enc = new StandardPBEStringEncryptor();
		// Node 10's two passwords are encrypted with this encryptor and written comma-joined, one
		// per ip.
		enc.setPassword("127.0.0.9");
		TestHome.nodeConf(TestHome.join(TestHome.node(1, "127.0.0.1", "u1", "plain", "2201"),
				TestHome.node(9, "127.0.0.9", "u9", "p9", ""),
				TestHome.node(10, "127.0.0.10,127.0.0.11", "u10,u11", enc.encrypt("s10") + "," + enc.encrypt("s11"), "2210,2211"),
				TestHome.node(14, "127.0.0.21,127.0.0.22,127.0.0.23", "a,b,c", "x,y,z", "2221,2222"),
				new String[] { "asipNodeConf.13.ip=" }));
	}

	/**
	 * Space-separated with the trailing space trimmed; no nodes gives "".
	 */
	private static String describe(AsipNode[] nodes) {
		StringBuilder sb = new StringBuilder();
		for (AsipNode n : nodes) {
			sb.append(n.getIp()).append(':').append(n.getPort()).append(':').append(n.getUserName()).append(':').append(n.getPassword()).append(' ');
		}
		return sb.toString().trim();
	}

	private static String load(String key) {
		NodeConf conf = new NodeConf();
		conf.load(key);
		return describe(conf.getAsipNodeSet());
	}

	@Test
	public void keysSelectNodesByIndexFallbackOrIpList() {
		assertEquals("127.0.0.1:2201:u1:plain", load("1"));
		// 13 has no ip: node 10, whose passwords are Jasypt texts under node 9's ip
		assertEquals("127.0.0.10:2210:u10:s10 127.0.0.11:2211:u11:s11", load("13"));
		// a port list shorter than the ip list gives every node port 22
		assertEquals("127.0.0.21:22:a:x 127.0.0.22:22:b:y 127.0.0.23:22:c:z", load("14"));
		assertEquals("127.0.0.23:22:c:z 127.0.0.21:22:a:x", load("127.0.0.23,127.0.0.99,127.0.0.21"));
		// Index 5 is not configured.
		assertEquals("", load("5"));
		assertEquals(16, new NodeConf().getAsipnodePromptArry().length);
		// A prompt is the node name followed by its ip in parentheses.
		assertEquals("node 1(127.0.0.1)", new NodeConf().getAsipnodePrompt("1"));
	}

	@Test
	public void nodeTenWithoutIpGivesNoNodesAndAShortUserListLogsNoPassword() throws Exception {
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		((Logger) LoggerFactory.getLogger(NodeConf.class)).addAppender(events);
		try {
			// Replaces the file with only node 2: two ips but one user and one password.
			TestHome.nodeConf(TestHome.node(2, "127.0.0.1,127.0.0.2", "u", "secretpw", ""));
			// Node 10 is no longer in the file, so no nodes come back.
			assertEquals("", load("10"));
			load("2");
			// Loading node 2 logs at least one message, and none may contain the password.
			assertFalse(events.list.isEmpty());
			for (ILoggingEvent e : events.list) {
				assertFalse(e.getFormattedMessage(), e.getFormattedMessage().contains("secretpw"));
			}
		} finally {
			((Logger) LoggerFactory.getLogger(NodeConf.class)).detachAppender(events);
			// Rewrites the class fixture so the other test sees the original nodes whatever the
			// run order.
			conf();
		}
	}
}
