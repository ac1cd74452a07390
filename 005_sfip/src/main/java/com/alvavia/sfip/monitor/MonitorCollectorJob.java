/*
 * Contract for a job run against an SfipApiContext, with no result returned.
 */
package com.alvavia.sfip.monitor;

import com.alvavia.sfip.api.SfipApiContext;

public interface MonitorCollectorJob {
	public void execute(SfipApiContext context);
}
