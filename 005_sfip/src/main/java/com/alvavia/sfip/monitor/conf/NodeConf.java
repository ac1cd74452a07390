/*
 * Builds node connection settings and a menu of node prompts from sfipNodeConf.properties, which
 * is found through a chain of environment variables and fallback directories. Every load call
 * rereads the file and rebuilds promptTexts and node9Ip. It then fills nodes for the given key.
 * For a numbered node, the comma-separated ip, port, userName, password, passphrase and
 * keyFileName lists are zipped by position into AsipNode objects. Any other key is treated as an
 * ip list filtered out of node 14's set. The prompt getters and getAsipNodeSet return whatever
 * state the latest load on this instance left behind.
 */
package com.alvavia.sfip.monitor.conf;

import com.alvavia.sfip.module.util.PasswordDecrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Asip节点配置信息类
 * 描述：读取文件获得Asip节点配置信息;
 */
public class NodeConf {
	/**
	 * Result of the latest load: null after a "context" load, an empty array when the file can't
	 * be read, otherwise the nodes for the key.
	 */
	private AsipNode[] nodes = null;

	/**
	 * Menu keys; index i pairs with promptTexts[i] and with the property prefix
	 * asipNodeConf.(i+1).
	 */
	private String[] promptKeys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16" };

	private String[] promptTexts = null;

	/**
	 * Set from asipNodeConf.9.ip on each load and handed to PasswordDecrypter, so node 9's ip
	 * takes part in handling every node's passwords.
	 */
	private String node9Ip = "";

	private Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * @return the asipnodePromptArry
	 */
	public String[] getAsipnodePromptArry() {
		// The "context" key makes load stop right after the prompts are built, so this refreshes
		// promptTexts without building nodes and leaves nodes null.
		load("context");
		return promptTexts;
	}

	/**
	 * 描述：加载节点配置并返回该节点KEY对应的提示信息；
	 * 返回值：KEY无效时返回输入错误提示；
	 */
	public String getAsipnodePrompt(String key) {
		// Only keys "1" to "16" match. load runs first so the table is fresh, and for a numbered
		// key it also rebuilds nodes as a side effect.
		load(key);
		for (int i = 0; i < promptKeys.length; i++) {
			if (promptKeys[i].equals(key)) {
				return promptTexts[i];
			}
		}

		return "\u8f93\u5165\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165!";
	}

