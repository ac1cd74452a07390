/*
 * Boots the standalone manager and several of its manager threads in a home under the working
 * directory, and checks their effects through a shared recorder. A class-wide Spring context,
 * "app-test", holds a sample bean and the Recorder and is registered in DefaultSfipRegistry, so
 * lookups by app and bean name reach it. Every Recorder callback appends to the static calls list,
 * which tests poll with await. Each test writes its own sfipManagerConf.properties, and the @After
 * hook deletes the stop flag and clears calls so counts start at zero. Shipped files are copied
 * from the sfipManagementCenter folder four levels up, so the working directory matters.
 */
package com.alvavia.sfip.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.DefaultSfipApiContext;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;
import com.alvavia.sfip.api.service.HellWordBeanInterface;
import com.alvavia.sfip.api.service.HellWordBeanSfipDubboInterface;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.esb.cfg.LoadFlowCfg;
import com.alvavia.sfip.esb.service.AsyncForwardingConsumer;
import com.alvavia.sfip.management.clioam.TestHome;
import com.alvavia.sfip.management.conf.AutoLoadFlow;
import com.alvavia.sfip.management.service.SfipRegistryManagerService;
import com.alvavia.sfip.management.service.impl.HellWordBeanInterfaceImpl;
import com.alvavia.sfip.management.service.request.SfipRegistryManagerServiceRequest;
import com.alvavia.sfip.module.util.DateUtil;
import com.alvavia.sfip.monitor.melog.LogsExceptionCollector;
import com.alvavia.sfip.monitor.melog.LogsExceptionCollectorJob;
import com.regaltec.nma.collector.common.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.GenericApplicationContext;

/** The standalone start, its manager threads and the services, in a home of target/home. */
public class StandaloneTest {
	/**
	 * The same ../config folder that TestHome writes into.
	 */
	static final File CONFIG = TestHome.CONFIG;
	/**
	 * Its can.stop.flag decides whether the standalone main keeps running: the first test writes
	 * false, later true, and expects main to end.
	 */
	static final File FLAG = new File(CONFIG, "sfipManagerCanEnd.properties");
	/**
	 * Copy-on-write because manager threads add entries while the test thread reads the size and
	 * elements.
	 */
	static final List<Object> calls = new CopyOnWriteArrayList<Object>();
	private static GenericApplicationContext appTest;

	/**
	 * One bean serves three roles, load-flow configuration, monitor notification and forwarding
	 * target, so every call shows up in calls.
	 */
	public static class Recorder implements LoadFlowCfg, MonitorNotification {
		public int loadFlow() {
			calls.add("loadFlow");
			return 0;
		}

		public MonitorNotificationResult notification(MonitorNotificationObject o) {
			calls.add(o);
			return new MonitorNotificationResult();
		}

		/**
		 * Reached through the forwarding table's service and method columns; it returns its input
		 * unchanged.
		 */
		public String take(String text) {
			calls.add(text);
			return text;
		}
	}

