/*
 * Exercises several module utilities against real backends: DBSimpleOpt on an in-memory H2
 * database, DubboExceptionParse on three exception message forms, EmailWriteAgent writing to its
 * spreadsheet queue, PasswordDecrypter against a jasypt encryptor, and DateUtil round trips. The
 * mail test writes under a fixed absolute folder and cleans up in finally.
 */
package com.alvavia.sfip.module.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.common.Version;
import com.alibaba.dubbo.rpc.RpcException;
import com.alvavia.sfip.api.DefaultSfipException;
import com.alvavia.sfip.module.util.email.EmailWriteAgent;
import com.alvavia.sfip.module.util.exception.DubboExceptionContent;
import com.alvavia.sfip.module.util.exception.DubboExceptionParse;
import com.regaltec.nma.collector.common.ExcelUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;

public class UtilJobsTest {

	@Test
	public void executeUpdateBindsParametersThroughTheMappedDataSource() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the table survives between separate calls and the final check.
		ds.setURL("jdbc:h2:mem:sfip;DB_CLOSE_DELAY=-1");
		DBMapping mapping = new DBMapping();
		mapping.setDataSource(ds);
		DBSimpleOpt opt = new DBSimpleOpt();
		// DBSimpleOpt takes its connections from the DataSource inside the DBMapping.
		opt.setOpt(mapping);
		opt.executeUpdate("create table t_node(id int, name varchar(20))");
		// The quote in a'b goes in as a bound parameter, and the return is the update count, 1
		// row.
		assertEquals(1, opt.executeUpdate("insert into t_node values(?, ?)", 1, "a'b"));
		assertEquals(1, opt.executeUpdate("insert into t_node values(?, ?)", 2, "c"));
		// Both rows have id greater than 0, so the update count is 2.
		assertEquals(2, opt.executeUpdate("update t_node set name = ? where id > ?", "z", 0));
		// A fresh connection confirms the rows really changed, not just the count returned.
		try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("select count(*) from t_node where name = 'z'")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	public void dubboParserReadsTheThreeMessageForms() {
		// The message is built with the running Dubbo version so that it matches the text the
		// parser expects.
		DubboExceptionContent noProvider = DubboExceptionParse.parseException(new RpcException(RpcException.FORBIDDEN_EXCEPTION,
				"Failed to invoke the method hello in the service com.x.HelloService. No provider available for the service com.x.HelloService"
						+ " from registry 127.0.0.1:2181 on the consumer 127.0.0.1 using the dubbo version " + Version.getVersion() + "."
						+ " Please check if the providers have been started. interface=x&pid=4242&side=consumer&timestamp=1"));
		assertEquals("com.x.HelloService", noProvider.getService());
		assertEquals("127.0.0.1:2181", noProvider.getProviderUrl());
		assertEquals("127.0.0.1", noProvider.getConsumer());
		// The consumer pid is read from the pid parameter near the end of the message.
		assertEquals("4242", noProvider.getConsumerPid());
		assertEquals("hello", noProvider.getMethods());
		assertEquals(RpcException.FORBIDDEN_EXCEPTION, noProvider.getDubboRpcExceptionCode());

		DubboExceptionContent timeout = DubboExceptionParse.parseException(new RpcException(RpcException.TIMEOUT_EXCEPTION,
				"Failed to invoke the method hello in the service com.x.HelloService. Tried 1 times of the providers [127.0.0.1:20880]"
						+ " (1/1) from the registry 127.0.0.1:2181 on the consumer 127.0.0.1 using the dubbo version " + Version.getVersion() + "."
						+ " Last error is: Invoke remote method timeout. method: hello, provider: dubbo://x?pid=7&pid=7&side=consumer&timestamp=1"));
		assertEquals("com.x.HelloService", timeout.getService());
		// In the timeout form the provider address is read from inside the square brackets.
		assertEquals("127.0.0.1:20880", timeout.getProviderUrl());
		assertEquals("127.0.0.1", timeout.getConsumer());
		assertEquals("hello", timeout.getMethods());
		assertEquals(RpcException.TIMEOUT_EXCEPTION, timeout.getDubboRpcExceptionCode());

		DubboExceptionContent creation = DubboExceptionParse.parseException(new BeanCreationException(
				"x; nested exception is org.springframework.beans.factory.BeanCreationException: Error creating bean with name 'helloService'"
						+ ": FactoryBean threw exception on object creation; nested exception is java.lang.IllegalStateException:"
						+ " Failed to check the status of the service com.x.HelloService. No provider available for the service com.x.HelloService"
						+ " from the url zookeeper://127.0.0.1:2181/com.alibaba.dubbo.registry.RegistryService?application=a"
						+ "&methods=hello,bye&pid=99&side=consumer&timestamp=1 to the consumer 127.0.0.1 use dubbo version " + Version.getVersion()));
		// For a bean creation failure the service is the quoted bean name, not the interface name.
		assertEquals("helloService", creation.getService());
		// The registry address is cut just after host and port.
		assertEquals("zookeeper://127.0.0.1:2181/", creation.getProviderUrl());
		assertEquals("127.0.0.1", creation.getConsumer());
		assertEquals("99", creation.getConsumerPid());
		// Methods are read from the methods parameter, commas included.
		assertEquals("hello,bye", creation.getMethods());
		// The exception is not an RpcException, so the code stays 0.
		assertEquals(0, creation.getDubboRpcExceptionCode());
	}

