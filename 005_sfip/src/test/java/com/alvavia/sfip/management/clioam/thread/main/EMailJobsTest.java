/*
 * Runs the mail receive/send job end to end against an in-process GreenMail server and an SFTP
 * node, then checks the files and mailboxes it left. The @BeforeClass method builds the home and
 * writes the Excel configuration: one usable mailbox, one usable rule and one sender. It puts
 * three incoming mails on the server and two outgoing mails in the agent queue, lets
 * EMailReceiveSendMain run two rounds, and stops it. The first two tests only read what those
 * rounds wrote, in workbooks named by the current week or day. The third starts
 * EMailProcessingMain over the same base folder and watches the agent's log.
 */
package com.alvavia.sfip.management.clioam.thread.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvavia.sfip.api.DefaultSfipApiContext;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.management.clioam.LocalSshServer;
import com.alvavia.sfip.management.clioam.TestHome;
import com.alvavia.sfip.module.util.SystemUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.regaltec.emacd.agent.EMACDAgent;
import com.regaltec.nma.collector.common.ExcelUtil;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Two rounds of EMailReceiveSendMain against GreenMail (SMTP 3025, POP3 3110 on 127.0.0.1) and an
 * SFTP node, then EMailProcessingMain over the agent folder it filled.
 */
public class EMailJobsTest {
	/**
	 * Header row of the server-conf sheet; the data rows below follow this column order.
	 */
	private static final String[] SERVER_TITLE = { "name", "note", "pop3Host", "pop3Port", "smtpHost", "smtpPort", "user", "password", "sender", "backupTo" };
	private static GreenMail mail;
	private static LocalSshServer node;
	private static File base;
	/**
	 * Computed once at class load and reused in every queue file name the tests build.
	 */
	private static String week = ExcelUtil.getWeekDescription();

	/**
	 * Each job gets a fresh context carrying only a name; no Spring context is set.
	 */
	static SfipApiContext context(String name) {
		SfipApiContext c = new DefaultSfipApiContext();
		c.setContextName(name);
		return c;
	}