	@BeforeClass
	public static void home() throws Exception {
		TestHome.nodeConf();
		// The shipped exec.os.cmd.sh is copied into the working directory and marked executable so
		// it can be run from there.
		Files.copy(new File("../../../../sfipManagementCenter/bin/exec.os.cmd.sh").toPath(), new File("exec.os.cmd.sh").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		new File("exec.os.cmd.sh").setExecutable(true);
		appTest = new GenericApplicationContext();
		appTest.registerBean("hellWordBeanImpl", HellWordBeanInterfaceImpl.class);
		appTest.registerBean("recorder", Recorder.class);
		// refresh() has to come after registerBean and before the context is registered; Spring
		// refuses getBean on a context that was never refreshed.
		appTest.refresh();
		DefaultSfipRegistry.register("app-test", appTest);
	}

	@AfterClass
	public static void leave() {
		// Removes app-test so the registry does not carry it into other test classes.
		DefaultSfipRegistry.unregister("app-test");
	}

	@After
	public void clear() {
		// Keeps one test's stop request or recorded calls from reaching the next test.
		FLAG.delete();
		calls.clear();
	}

	static void managerConf(String... lines) throws IOException {
		Files.write(new File(CONFIG, "sfipManagerConf.properties").toPath(), String.join("\n", lines).getBytes());
	}

	static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 150 × 100 ms = 15 s, then checks once more so the failure message names what
		// never happened.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	static void shippedManagementContext() throws IOException {
		// Puts the shipped Spring context and its properties in ../config for tests that start the
		// management app from file:../config.
		for (String f : new String[] { "sfip-management-spring-context.xml", "sfip-management.properties" }) {
			Files.copy(new File("../../../../sfipManagementCenter/config/" + f).toPath(), new File(CONFIG, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Manager threads given a null Spring context find app-test through the registry by app name
	 * instead.
	 */
	static SfipApiContext context(String name, GenericApplicationContext ctx) {
		SfipApiContext c = new DefaultSfipApiContext();
		c.setContextName(name);
		c.setContext(ctx);
		return c;
	}

	@Test
	public void startRegistersTheContextsRunsTheManagersAndStopsOnTheFlag() throws Exception {
		shippedManagementContext();
		// A single manager context, asyncForwarding, driven by AsyncForwardingConsumer.
		managerConf("sfipManager.managers.contexts=asyncForwarding",
				"sfipManager.managers.asyncForwarding.classname=" + AsyncForwardingConsumer.class.getName());
		Files.write(FLAG.toPath(), "can.stop.flag=false".getBytes());
		// main blocks until it is told to stop, so it runs on its own thread while runningPlatform
		// checks the live system.
		Thread main = new Thread(() -> SfipMagagerStandalone.main(new String[] { "file:../config/sfip-management-spring-context.xml" }));
		main.start();
		try {
			runningPlatform();
		} finally {
			// Written in finally so main is told to stop even when a check fails; join then waits
			// up to 20 s.
			Files.write(FLAG.toPath(), "can.stop.flag=true".getBytes());
			main.join(20000);
		}
		assertFalse(main.isAlive());
		// After a normal stop the management app is no longer registered.
		assertFalse(DefaultSfipRegistry.getAppNameList().contains("sfip-management"));
	}

	private static void runningPlatform() throws Exception {
		// Registration happens after main starts on another thread, hence the wait.
		await("management app registered", () -> DefaultSfipRegistry.getAppNameList().contains("sfip-management"));
		// Starting the platform leaves a ../webapps directory.
		assertTrue(new File("../webapps").isDirectory());

		SfipRegistryManagerService registry = (SfipRegistryManagerService) DefaultSfipRegistry.getLocacBean("sfip-management", "sfipRegistryManagerService");
		// The registry service reports the same app list as DefaultSfipRegistry itself.
		assertEquals(DefaultSfipRegistry.getAppNameList(), registry.getAppNameList(new SfipRegistryManagerServiceRequest()).getResult());

		// a cross-app call: the called bean knows which app it serves and which app called it
		HellWordBeanSfipDubboInterface caller = (HellWordBeanSfipDubboInterface) DefaultSfipRegistry.getLocacBean("sfip-management", "callOtherAppBeanTest");
		HelloWordRequest request = new HelloWordRequest();
		request.setAppName("app-test");
		request.setBeanName("hellWordBeanImpl");
		// callOtherAppBeanTest passes the request to the app and bean it names, here
		// HellWordBeanInterfaceImpl in app-test.
		HelloWordResponse response = caller.helloWord(request);
		assertTrue(response.getResult(), response.getResult().startsWith("sfip appaction [app-test] receive[helloWord] from [sfip-management]"));
		// The reply also lists the apps registered at that moment, app-test and sfip-management.
		assertTrue(response.getResult(), response.getResult().contains("AppNameList is [app-test,sfip-management]"));
		// the bean found for one request does not answer a later request for another app
		HelloWordRequest other = new HelloWordRequest();
		other.setAppName("alvavia-sfip-test-serviceapi");
		other.setBeanName("hellWordBean1");
		// That app is not registered here, so the reply lacks the greeting prefix.
		assertFalse(caller.helloWord(other).getResult().startsWith("sfip appaction"));
		// an unknown app fails over to the "app:bean" named in msg
		request.setAppName("nowhere");
		request.setMsg("app-test:hellWordBeanImpl");
		// With an unknown appName, the "app:bean" text in msg is used, and the bean reports that
		// it received that text.
		assertTrue(caller.helloWord(request).getResult().contains("receive[app-test:hellWordBeanImpl]"));
		request.setMsg("nowhere:bean");
		// When msg also names an unknown app, the reply suggests another input.
		assertTrue(caller.helloWord(request).getResult().contains("You can also try input"));
	}

	@Test
	public void aContextThatFailsToStartStopsTheOnesAlreadyStarted() throws Exception {
		shippedManagementContext();
		try {
			// The first path loads; the second does not exist, so main throws a RuntimeException.
			SfipMagagerStandalone.main(new String[] { "file:../config/sfip-management-spring-context.xml", "nosuch-spring-context.xml" });
			fail();
		} catch (RuntimeException expected) {
		}
		// The context from the first path is taken down again: no registration remains and nothing
		// answers on port 8080.
		assertFalse(DefaultSfipRegistry.getAppNameList().contains("sfip-management"));
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", 8080)) {
			fail("the web-app server still listens");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void registryLooksUpBeansOfRegisteredAppsOnly() {
		// An unregistered app gives null, while a missing bean in a registered app throws Spring's
		// NoSuchBeanDefinitionException.
		assertNull(DefaultSfipRegistry.getLocacBean("nowhere", "recorder"));
		assertTrue(DefaultSfipRegistry.getLocacBean("app-test", "recorder") instanceof Recorder);
		try {
			DefaultSfipRegistry.getLocacBean("app-test", "absent");
			fail();
		} catch (NoSuchBeanDefinitionException expected) {
		}
	}

	@Test
	public void managerReturnsMinusOneWithoutSettingsAndMinusTwoWithoutContexts() throws Exception {
		new File(CONFIG, "sfipManagerConf.properties").delete();
		// execute() returns -1 when sfipManagerConf.properties is absent.
		assertEquals(-1, new SfipMagagerStandalone(context("m", appTest)).execute());
		managerConf("sfipManager.managers.contexts=");
		// An empty contexts list returns -2.
		assertEquals(-2, new SfipMagagerStandalone(context("m", appTest)).execute());
		// a manager class that cannot load fails the start and is skipped at stop
		managerConf("sfipManager.managers.contexts=gone", "sfipManager.managers.gone.classname=no.such.Manager");
		SfipMagagerStandalone manager = new SfipMagagerStandalone(context("m", appTest));
		assertEquals(-1, manager.execute());
		// stop() still returns 0 after the failed start, skipping the class that never loaded.
		assertEquals(0, manager.stop());
	}

	@Test
	public void queuedRequestsRunThroughTheForwardingProxy() throws Exception {
		// The forwarding table is rebuilt in ../config on every run.
		String table = "../config/t_alvavia_esb_forwarding.xls";
		new File(table).delete();
		ExcelUtil.write(table, "ASYNC", new String[] { "id", "note", "consumers", "next", "class", "and1", "and2", "or1", "or2", "service", "method", "req", "resp", "reqT", "respT" });
		// One ASYNC route: consumer A, next B, column and1 true, and the target is recorder.take
		// with String request and response.
		ExcelUtil.append(table, "ASYNC", new String[] { "1", "", "A", "B", "java.lang.String", "true", "", "", "", "recorder", "take", "java.lang.String", "java.lang.String", "", "" });
		AsyncForwardingConsumer consumer = new AsyncForwardingConsumer();
		consumer.setSfipApiContext(context("asyncForwarding", appTest));
		// All twelve requests are queued through the static append before the consumer starts, so
		// it finds a full queue.
		for (int i = 0; i < 12; i++) {
			ForwardingRequest request = new ForwardingRequest();
			request.setRootConsumer("ASYNC");
			request.setCurrentConsumer("A");
			request.setHistoryConsumerLocus("R");
			request.setPayload("job " + i);
			AsyncForwardingConsumer.append(request);
		}
		consumer.start();
		await("12 requests served", () -> calls.size() == 12);
		consumer.toBeginExit();
		// The twelfth entry is job 11, so requests were served in queue order.
		assertEquals("job 11", calls.get(11));
	}

	@Test
	public void autoLoadFlowCallsTheNamedLoadFlowCfgEveryCycle() throws Exception {
		// A 1-second cycle, with the recorder in app-test named as the LoadFlowCfg.
		managerConf("sfipManager.managers.flow.cycle.second=1", "sfipManager.managers.flow.loadflowcfg.appname=app-test",
				"sfipManager.managers.flow.loadflowcfg.beanname=recorder");
		AutoLoadFlow flow = new AutoLoadFlow();
		flow.setSfipApiContext(context("flow", null));
		flow.start();
		// Two or more calls show the load is repeated each cycle, not run once.
		await("two reloads", () -> calls.size() >= 2);
		flow.toBeginExit();
		assertEquals("loadFlow", calls.get(0));
	}

	/**
	 * Writes a one-row collector workbook for log, with lastrows as the count of lines already
	 * read. Then it points the manager settings at that workbook and registers the job bean in
	 * app-test on first use.
	 */
	private static File logsConf(File log, String lastrows) throws IOException {
		File conf = new File("../config/logsExceptionCollector.xls");
		conf.delete();
		// 24 header columns; the data row fills fewer.
		String[] title = new String[24];
		java.util.Arrays.fill(title, "col");
		ExcelUtil.write(conf.getPath(), "LogsExceptionCollector", title);
		// Columns the tests use: 0 monitor id, 6 lines already read, 8 notification receiver, 9
		// log path and 12 a grep that keeps ERROR lines; the job fills the dates in 4 and 5.
		ExcelUtil.append(conf.getPath(), "LogsExceptionCollector", new String[] { "7", "app", "1", "", "", "", lastrows, "100",
				"13800000000", log.getAbsolutePath(), "", "", "|grep ERROR" });
		managerConf("sfipManager.managers.logs.conffile=" + conf.getAbsolutePath(), "sfipManager.managers.logs.cycle.minute=1",
				"sfipManager.managers.logs.collector.job.appname=app-test", "sfipManager.managers.logs.collector.job.beanname=job",
				"sfipManager.managers.logs.notification.appname=app-test", "sfipManager.managers.logs.notification.beanname=recorder");
		if (!appTest.containsBean("job")) {
			// Registered once, because appTest lives for the whole class; later tests reuse the
			// same job object.
			appTest.getBeanFactory().registerSingleton("job", new LogsExceptionCollectorJob());
		}
		return conf;
	}

	private static String[] sheetRow(File conf) {
		// Index 1 is the single data row below the header.
		return ExcelUtil.readExcelToTable(conf.getPath(), "LogsExceptionCollector")[1];
	}

	@Test
	public void collectorAlarmsNewErrorLinesAndRecordsTheRowWhenDue() throws Exception {
		File dir = Files.createTempDirectory("applogs").toFile();
		File log = new File(dir, "app.log");
		Files.write(log.toPath(), "ok 1\nERROR disk full\nok 2\nERROR no route\n".getBytes());
		// lastrows 0 means all four lines of the log are new.
		File conf = logsConf(log, "0");
		LogsExceptionCollector collector = new LogsExceptionCollector();
		collector.setSfipApiContext(context("logs", null));
		collector.start();
		await("alarm raised", () -> calls.size() == 1);
		collector.toBeginExit();
		MonitorNotificationObject alarm = (MonitorNotificationObject) calls.get(0);
		assertEquals("7", alarm.getMonitorId());
		assertEquals("13800000000", alarm.getReceiver());
		// Both ERROR lines are joined with no separator after #CONTENT:.
		assertTrue(alarm.getRequestData(), alarm.getRequestData().endsWith("#CONTENT:ERROR disk fullERROR no route"));
		// Column 6 becomes 4, the number of lines now read, and column 5 a later date than column
		// 4.
		await("sheet updated", () -> "4".equals(sheetRow(conf)[6]));
		String[] row = sheetRow(conf);
		assertTrue(DateUtil.toDateFromStr(row[5]).after(DateUtil.toDateFromStr(row[4])));

		// not due yet: nothing is collected, the row stays as it is
		Files.write(log.toPath(), "ERROR again\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		LogsExceptionCollectorJob job = (LogsExceptionCollectorJob) appTest.getBean("job");
		// The job runs again at once; with a 1-minute cycle the row is not due, so the appended
		// line is not read.
		job.execute(context("logs", null));
		assertEquals(1, calls.size());
		assertEquals("4", sheetRow(conf)[6]);
	}

	@Test
	public void missingLogFileCountsAsEmptyAndTheRowIsRecorded() throws Exception {
		// Points the row at a log that does not exist.
		File conf = logsConf(new File(Files.createTempDirectory("applogs").toFile(), "absent.log"), "0");
		((LogsExceptionCollectorJob) appTest.getBean("job")).execute(context("logs", null));
		assertTrue(calls.isEmpty());
		// Column 5 is stamped even though nothing was read, and the count stays 0.
		assertFalse(sheetRow(conf)[5].isEmpty());
		assertEquals("0", sheetRow(conf)[6]);
	}

	@Test
	public void rolledLogIsCollectedFromTheOldFileThenTheNewOne() throws Exception {
		File dir = Files.createTempDirectory("applogs").toFile();
		File log = new File(dir, "app.log");
		Files.write(log.toPath(), "ERROR new file\nok\n".getBytes());
		StringBuilder old = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			old.append(i == 5 ? "ERROR before roll\n" : "ok\n");
		}
		// A rolled file named app.<today>.1.log in the same folder; its five lines end with the
		// only ERROR.
		Files.write(new File(dir, "app." + DateUtil.toStrFromDate(new Date(), "yyyy-MM-dd") + ".1.log").toPath(), old.toString().getBytes());
		File conf = logsConf(log, "4");
		LogsExceptionCollectorJob job = (LogsExceptionCollectorJob) appTest.getBean("job");
		job.execute(context("logs", null));
		assertEquals(1, calls.size());
		assertTrue(((MonitorNotificationObject) calls.get(0)).getRequestData().endsWith("#CONTENT:ERROR before rollERROR new file"));
		// The count restarts on the new file and equals its two lines.
		assertEquals("2", sheetRow(conf)[6]);
	}
}
