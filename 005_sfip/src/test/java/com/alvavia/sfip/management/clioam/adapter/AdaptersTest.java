/*
 * Exercises three client adapters against local endpoints. The SFTP adapter downloads by wildcard
 * from an in-process SSH server. The socket server is started on a daemon thread and probed until
 * its logger records an accepted connection. An SSH thread is run against a closed port to see
 * what its failure log reveals. Logback ListAppender instances attached to each class's logger
 * capture messages, so tests can assert on their exact text.
 */
package com.alvavia.sfip.management.clioam.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvavia.sfip.management.clioam.LocalSshServer;
import com.alvavia.sfip.management.clioam.adapter.sftp.SftpAdapter;
import com.alvavia.sfip.management.clioam.adapter.socket.SimpleSocketSvr;
import com.alvavia.sfip.management.clioam.thread.ssh2.SSH2Thread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class AdaptersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void wildcardDownloadTakesEveryMatchAndTheSizeGuardRemovesHugeFiles() throws Exception {
		LocalSshServer ssh = new LocalSshServer();
		try {
			ssh.file("in").mkdirs();
			Files.write(ssh.file("in/a.log").toPath(), "a".getBytes());
			Files.write(ssh.file("in/b.log").toPath(), "b".getBytes());
			Files.write(ssh.file("in/c.txt").toPath(), "c".getBytes());
			try (RandomAccessFile huge = new RandomAccessFile(ssh.file("in/huge.bin"), "rw")) {
				// 1073741825 bytes is 2^30 + 1, one byte past 1 GiB, so the file sits just above
				// that size.
				huge.setLength(1073741825L);
			}
			SftpAdapter sftp = new SftpAdapter("127.0.0.1", ssh.port(), "sfip", "sfip");
			assertTrue(sftp.openSession());
			// The local pattern's asterisk is replaced by each remote name, so a.log arrives as
			// got-a.log; only the two .log files match.
			assertTrue(sftp.download("/in", "*.log", tmp.getRoot() + "/got-*"));
			// the huge file is removed once and fetched nowhere; a missing file is a failure
			assertTrue(sftp.download("/in", "*.bin", tmp.getRoot() + "/huge-*"));
			assertFalse(sftp.download("/in", "missing.log", tmp.getRoot() + "/missing.log"));
			sftp.closeSession();
			assertEquals("a", new String(Files.readAllBytes(new File(tmp.getRoot(), "got-a.log").toPath())));
			assertEquals("b", new String(Files.readAllBytes(new File(tmp.getRoot(), "got-b.log").toPath())));
			// A downloaded source is deleted on the server, while c.txt, which the pattern did not
			// match, stays.
			assertFalse(ssh.file("in/a.log").exists());
			assertTrue(ssh.file("in/c.txt").exists());
			assertFalse(ssh.file("in/huge.bin").exists());
			assertFalse(new File(tmp.getRoot(), "huge-huge.bin").exists());
			// The huge file's removal leaves its only trace in the error buffer, so the rmfile
			// entry is checked there.
			assertTrue(sftp.getErrorBuffer().toString().contains("rmfile(huge.bin)"));

			// Same server with a wrong password: openSession returns false and the reason is kept
			// in this adapter's own error buffer.
			SftpAdapter refused = new SftpAdapter("127.0.0.1", ssh.port(), "sfip", "wrong");
			assertFalse(refused.openSession());
			assertTrue(refused.getErrorBuffer().toString().contains("create sftp session to 127.0.0.1 failed"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the SSH server running.
			ssh.stop();
		}
	}

	@Test(timeout = 60000)
	public void socketServerLogsEachAcceptedConnection() throws Exception {
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		Logger logger = (Logger) LoggerFactory.getLogger(SimpleSocketSvr.class.getName());
		logger.addAppender(events);
		// start() does not return here, so it runs on a daemon thread that dies with the JVM.
		Thread server = new Thread(() -> new SimpleSocketSvr().start());
		server.setDaemon(true);
		server.start();
		// Up to 50 tries: a ConnectException means the server is not listening yet, and the loop
		// ends as soon as the first accept is logged.
		for (int i = 0; i < 50 && events.list.isEmpty(); i++) {
			try (Socket s = new Socket("127.0.0.1", 6555)) {
				Thread.sleep(200);
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(100);
			}
		}
		assertEquals("SocketSvr acceptKey:key.isValid()", events.list.get(0).getFormattedMessage());
		try (Socket s = new Socket("127.0.0.1", 6555)) {
			s.setSoTimeout(10000);
			// read() returning -1 shows the server closes an accepted connection without sending
			// anything; the 10 s timeout keeps a hanging read from stalling the test.
			assertEquals(-1, s.getInputStream().read());
		}
		// a second server finds the port taken and ends on "exit" typed with a plain newline
		InputStream in = System.in;
		// main() reads its command from System.in, which is swapped for a fixed stream and
		// restored in finally so later code sees the real input.
		System.setIn(new ByteArrayInputStream("exit\n".getBytes()));
		try {
			SimpleSocketSvr.main(new String[0]);
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void failedSshLoginLogsTheKeyFileAndMasksThePassphrase() {
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		((Logger) LoggerFactory.getLogger(SSH2Thread.class)).addAppender(events);
		// Port 1 on loopback has no SSH service, so the login fails; run() is called on the test
		// thread so the log is complete when it returns.
		SSH2Thread thread = new SSH2Thread("127.0.0.1", 1, "u", "p", "SECRETPASS", "/nonexistent/keyfile", "ls");
		thread.run();
		String line = events.list.get(0).getFormattedMessage();
		// The user and key file path appear in clear between slashes, while both secret arguments
		// are replaced by asterisks.
		assertTrue(line, line.contains("u/******//nonexistent/keyfile/******"));
		assertFalse(line, line.contains("SECRETPASS"));
		assertTrue(thread.getErrorLog().toString().contains("/nonexistent/keyfile"));
	}
}
