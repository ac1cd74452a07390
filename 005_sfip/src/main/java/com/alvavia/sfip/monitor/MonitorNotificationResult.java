package com.alvavia.sfip.monitor;

/**
 * What a MonitorNotification answers; its callers read nothing from it.
 */
public class MonitorNotificationResult {
}
