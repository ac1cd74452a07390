package com.alvavia.sfip.module.util;

import com.alvavia.sfip.api.thread.AbstractBaseThread;
import com.alvavia.sfip.api.thread.IBaseThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtil {
	private static final Logger logger = LoggerFactory.getLogger(SystemUtil.class);

	private static InputStream readerSource;
	private static BufferedReader reader;

	/**
	 * One line typed on standard input, trimmed; at the end of input (or when it cannot be read) the
	 * program ends, as its console has nothing more to do.
	 */
	public static synchronized String readCMDInput() {
		if (reader == null || readerSource != System.in) {
			readerSource = System.in;
			reader = new BufferedReader(new InputStreamReader(System.in));
		}
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			logger.error("readCMDInput:" + e);
		}
		if (line == null) {
			logger.info("readCMDInput: end of input");
			System.exit(0);
		}
		return line.trim();
	}

	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * The JVM shutdown hook that asks the thread to exit; see AbstractBaseThread.
	 */
	public static Thread captureSignalHandler(IBaseThread thread) {
		return AbstractBaseThread.captureSignalHandler(thread);
	}

	public static void removeSignalHandler(Thread signalHandler) {
		try {
			Runtime.getRuntime().removeShutdownHook(signalHandler);
		} catch (IllegalStateException e) {
			// the JVM is already shutting down
		}
	}

	/**
	 * Copies a file through the OS (cp); returns the exit code, or -1 when cp could not run.
	 */
	public static int copyFileByOsCmd(String src, String dst) {
		try {
			Process p = new ProcessBuilder("cp", "-f", src, dst).redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			return p.waitFor();
		} catch (Exception e) {
			logger.error("copyFileByOsCmd(" + src + "," + dst + "):" + e);
			return -1;
		}
	}

	/**
	 * Runs the command (in dir, or the working directory when null) and returns what it printed on
	 * standard output (standard error is dropped); "" when it could not run.
	 */
	public static String callcmd(String[] cmd, File dir) {
		try {
			Process p = new ProcessBuilder(cmd).directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			return out;
		} catch (Exception e) {
			logger.error("callcmd:" + e);
			return "";
		}
	}
}
