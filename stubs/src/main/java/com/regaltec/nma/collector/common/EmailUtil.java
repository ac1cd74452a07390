/*
 * Stand-in for outside code (com.regaltec, served by no registry): the member this project calls,
 * written from its callers. Sends over SMTP with javax.mail.
 */
package com.regaltec.nma.collector.common;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtil {

	/**
	 * Sends one message: the html body when given, else the text; address and attachment lists are
	 * separated by ";" or ",". Authenticates when a user is given. Returns 0, or -1 on failure.
	 */
	public static int sendMail(String host, int port, String username, String password, String sender,
			String to, String cc, String bcc, String subject, String html, String text, String attachments) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			if (port > 0) {
				props.put("mail.smtp.port", String.valueOf(port));
			}
			boolean auth = username != null && username.trim().length() > 0;
			props.put("mail.smtp.auth", String.valueOf(auth));
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			addRecipients(message, Message.RecipientType.TO, to);
			addRecipients(message, Message.RecipientType.CC, cc);
			addRecipients(message, Message.RecipientType.BCC, bcc);
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			Multipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			if (html != null) {
				body.setContent(html, "text/html;charset=UTF-8");
			} else {
				body.setText(text == null ? "" : text, "UTF-8");
			}
			multipart.addBodyPart(body);
			for (String path : split(attachments)) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(new File(path));
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
			Transport transport = session.getTransport("smtp");
			try {
				if (auth) {
					transport.connect(username, password);
				} else {
					transport.connect();
				}
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, String list) throws Exception {
		for (String address : split(list)) {
			message.addRecipient(type, new InternetAddress(address));
		}
	}

	private static String[] split(String list) {
		if (list == null || list.trim().length() == 0 || list.trim().equals("null")) {
			return new String[0];
		}
		return list.trim().split("\\s*[;,]\\s*");
	}
}
