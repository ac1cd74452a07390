/*
 * Contract that takes one notification object and reports the outcome as a
 * MonitorNotificationResult.
 */
package com.alvavia.sfip.monitor;

public interface MonitorNotification {
	public MonitorNotificationResult notification(MonitorNotificationObject monitorNotificationObject);
}
