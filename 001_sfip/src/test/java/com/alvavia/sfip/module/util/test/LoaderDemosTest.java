/*
 * Checks what the class-loader demo programs print, by running each main with standard output
 * caught in a buffer and searching that text for expected fragments. The run helper restores the
 * real System.out in a finally block, so a main that throws cannot leave later tests writing into
 * a dead buffer.
 */
package com.alvavia.sfip.module.util.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoaderDemosTest {

	/**
	 * The PrintStream autoflushes, so whatever main wrote is already in the buffer when it is
	 * turned into a String.
	 */
	private static String run(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void loaderSample1PrintsTheLoaderChainDownToBootstrap() {
		String out = run(() -> LoaderSample1.main(new String[0]));
		assertTrue(out, out.contains("AppClassLoader"));
		assertTrue(out, out.contains("PlatformClassLoader"));
		// The bootstrap loader has no Java object, so the demo is expected to print null as the
		// loader of Object.
		assertTrue(out, out.contains("java.lang.Object's loader is null"));
		assertTrue(out, out.contains("LoaderSample1's loader is jdk.internal.loader.ClassLoaders$AppClassLoader"));
	}

	@Test
	public void loaderSample2LoadsSample3FromTargetClasses() {
		String out = run(() -> LoaderSample2.main(new String[0]));
		assertTrue(out, out.contains("age is  30"));
	}

	@Test
	public void classLoaderTestPrintsThePathAndTheBeanLoader() {
		String out = run(() -> ClassLoaderTest.main(new String[0]));
		// The whole java.class.path value must appear verbatim, not just one entry of it.
		assertTrue(out, out.contains(System.getProperty("java.class.path")));
		assertTrue(out, out.contains("AppClassLoader"));
	}
}
