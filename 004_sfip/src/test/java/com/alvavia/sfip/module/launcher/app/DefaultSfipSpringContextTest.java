/*
 * Checks that a DefaultSfipSpringContext built from an empty beans file takes its app name from
 * the file name, count from count-spring-context.xml. After start and stop, exactly one
 * ContextClosedEvent must have been seen, and the private shutdownHook field of
 * AbstractApplicationContext, read by reflection, must be null.
 */
package com.alvavia.sfip.module.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.support.AbstractApplicationContext;

public class DefaultSfipSpringContextTest {
	/**
	 * Static, so ClosedCounter instances all add to one count; nothing resets it between tests.
	 */
	static int closedEvents;

	public static class ClosedCounter implements ApplicationListener<ContextClosedEvent> {
		public void onApplicationEvent(ContextClosedEvent event) {
			closedEvents++;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stopClosesOnceAndLeavesNoShutdownHook() throws Exception {
		File xml = tmp.newFile("count-spring-context.xml");
		Files.write(xml.toPath(), ("<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd'/>").getBytes());
		DefaultSfipSpringContext ctx = new DefaultSfipSpringContext("file:" + xml.getAbsolutePath());
		assertEquals("count", ctx.getAppName());
		ctx.addApplicationListener(new ClosedCounter());
		ctx.start();
		ctx.stop();
		assertEquals(1, closedEvents);
		Field hook = AbstractApplicationContext.class.getDeclaredField("shutdownHook");
		hook.setAccessible(true);
		assertNull(hook.get(ctx));
	}
}
