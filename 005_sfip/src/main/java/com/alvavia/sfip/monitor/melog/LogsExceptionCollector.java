/*
 * Runs a collector job periodically on its own thread. init reads the cycle length and the job's
 * app and bean names from sfipManagerConf.properties, under keys that include the context name.
 * run then loops until isCanEnd turns true: it looks the job up through DefaultSfipRegistry,
 * executes it with the thread's context and sleeps one cycle, calling onExit at the end.
 */
package com.alvavia.sfip.monitor.melog;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsExceptionCollector extends
		AbstractSfipMagagerStandaloneBaseSubThread {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(LogsExceptionCollector.class);
	private String collectJobAppName = "";
	private String collectJobBeanName = "";
	private long cycleMillis = 60000L;

	@Override
	public void run() {
		while (!this.isCanEnd()) {
			LogsExceptionCollectorJob job = null;
			// The job is looked up again on every pass, so a failed lookup or execute only skips
			// that pass rather than ending the loop.
			try {
				job = (LogsExceptionCollectorJob) DefaultSfipRegistry
						.getLocacBean(collectJobAppName, collectJobBeanName);
			} catch (Exception e) {
				e.printStackTrace();

			}

			if (null != job) {
				try {
					job.execute(this.getSfipApiContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("begin sleep(" + cycleMillis + ")...");
			}
			this.sleep(cycleMillis);
		}

		this.onExit();
	}

	private int loadConfig() {
		Properties prop = NodeConf.loadPropertiesFile("sfipManagerConf.properties");

		String cycle = prop.getProperty("sfipManager.managers."
				+ this.getSfipApiContext().getContextName() + ".cycle.minute");
		try {
			// The setting is in minutes, so "5" gives 300000 ms; a missing or non-numeric value
			// falls back to two minutes, not the field's one-minute start value.
			cycleMillis = Long.parseLong(cycle) * 60000L;
		} catch (Exception e) {
			e.printStackTrace();
			cycleMillis = 120000L;
		}

		collectJobAppName = prop.getProperty("sfipManager.managers."
				+ this.getSfipApiContext().getContextName()
				+ ".collector.job.appname");
		collectJobBeanName = prop.getProperty("sfipManager.managers."
				+ this.getSfipApiContext().getContextName()
				+ ".collector.job.beanname");
		return 0;
	}

	@Override
	public int init() {
		// run reads the names and cycle set here, so this must come first.
		loadConfig();
		if (LOGGER.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.delete(0, sb.length());
			sb.append("collectJobAppName=");
			sb.append(collectJobAppName);
			sb.append(",collectJobBeanName=");
			sb.append(collectJobBeanName);
			sb.append(",cycle=" + (cycleMillis));
			LOGGER.info(sb.toString());
		}
		return 0;
	}
}