	@Test
	public void writtenMailIsQueuedUnderTheAgentFolder() throws Exception {
		File agent = new File("/opt/java/mule-standalone-link/setup/EMailACDAgent/");
		// Remembered so that finally removes only what this test created: the sender's queue
		// subfolder if the agent folder was already there, otherwise the whole tree.
		boolean existed = agent.exists();
		try {
			// writeEmail returns the spreadsheet row it wrote, so that row is read back from the
			// day's file.
			int row = new EmailWriteAgent().writeEmail("ops@127.0.0.1", "dev@127.0.0.1", null, null, null,
					"disk full", "<b>97%</b>", null);
			assertTrue(row >= 1);
			// The queue file is named after the sender and the day string from
			// ExcelUtil.getDayDescription.
			String file = agent + "/queue.send/ops@127.0.0.1/ops@127.0.0.1.queue.send." + ExcelUtil.getDayDescription() + ".xls";
			String[] mail = ExcelUtil.readExcelToTable(file, "queue.send")[row];
			assertEquals("ops@127.0.0.1", mail[0]);
			// Column 2 is an id that starts with the local host address and a dash.
			assertTrue(mail[2], mail[2].startsWith(SystemUtil.getLocalHostAddress() + "-"));
			assertEquals("dev@127.0.0.1", mail[9]);
			// The subject is stored with that id appended in parentheses.
			assertEquals("disk full(" + mail[2] + ")", mail[12]);
			assertEquals("html", mail[14]);
			assertEquals("<b>97%</b>", mail[15]);
		} finally {
			FileUtils.deleteDirectory(existed ? new File(agent, "queue.send/ops@127.0.0.1") : new File("/opt/java/mule-standalone-link"));
		}
	}

	@Test
	public void passwordDecrypterDecryptsOneOrManyAndRefusesAWrongKey() throws Exception {
		// The encryptor uses the same password as the decrypter below, so decrypt must reverse
		// encrypt.
		StandardPBEStringEncryptor enc = new StandardPBEStringEncryptor();
		enc.setPassword("127.0.0.9");
		PasswordDecrypter decrypter = new PasswordDecrypter("127.0.0.9");
		assertEquals("secret", decrypter.decrypt(enc.encrypt("secret")));
		assertArrayEquals(new String[] { "a", "b" }, decrypter.decrypt(new String[] { enc.encrypt("a"), enc.encrypt("b") }));
		try {
			// A decrypter with another key must fail with DefaultSfipException rather than return
			// wrong text.
			new PasswordDecrypter("wrong").decrypt(enc.encrypt("secret"));
			fail();
		} catch (DefaultSfipException expected) {
		}
	}

	@Test
	public void dateUtilRoundTrips() throws Exception {
		String now = DateUtil.now();
		// The pattern keeps whole seconds only, so parsing and formatting again gives back the
		// same text.
		assertEquals(now, DateUtil.toStrFromDate(DateUtil.toDateFromStr(now), DateUtil.PATTERN));
		long millis = DateUtil.toDateFromStr("2026-12-17 08:09:10").getTime();
		assertEquals("2026-12-17 08:09:10", DateUtil.toStrFromLongDate(millis));
		// Characters from index 11 on skip the ten-character date and the space, leaving only the
		// time.
		assertEquals("08:09:10", DateUtil.toStrFromLongDate(millis).substring(11));
		assertEquals("2026-12-17", DateUtil.toStrFromDate(new Date(millis), "yyyy-MM-dd"));
	}
}
