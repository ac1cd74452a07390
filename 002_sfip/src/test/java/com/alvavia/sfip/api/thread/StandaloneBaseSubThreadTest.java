/*
 * Drives a looping subclass of the standalone manager thread through its three exits: a negative
 * init, toBeginExit, and a stop-flag properties file. The subclass polls isCanEnd every 50 ms and
 * calls onExit when it is told to stop, which is what makes isEnd turn true.
 */
package com.alvavia.sfip.api.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class StandaloneBaseSubThreadTest {
	private final File flag = new File("../config/sfipManagerCanEnd.properties");

	/**
	 * rounds is volatile because the test thread reads what the worker thread writes.
	 */
	static class LoopThread extends AbstractSfipMagagerStandaloneBaseSubThread {
		final int initResult;
		volatile int rounds;

		LoopThread(int initResult) {
			this.initResult = initResult;
		}

		/**
		 * start() returns this value, as the tests below show.
		 */
		public int init() {
			return initResult;
		}

		public void run() {
			while (!isCanEnd()) {
				rounds++;
				sleep(50);
			}
			onExit();
		}
	}

	@After
	public void dropFlag() {
		flag.delete();
	}

	/**
	 * Polls up to 50 times at 100 ms, so the thread gets about 5 seconds to end.
	 */
	private static void awaitEnd(LoopThread t) throws InterruptedException {
		for (int i = 0; i < 50 && !t.isEnd(); i++) {
			Thread.sleep(100);
		}
		assertTrue("thread did not end", t.isEnd());
	}

	@Test
	public void negativeInitStartsNothing() throws Exception {
		// With init at -2, start returns -2 and run never executes, so rounds stays 0 even after
		// 200 ms.
		LoopThread t = new LoopThread(-2);
		assertEquals(-2, t.start());
		Thread.sleep(200);
		assertEquals(0, t.rounds);
		assertEquals(LoopThread.class.getName(), t.getName());
	}

	@Test
	public void toBeginExitEndsTheLoop() throws Exception {
		LoopThread t = new LoopThread(0);
		assertEquals(0, t.start());
		Thread.sleep(300);
		assertTrue(t.rounds > 0);
		assertTrue(!t.isEnd());
		t.toBeginExit();
		awaitEnd(t);
	}

	@Test
	public void stopFlagFileEndsTheLoop() throws Exception {
		flag.getParentFile().mkdirs();
		// A flag set to false keeps the loop running.
		Files.write(flag.toPath(), "can.stop.flag=false\n".getBytes());
		LoopThread t = new LoopThread(0);
		t.start();
		Thread.sleep(300);
		assertTrue(!t.isEnd());
		// Upper-case TRUE still stops the thread, so the flag value is compared without regard to
		// case.
		Files.write(flag.toPath(), "can.stop.flag=TRUE\n".getBytes());
		awaitEnd(t);
	}
}
