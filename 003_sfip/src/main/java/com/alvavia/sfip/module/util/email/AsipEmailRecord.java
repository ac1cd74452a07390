/*
 * Holds one e-mail record as string properties plus an int port, and renders it as two arrays that
 * line up by index, column names from toStringArryTitle and values from toStringArry. toText pairs
 * the two arrays entry by entry into name=value lines, so the order of one array must always match
 * the other. The password field is in neither array, so toText never writes it.
 */
package com.alvavia.sfip.module.util.email;

/**
 * One received e-mail and where it is dispatched; its columns in the queue files follow
 * toStringArryTitle(). Fields start as "", as the dispatch rules read them into a Hashtable.
 */
public class AsipEmailRecord {
	private String from = "";
	private String to = "";
	private String cc = "";
	private String bcc = "";
	private String subject = "";
	private String sentDate = "";
	private String messageId = "";
	private String bodyContent = "";
	private String attachment = "";
	private String appId = "";
	private String itemId = "";
	private String affixFileServerIp = "";
	private String queueSubPath = "";
	private String reader = "";
	private String mark = "";
	private String host = "";
	private String username = "";
	/**
	 * Only reachable through its getter; no column in the arrays below carries it.
	 */
	private String password = "";
	/**
	 * A primitive, so it defaults to 0 and is printed as "0" when never set.
	 */
	private int port;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSentDate() {
		return sentDate;
	}

	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getAffixFileServerIp() {
		return affixFileServerIp;
	}

	public void setAffixFileServerIp(String affixFileServerIp) {
		this.affixFileServerIp = affixFileServerIp;
	}

	public String getQueueSubPath() {
		return queueSubPath;
	}

	public void setQueueSubPath(String queueSubPath) {
		this.queueSubPath = queueSubPath;
	}

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Eighteen names; their order is the column order, and any change must be made in toStringArry
	 * at the same position.
	 */
	public String[] toStringArryTitle() {
		return new String[] { "from", "to", "cc", "bcc", "subject", "sentDate", "messageId", "bodyContent", "attachment", "appId", "itemId", "affixFileServerIp", "queueSubPath", "reader", "mark", "host", "port", "username" };
	}

	/**
	 * port is turned into text here and sits between host and username, matching its place in the
	 * title array.
	 */
	public String[] toStringArry() {
		return new String[] { from, to, cc, bcc, subject, sentDate, messageId, bodyContent, attachment, appId, itemId, affixFileServerIp, queueSubPath, reader, mark, host, String.valueOf(port), username };
	}

	/**
	 * The loop runs over the title length and indexes values with the same i, so a shorter value
	 * array would throw ArrayIndexOutOfBoundsException.
	 */
	public String toText() {
		String[] title = toStringArryTitle();
		String[] values = toStringArry();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < title.length; i++) {
			// Each line ends in CRLF; a field set to null is appended as the text null.
			sb.append(title[i]).append('=').append(values[i]).append("\r\n");
		}
		return sb.toString();
	}
}
