/*
 * Serializable holder for one monitoring notification: its numeric id, monitor id, message type,
 * receiver, monitor time, request data and title. Each is read and written through a plain getter
 * and setter pair with no checks.
 */
package com.alvavia.sfip.monitor;

import java.io.Serializable;

public class MonitorNotificationObject implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable while the fields stay compatible; changing
	 * it makes stored or sent instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1476777337578974686L;
	
	private long id;

	private String monitorId;

	private String messageType;

	private String receiver;

	private long monitorTime;

	private String requestData;

	private String title;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getMonitorTime() {
		return monitorTime;
	}

	public void setMonitorTime(long monitorTime) {
		this.monitorTime = monitorTime;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