	/**
	 * @param key
	 *            节点索引号，或以逗号分隔的IP列表
	 * @return 返回0
	 */
	public int load(String key) {
		// Cleared first so a "context" load never leaves the previous key's nodes behind.
		nodes = null;
		Properties prop = loadPropertiesFile("sfipNodeConf.properties");
		if (prop == null) {
			// A missing or unreadable file gives an empty node set, while promptTexts and node9Ip
			// keep whatever an earlier load set.
			nodes = new AsipNode[0];
			return 0;
		}

		this.promptTexts = new String[promptKeys.length];
		for (int i = 0; i < promptKeys.length; i++) {
			// Each prompt is the name followed by the ip in brackets; a missing property is
			// concatenated as the text null.
			promptTexts[i] = prop.getProperty("asipNodeConf." + (i + 1) + ".name");
			promptTexts[i] += "(" + prop.getProperty("asipNodeConf." + (i + 1) + ".ip") + ")";
		}

		node9Ip = prop.getProperty("asipNodeConf.9.ip");

		if (key.equals("context")) {
			return 0;
		}

		// 获得IP配置参数
		String ipConf = prop.getProperty("asipNodeConf." + key + ".ip");
		
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());
		// Entered when the key has a non-empty ip list, and always for "10", which with no ip
		// gives an empty array. Keys "13" and "14" without their own ips reuse load("10"). Every
		// other key, including a node number with no ip, falls to the ip filter below, which goes
		// through load("14") and possibly load("10"), so the recursion always ends at "10".
		if (key.equals("10") || (ipConf != null && !ipConf.equals(""))) {
			// 分割ip配置，如果有多个节点
			String[] ipConfArr = ipConf == null ? new String[0] : ipConf.split(",");

			String userNameConf = prop.getProperty("asipNodeConf." + key + ".userName", "");
			// 分割userName配置
			String[] userNameConfArr = userNameConf.split(",");

			String passwordConf = prop.getProperty("asipNodeConf." + key + ".password", "");
			// 分割password配置
			String[] passwordConfArr = passwordConf.split(",");

			// If decryption throws, passwordConfArr keeps the configured values as read and
			// loading goes on.
			PasswordDecrypter passwordDecrypter = new PasswordDecrypter(node9Ip);
			try {
				passwordConfArr = passwordDecrypter.decrypt(passwordConfArr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// port配置
			String portConf = prop.getProperty("asipNodeConf." + key + ".port", "");
			// 分割port配置
			String[] portConfArr = portConf.split(",");

			// passphrase配置
			String passphraseConf = prop.getProperty("asipNodeConf." + key + ".passphrase", "");
			// 分割passphrase配置
			String[] passphraseConfArr = passphraseConf.split(",");

			// keyFileName配置
			String keyFileNameConf = prop.getProperty("asipNodeConf." + key + ".keyFileName", "");
			// 分割keyFileName配置
			String[] keyFileNameConfArr = keyFileNameConf.split(",");

			// The node count comes from the ip list alone, and the other lists are matched by
			// position. String.split on "" gives one empty element, so an unset list has length 1.
			int count = ipConfArr.length;
			// 得到节点个数
			nodes = new AsipNode[count];
			for (int i = 0; i < count; i++) {
				nodes[i] = new AsipNode();

				try {
					nodes[i].setIp(ipConfArr[i]);

					// Port, passphrase and keyFileName use the configured entry only when their
					// list has at least as many entries as there are ips. With ip "a,b" and port
					// "2222", both nodes get 22, not just the second. A non-numeric port throws
					// and is caught below.
					if (portConfArr.length >= count && portConfArr[i] != null && !portConfArr[i].equals("")) {
						nodes[i].setPort(Integer.parseInt(portConfArr[i]));
					} else {
						nodes[i].setPort(22);
					}

					if (passphraseConfArr.length >= count && passphraseConfArr[i] != null && !passphraseConfArr[i].equals("")) {
						nodes[i].setPassphrase(passphraseConfArr[i]);
					} else {
						nodes[i].setPassphrase("");
					}

					if (keyFileNameConfArr.length >= count && keyFileNameConfArr[i] != null && !keyFileNameConfArr[i].equals("")) {
						nodes[i].setKeyFileName(keyFileNameConfArr[i]);
					} else {
						nodes[i].setKeyFileName("");
					}

					// userName and password have no defaults. A list shorter than the ip list
					// throws ArrayIndexOutOfBoundsException for the later nodes, which stay in the
					// array with ip and other fields set but no user or password, and are left out
					// of the log text.
					nodes[i].setUserName(userNameConfArr[i]);
					nodes[i].setPassword(passwordConfArr[i]);

					if (i != 0) {
						sb.append(";");
					}
					sb.append(nodes[i].getIp());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("ipConf=" + ipConf + ",userNameConf=" + userNameConf + ",Exception:" + e.getMessage());
				}
			}
		} else if (key.equals("13") || key.equals("14")) {
			/** 使用节点10的配置 */
			return load("10");
		} else {
			/** 从节点14的配置中按IP筛选节点 */
			this.load("14");

			// nodes now holds node 14's (or 10's) set. Each comma-separated part of the key is
			// matched by exact ip string, so key "a,b" selects the nodes whose ip is a or b, in
			// key order.
			if (nodes != null) {
				// 分割
				String[] idStr = key.split(",");

				ArrayList<AsipNode> list = new ArrayList<AsipNode>();
				// 获取所有待操作节点
				for (int i = 0; idStr != null && i < idStr.length; i++) {
					for (int j = 0; nodes != null && j < nodes.length; j++) {
						if (idStr[i].equals(nodes[j].getIp())) {
							list.add(nodes[j]);
							// Only the first node with a matching ip is taken per part, but a part
							// repeated in the key adds that node again.
							break;
						}
					}
				}

				nodes = new AsipNode[list.size()];

				for (int i = 0; i < list.size(); i++) {
					nodes[i] = list.get(i);
					if (i != 0) {
						sb.append(";");
					}
					sb.append(nodes[i].getIp());
				}
			}
		}

		// Logs the selected ips joined by ";"; nodes that threw while being built are absent from
		// this text but still in nodes.
		logger.debug("load(" + key + ") return [" + sb.toString() + "]");

		return 0;
	}

	/**
	 * 描述：获得Asip节点信息；
	 */
	public AsipNode[] getAsipNodeSet() {
		// Returns the array set by the latest load.
		return this.nodes;
	}

	/**
	 * Tries filePath/fileName, then ../config, then a fixed source-tree directory; returns null
	 * when the chosen file can't be opened.
	 */
	private static FileInputStream openConfigStream(String filePath, String fileName) {

		FileInputStream in = null;
		File file = null;
		try {
			file = new File(filePath, fileName);
		} catch (Exception e) {
		}
		if (null == file || !file.exists()) {
			try {
				file = new File("../config", fileName);
			} catch (Exception e) {
			}
			if (null == file || !file.exists()) {
				// This last fallback is taken when sfipNodeConf.properties exists there, whichever
				// fileName was asked for.
				File defaultFile = new File("../../example-sfip-distributions/example-sfip-distribution-standalone/src/main/resources/sfipManagementCenter/config/sfipNodeConf.properties");
				if (defaultFile.exists()) {
					file = new File("../../example-sfip-distributions/example-sfip-distribution-standalone/src/main/resources/sfipManagementCenter/config", fileName);
				}
			}
		}

		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		}
		return in;
	}

