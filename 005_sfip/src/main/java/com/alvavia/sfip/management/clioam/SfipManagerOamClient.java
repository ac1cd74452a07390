package com.alvavia.sfip.management.clioam;

import com.alvavia.sfip.management.clioam.thread.main.SSH2Main;
import com.alvavia.sfip.management.clioam.thread.main.SftpDownloadMain;
import com.alvavia.sfip.management.clioam.thread.main.SftpUploadMain;
import com.alvavia.sfip.module.util.DateUtil;
import com.alvavia.sfip.module.util.email.AsipEmailRecord;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The console's and the manager threads' client to the configured nodes (batch SFTP and SSH runs)
 * and to mailboxes.
 */
public class SfipManagerOamClient {
	private static final Logger logger = LoggerFactory.getLogger(SfipManagerOamClient.class);

	public String[] getAsipnodePromptArry() {
		return new NodeConf().getAsipnodePromptArry();
	}

	/**
	 * Uploads localFile to remoteDir (as remoteName, or its own name when blank) on every node of
	 * the node key; returns the count of failed hosts.
	 */
	public int upload(String node, String remoteDir, String remoteName, String localFile) {
		SftpUploadMain main = new SftpUploadMain();
		main.init(node, remoteDir, remoteName, localFile);
		return main.execute();
	}

	/**
	 * Downloads remoteDir/remoteFile from every node of the node key into localDir as
	 * name.host.ext; returns the count of failed hosts, or -1 when the node settings fail to load.
	 */
	public int download(String node, String remoteDir, String remoteFile, String localDir) {
		SftpDownloadMain main = new SftpDownloadMain();
		if (main.init(node, remoteDir, remoteFile, localDir) != 0) return -1;
		return main.execute();
	}

	/**
	 * Runs the command on every node of the node key; returns the count of failed hosts.
	 */
	public int executeLinuxCommand(String node, String cmd) {
		SSH2Main main = new SSH2Main();
		main.init(node, cmd);
		return main.execute();
	}

	/**
	 * Takes every message from the POP3 mailbox once (each is deleted after it is read), saves the
	 * attachments into attachFolder and returns one record per message; an empty array on failure.
	 */
	public AsipEmailRecord[] receiveEmail(String host, int port, String user, String password, String attachFolder) {
		List<AsipEmailRecord> records = new ArrayList<AsipEmailRecord>();
		Store store = null;
		Folder inbox = null;
		try {
			Properties props = new Properties();
			props.put("mail.pop3.host", host);
			props.put("mail.pop3.port", String.valueOf(port));
			store = Session.getInstance(props).getStore("pop3");
			store.connect(host, port, user, password);
			inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_WRITE);
			for (Message message : inbox.getMessages()) {
				records.add(toRecord((MimeMessage) message, attachFolder));
				message.setFlag(Flags.Flag.DELETED, true);
			}
		} catch (Exception e) {
			logger.error("receiveEmail(" + host + "," + port + "," + user + ") failed:" + e);
			return new AsipEmailRecord[0];
		} finally {
			try {
				if (inbox != null && inbox.isOpen()) {
					inbox.close(true);
				}
				if (store != null) {
					store.close();
				}
			} catch (Exception e) {
				logger.error("receiveEmail close failed:" + e);
			}
		}
		return records.toArray(new AsipEmailRecord[0]);
	}

	private static AsipEmailRecord toRecord(MimeMessage message, String attachFolder) throws Exception {
		AsipEmailRecord record = new AsipEmailRecord();
		record.setFrom(addresses(message.getFrom()));
		record.setTo(addresses(message.getRecipients(Message.RecipientType.TO)));
		record.setCc(addresses(message.getRecipients(Message.RecipientType.CC)));
		record.setBcc(addresses(message.getRecipients(Message.RecipientType.BCC)));
		record.setSubject(message.getSubject() == null ? "" : message.getSubject());
		record.setSentDate(message.getSentDate() == null ? "" : DateUtil.toStrFromDate(message.getSentDate(), DateUtil.PATTERN));
		record.setMessageId(message.getMessageID() == null ? "" : message.getMessageID());
		StringBuffer body = new StringBuffer();
		List<String> attachments = new ArrayList<String>();
		readPart(message, body, attachments, attachFolder);
		record.setBodyContent(body.toString());
		record.setAttachment(String.join(";", attachments));
		return record;
	}

	private static void readPart(Part part, StringBuffer body, List<String> attachments, String attachFolder) throws Exception {
		if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			File file = new File(attachFolder, System.currentTimeMillis() + "-" + attachments.size() + "-" + MimeUtility.decodeText(part.getFileName()));
			file.getParentFile().mkdirs();
			((javax.mail.internet.MimeBodyPart) part).saveFile(file);
			attachments.add(file.getPath());
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				readPart(multipart.getBodyPart(i), body, attachments, attachFolder);
			}
		} else if (part.isMimeType("text/*")) {
			body.append(part.getContent());
		}
	}

	private static String addresses(Address[] list) throws IOException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list != null && i < list.length; i++) {
			out.add(list[i] instanceof InternetAddress ? ((InternetAddress) list[i]).toUnicodeString() : list[i].toString());
		}
		return String.join(";", out);
	}
}
