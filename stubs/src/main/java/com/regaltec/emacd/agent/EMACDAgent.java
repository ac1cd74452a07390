/*
 * Stand-in for outside code (com.regaltec, served by no registry): the members this project calls,
 * written from its callers. The e-mail agent's folder queue, kept in .xls files through ExcelUtil.
 *
 * writeEmail follows the meaning that EmailWriteAgent documents: (sender, to, messageId, cc, bcc,
 * replyTo, attachmentDirectory, subject, html, text, serverAddress, attachmentFileNames). A mail is
 * queued in queue.send/<sender>/<sender>.queue.send.<day>.xls, sheet queue.send, in the columns of
 * excelTitle, which EMailReceiveSendMain reads back. EMailReceiveSendMain's backup copy passes its
 * values in another order; that call is left as it is.
 */
package com.regaltec.emacd.agent;

import com.regaltec.nma.collector.common.ExcelUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMACDAgent {
	public static String[] excelTitle = { "appId", "itemId", "messageId", "from", "smtpHost", "smtpPort",
			"smtpUser", "smtpPassword", "sender", "to", "cc", "bcc", "subject", "replyTo", "contentType",
			"content", "senderHost", "attachments", "attachmentDirectory", "sendResult" };

	private static final Logger logger = LoggerFactory.getLogger(EMACDAgent.class);
	private static final Map<String, EMACDAgent> agents = new HashMap<String, EMACDAgent>();

	private final String folder;

	private EMACDAgent(String folder) {
		this.folder = folder.endsWith("/") ? folder : folder + "/";
	}

	/**
	 * One agent per work folder.
	 */
	public static synchronized EMACDAgent getInstance(String folder) {
		EMACDAgent agent = agents.get(folder);
		if (agent == null) {
			agent = new EMACDAgent(folder);
			agents.put(folder, agent);
		}
		return agent;
	}

	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * Queues one mail to send; returns the row index it was written at (at least 1), or -1.
	 */
	public int writeEmail(String sender, String to, String messageId, String cc, String bcc, String replyTo,
			String attachmentDirectory, String subject, String html, String text, String serverAddress,
			String attachmentFileNames) {
		String queue = folder + "queue.send/" + sender + "/";
		new File(queue).mkdirs();
		String file = queue + sender + ".queue.send." + ExcelUtil.getDayDescription() + ".xls";
		String[] row = { sender, "", messageId, sender, "", "", "", "", sender, to, cc, bcc, subject, replyTo,
				html != null ? "html" : "text", html != null ? html : text, serverAddress, attachmentFileNames,
				attachmentDirectory, "" };
		if (ExcelUtil.write(file, "queue.send", excelTitle) < 0) {
			return -1;
		}
		return ExcelUtil.append(file, "queue.send", row);
	}

	/**
	 * The rows received for the queue appId.itemId, from every .xls file of queue.receive/appId.itemId/.
	 */
	public List<String[]> readEmailInBox(String appId, String itemId) {
		List<String[]> mails = new ArrayList<String[]>();
		File[] files = new File(folder + "queue.receive/" + appId + "." + itemId + "/").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String[][] table = files[i].getName().endsWith(".xls")
					? ExcelUtil.readExcelToTable(files[i].getPath(), "queue.receive")
					: null;
			for (int r = 1; table != null && r < table.length; r++) {
				mails.add(table[r]);
			}
		}
		logger.info("readEmailInBox(" + appId + "," + itemId + "): " + mails.size() + " mail(s)");
		return mails;
	}
}