	/**
	 * 按环境变量逐级回退，解析配置文件目录；都未设置时返回"../config"
	 */
	private static String resolveHomeDir(String homeDir) {
		// The walk goes ASIP_CLIENT_HOME to ASIP_SERVER_HOME to SFIP_HOME, SFIP_CLIENT_HOME to
		// SFIP_SERVER_HOME to SFIP_HOME, and SFIP_PARENT_HOME to SFIP_HOME, stopping at the first
		// variable set to a non-empty value. Any other name that is unset gives null.
		String pathValue;
		while (true) {
			if (null == homeDir || homeDir.trim().equals("")) {
				homeDir = "SFIP_PARENT_HOME";
			}

			pathValue = System.getenv(homeDir);
			if (null != pathValue && !"".equals(pathValue)) {
				break;
			}

			if (homeDir.equals("ASIP_CLIENT_HOME")) {
				homeDir = "ASIP_SERVER_HOME";
			} else if (homeDir.equals("ASIP_SERVER_HOME")) {
				homeDir = "SFIP_HOME";
			} else if (homeDir.equals("SFIP_CLIENT_HOME")) {
				homeDir = "SFIP_SERVER_HOME";
			} else if (homeDir.equals("SFIP_SERVER_HOME")) {
				homeDir = "SFIP_HOME";
			} else if (homeDir.equals("SFIP_PARENT_HOME")) {
				homeDir = "SFIP_HOME";
			} else if (homeDir.equals("SFIP_HOME")) {
				return "../config";
			} else {
				return null;
			}
		}

		// With only SFIP_HOME set to /opt/x, a null homeDir fails at SFIP_PARENT_HOME and resolves
		// to /opt/x/config. A set variable outside the known names is returned with no suffix.
		if (homeDir.equals("SFIP_PARENT_HOME")) {
			pathValue = pathValue + "/sfip-config";
		} else if (homeDir.equals("SFIP_HOME")) {
			pathValue = pathValue + "/config";
		} else if (homeDir.equals("ASIP_CLIENT_HOME") || homeDir.equals("ASIP_SERVER_HOME") || homeDir.equals("SFIP_CLIENT_HOME") || homeDir.equals("SFIP_SERVER_HOME")) {
			pathValue = pathValue + "/config";
		}

		return pathValue;

	}

	/**
	 * @param fileName
	 * @return 如果加载失败，将返回null
	 */
	public static Properties loadPropertiesFile(String fileName) {
		return loadPropertiesFile(null, fileName);
	}

	/**
	 * @param filePath
	 * @param fileName
	 * @return 如果加载失败，将返回null
	 */
	public static Properties loadPropertiesFile(String filePath, String fileName) {
		FileInputStream in = null;
		try {
			// System properties act as defaults, so getProperty falls back to a JVM property of
			// the same name when the file lacks the key.
			Properties prop = new Properties(System.getProperties());
			filePath = resolveHomeDir(filePath);

			in = openConfigStream(filePath, fileName);
			if (in == null) {
				return null;
			}
			prop.load(in);
			return prop;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream on every path, including after prop.load fails.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