	@BeforeClass
	public static void twoRounds() throws Exception {
		// SMTP on 3025 takes the test's mails and the job's sends, and POP3 on 3110 lets the job
		// fetch mailboxes; both bind to loopback.
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", "smtp"), new ServerSetup(3110, "127.0.0.1", "pop3") });
		mail.start();
		// acd is the account of box1, other belongs to box2, which is never read, and ops receives
		// what the job sends.
		mail.setUser("acd@127.0.0.1", "acd", "acd");
		mail.setUser("other@127.0.0.1", "other", "other");
		mail.setUser("ops@127.0.0.1", "ops", "ops");
		node = new LocalSshServer();
		base = Files.createTempDirectory("emailacd").toFile();
		new File(base, "EMailACDAgent").mkdirs();
		new File(base, "EMailACDServer").mkdirs();
		// the node keeps the same folders, inside its SFTP root
		new File(node.root.toFile(), base + "/EMailACDAgent/queue.receive/IMON.disk").mkdirs();
		// Node 13 points at the in-process SSH server on its own port.
		TestHome.nodeConf(TestHome.node(13, "127.0.0.1", "sfip", "sfip", String.valueOf(node.port())));
		// Both settings name the same base, so the receive/send job and the inbox processor share
		// the EMailACDAgent and EMailACDServer folders.
		Files.write(new File(TestHome.CONFIG, "sfipManagerConf.properties").toPath(),
				("sfipManager.managers.mail.emailacdfolder=" + base + "\nsfipManager.managers.inbox.EmailACDFolder=" + base).getBytes());

		String conf = base + "/EMailACDServer/emailConfFile.xls";
		ExcelUtil.write(conf, "server-conf", SERVER_TITLE);
		ExcelUtil.append(conf, "server-conf", new String[] { "box1", "", "127.0.0.1", "3110", "127.0.0.1", "3025", "acd", "acd", "acd@127.0.0.1", "" });
		// skipped: no SMTP host
		ExcelUtil.append(conf, "server-conf", new String[] { "box2", "", "127.0.0.1", "3110", "", "3025", "other", "other", "other@127.0.0.1", "" });
		// Rule columns: r1 sends mails whose subject matches .*ALARM.* to appId IMON, itemId disk
		// and reader ops.
		ExcelUtil.write(conf, "receive-conf", new String[] { "rule", "note", "server", "expression", "appId", "note", "itemId", "note", "reader", "uploadNode" });
		ExcelUtil.append(conf, "receive-conf", new String[] { "r1", "", "box1", "subject =~ '.*ALARM.*'", "IMON", "", "disk", "", "ops", "" });
		// skipped: its server is not configured (it would match every mail)
		ExcelUtil.append(conf, "receive-conf", new String[] { "r2", "", "box2", "true", "WRONG", "", "x", "", "ops", "" });
		ExcelUtil.write(conf, "send-conf", new String[] { "sender", "note", "server" });
		ExcelUtil.append(conf, "send-conf", new String[] { "app@127.0.0.1", "", "box1" });

		// a mail without a Message-ID
		MimeMessage alarm = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup())) {
			protected void updateMessageID() {
			}
		};
		alarm.setFrom("Monitor <mon@127.0.0.1>");
		alarm.setRecipients(MimeMessage.RecipientType.TO, "acd@127.0.0.1");
		alarm.setSubject("ALARM disk 97%");
		alarm.setText("disk /data is 97% full");
		GreenMailUtil.sendMimeMessage(alarm);
		// A mail for acd that no rule matches; it still enters the overall receive queue.
		GreenMailUtil.sendTextEmail("acd@127.0.0.1", "mon@127.0.0.1", "hello", "no rule for this", mail.getSmtp().getServerSetup());
		// This mail is for box2's account, so it should remain on the server.
		GreenMailUtil.sendTextEmail("other@127.0.0.1", "mon@127.0.0.1", "ALARM other", "box2 is not read", mail.getSmtp().getServerSetup());
		EMACDAgent agent = EMACDAgent.getInstance(base + "/EMailACDAgent/");
		agent.writeEmail("app@127.0.0.1", "ops@127.0.0.1", "m-1", null, null, null, null, "daily report", null, "all fine", SystemUtil.getLocalHostAddress(), null);
		// no send-conf for this sender
		agent.writeEmail("nobody@127.0.0.1", "ops@127.0.0.1", "m-2", null, null, null, null, "lost", null, "never sent", SystemUtil.getLocalHostAddress(), null);

		EMailReceiveSendMain main = new EMailReceiveSendMain();
		main.setSfipApiContext(context("mail"));
		// start() returns 0 and the rounds run on other threads, so the test has to wait for them.
		assertEquals(0, main.start());
		// Waits up to 300 × 100 ms = 30 s for the first mail to reach ops, which marks the end of
		// the first send step.
		for (int i = 0; i < 300 && mail.getReceivedMessagesForDomain("ops@127.0.0.1").length == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(28000); // one more receive and send round (sends come 11 s into each 23 s round)
		// Asks the job to stop, then polls isEnd() for up to 10 s.
		main.toBeginExit();
		for (int i = 0; i < 100 && !main.isEnd(); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		mail.stop();
		node.stop();
	}

	/**
	 * The returned rows include the header; the send test relies on a null result when the
	 * workbook is absent.
	 */
	private static String[][] sheet(String path, String name) {
		return ExcelUtil.readExcelToTable(path, name);
	}

	@Test
	public void receivedMailIsQueuedDispatchedByItsRuleAndUploadedToTheNode() throws Exception {
		String[][] all = sheet(base + "/EMailACDServer/queue.receive/all.queue.receive." + week + ".xls", "queue.receive");
		// The header plus two rows, the alarm and the unmatched hello; the box2 mail was never
		// fetched.
		assertEquals(3, all.length);
		String sub = "IMON.disk/IMON.disk.queue.receive." + week + ".xls";
		String[][] dispatched = sheet(base + "/EMailACDServer/queue.receive/" + sub, "queue.receive");
		// The header plus only the alarm, the one subject r1 matched.
		assertEquals(2, dispatched.length);
		assertEquals("ALARM disk 97%", dispatched[1][4]);
		assertEquals("mon@127.0.0.1", dispatched[1][0]);
		assertEquals("IMON", dispatched[1][9]);
		assertEquals("disk", dispatched[1][10]);
		assertEquals("ops", dispatched[1][13]);
		assertTrue(dispatched[1][7].startsWith("disk /data is 97% full"));
		// Column 6 is empty for the alarm, which was sent without a Message-ID.
		assertEquals("", dispatched[1][6]);
		// Column 17 holds the mailbox user that fetched the mail.
		assertEquals("acd", dispatched[1][17]);
		assertEquals(2, sheet(base + "/EMailACDAgent/queue.receive/" + sub, "queue.receive").length);
		// The agent copy and the copy uploaded to the node over SFTP carry the same two rows.
		assertEquals(2, sheet(node.root + "/" + base + "/EMailACDAgent/queue.receive/" + sub, "queue.receive").length);
		// the unmatched mail stays OTHER and goes nowhere else; box2 was never read
		assertEquals("OTHER", all[2][9]);
		// Only the IMON.disk folder exists: the unmatched mail got no OTHER folder and rule r2 no
		// WRONG folder.
		assertEquals(1, new File(base, "EMailACDServer/queue.receive").list((d, n) -> n.startsWith("IMON") || n.startsWith("WRONG") || n.startsWith("OTHER")).length);
		// The acd mailbox is empty, so fetched mails were removed from the server; other still
		// holds its one mail.
		assertEquals(0, mail.getReceivedMessagesForDomain("acd@127.0.0.1").length);
		assertEquals(1, mail.getReceivedMessagesForDomain("other@127.0.0.1").length);
	}

	@Test
	public void queuedMailGoesOutOnceAndItsResultIsRecorded() throws Exception {
		MimeMessage[] sent = mail.getReceivedMessagesForDomain("ops@127.0.0.1");
		// Exactly one copy arrives although the job ran two send rounds, and the queued mail from
		// nobody is absent.
		assertEquals(1, sent.length);
		assertTrue(sent[0].getSubject(), sent[0].getSubject().startsWith("daily report[e-mail ACD:Server:"));
		// The From address is box1's sender column, not the queued app@ sender.
		assertEquals("acd@127.0.0.1", sent[0].getFrom()[0].toString());
		assertTrue(GreenMailUtil.getBody(sent[0]).contains("all fine"));
		String day = ExcelUtil.getDayDescription();
		// The record sits under queue.send in a folder per sender, in a file named by sender, day
		// and local address.
		String record = base + "/EMailACDServer/queue.send/app@127.0.0.1/app@127.0.0.1.send.record." + day + "." + SystemUtil.getLocalHostAddress() + ".xls";
		String[][] rows = sheet(record, "send.record");
		assertEquals(2, rows.length);
		// Column 19 of the single record begins with "0,", the recorded result of the send.
		assertTrue(rows[1][19], rows[1][19].startsWith("0,"));
		// the sender without send-conf is skipped and leaves no record
		assertNull(sheet(record.replace("app@", "nobody@"), "send.record"));
	}

	@Test
	public void inboxProcessingReadsEveryImonQueue() throws Exception {
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		Logger agentLog = (Logger) LoggerFactory.getLogger(EMACDAgent.class);
		// INFO level so the agent's readEmailInBox line is not filtered out.
		agentLog.setLevel(ch.qos.logback.classic.Level.INFO);
		agentLog.addAppender(events);
		EMailProcessingMain inbox = new EMailProcessingMain();
		inbox.setSfipApiContext(context("inbox"));
		assertEquals(0, inbox.start());
		// Waits up to 10 s for the agent's first log line before asking the inbox processor to
		// stop.
		for (int i = 0; i < 100 && events.list.isEmpty(); i++) {
			Thread.sleep(100);
		}
		inbox.toBeginExit();
		// The IMON.disk queue filled by the receive rounds holds one mail.
		assertEquals("readEmailInBox(IMON,disk): 1 mail(s)", events.list.get(0).getFormattedMessage());
	}
}
