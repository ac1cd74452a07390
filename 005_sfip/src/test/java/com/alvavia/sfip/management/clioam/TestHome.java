package com.alvavia.sfip.management.clioam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The test home around the working directory (target/home/bin): ../config and ../logs. */
public class TestHome {
	public static final File CONFIG = new File("../config");

	/** Writes ../config/sfipNodeConf.properties and copies the shipped logging settings beside it. */
	public static void nodeConf(String... lines) throws Exception {
		CONFIG.mkdirs();
		new File("../logs").mkdirs();
		Files.write(new File(CONFIG, "sfipNodeConf.properties").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		Files.copy(new File("../../../../sfipManagementCenter/config/slf4j-sfip-manager-conf.xml").toPath(),
				new File(CONFIG, "slf4j-sfip-manager-conf.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Node n with the given comma lists of ip, user, password and port. */
	public static String[] node(int n, String ip, String user, String password, String port) {
		return new String[] { "asipNodeConf." + n + ".name=node " + n, "asipNodeConf." + n + ".ip=" + ip,
				"asipNodeConf." + n + ".userName=" + user, "asipNodeConf." + n + ".password=" + password,
				"asipNodeConf." + n + ".port=" + port };
	}

	public static String[] join(String[]... parts) {
		java.util.List<String> all = new java.util.ArrayList<String>();
		for (String[] p : parts) {
			all.addAll(java.util.Arrays.asList(p));
		}
		return all.toArray(new String[0]);
	}
}
