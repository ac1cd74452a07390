/*
 * Drives the CliOAM console through standard input against LocalSshServer. Before the tests run,
 * node 1 is set to one host and node 2 to two hosts, the second on port 1. console swaps System.in
 * and System.out, runs main and restores both streams. It then copies the captured text to the
 * real output and returns it for assertions. session wraps each test's own inputs in fixed login
 * and menu answers, with zeros at the end to back out of the menus.
 */
package com.alvavia.sfip.management.clioam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console driven through standard input against an SSH/SFTP server on 127.0.0.1. */
public class SfipCliOAMTest {
	private static LocalSshServer ssh;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		ssh = new LocalSshServer();
		String port = String.valueOf(ssh.port());
		// Nothing listens on port 1 in the test, so node 2 has one host that works and one that
		// fails.
		TestHome.nodeConf(TestHome.join(TestHome.node(1, "127.0.0.1", "sfip", "sfip", port),
				TestHome.node(2, "127.0.0.1,127.0.0.1", "sfip,sfip", "sfip,sfip", port + ",1")));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ssh.stop();
	}

	static String console(String... lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SfipCliOAM.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = buf.toString("UTF-8");
		out.print(text);
		return text;
	}

	private static String[] session(String env, String... maintenance) {
		// The third entry chooses the node settings: 1 gives one working host and 2 gives two
		// hosts, one of them failing.
		String[] head = { "operator1", "PASSWORD_PLACEHOLDER_1", env, "1", "99", "14" };
		String[] tail = { "0", "0", "0" };
		return TestHome.join(head, maintenance, tail);
	}

	@Test
	public void uploadSendsTheFileToEveryNodeWithTheReport() throws Exception {
		File local = tmp.newFile("release.txt");
		Files.write(local.toPath(), "v2".getBytes());
		String out = console(session("1", "141", "/up", local.getPath()));
		assertTrue(out, out.contains("欢迎登陆SFIP平台CliOAM"));
		assertTrue(out, out.contains("请选择!"));
		assertTrue(out, out.contains("本批次上传文件机器：1台"));
		assertTrue(out, out.contains("上传程序全部成功完成."));
		assertEquals("v2", new String(Files.readAllBytes(ssh.file("up/release.txt").toPath())));
	}

	@Test
	public void downloadSavesEachNodesFileUnderItsHostName() throws Exception {
		ssh.file("down").mkdirs();
		Files.write(ssh.file("down/app.log").toPath(), "line".getBytes());
		String out = console(session("1", "142", "/down", "app.log", tmp.getRoot().getPath()));
		assertTrue(out, out.contains("下载文件全部成功完成."));
		assertEquals("line", new String(Files.readAllBytes(new File(tmp.getRoot(), "app.127.0.0.1.log").toPath())));
	}

	@Test
	public void commandRunsOnEveryNodeAndTheReportCountsTheFailedHost() throws Exception {
		String out = console(session("2", "143", "echo ran on the node"));
		// the shipped logging settings show what the command printed
		assertTrue(out, out.contains("返回结果为：ran on the node"));
		assertTrue(out, out.contains("本批次执行机器：2台"));
		// With one of the two hosts unreachable, the report expects 1 success, 1 failure and a
		// 50.00% success rate.
		assertTrue(out, out.contains("执行成功：1台; 执行异常：1台; 成功率：50.00%"));
	}

	@Test
	public void jasyptEncryptsAndDecryptsWithATypedKey() throws Exception {
		StandardPBEStringEncryptor enc = new StandardPBEStringEncryptor();
		enc.setPassword("k3y");
		String out = console(session("1", "145", "1", "k3y", "plain text", "2", "k3y", enc.encrypt("secret"), "0"));
		// Adding 6 skips the six characters of the marker and its bracket; the cipher text runs to
		// the next closing bracket.
		String cipher = out.substring(out.indexOf("你的密文是[") + 6, out.indexOf("]", out.indexOf("你的密文是[")));
		assertEquals("plain text", enc.decrypt(cipher));
		assertTrue(out, out.contains("你的报文是[secret]"));
	}

	@Test
	public void consoleEndsAtTheEndOfItsPipedInput() throws Exception {
		File in = tmp.newFile("in.txt");
		// the input ends while the menu asks for a choice
		Files.write(in.toPath(), "operator1\nPASSWORD_PLACEHOLDER_1\n1\n1\n99\n".getBytes(StandardCharsets.UTF_8));
		// A separate JVM gives the console a real piped stdin that ends. The test passes only if
		// the process exits within 30 seconds, and destroyForcibly stops it if it does not.
		Process console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SfipCliOAM.class.getName()).redirectInput(in).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue(console.waitFor(30, TimeUnit.SECONDS));
		} finally {
			console.destroyForcibly();
		}
	}

	@Test
	public void wrongUserOrPasswordEndsTheConsole() throws Exception {
		// Three runs: an unknown user, a known user with a wrong password that must not get past
		// the login, and an unknown environment choice that must not open the home menu.
		String out = console("nobody");
		assertTrue(out, out.contains("用户名错误!!!"));
		out = console("operator2", "wrong");
		assertTrue(out, out.contains("密码错误"));
		assertFalse(out, out.contains("请选择运行环境"));
		out = console("operator1", "PASSWORD_PLACEHOLDER_1", "x", "0", "0", "0");
		assertFalse(out, out.contains("首页菜单"));
	}
}
