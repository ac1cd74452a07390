/*
 * Bundles an exception with the payload, a raw Hashtable of run variables and the three consumer
 * strings. All values are set once in the constructor and only read afterwards, as there are no
 * setters.
 */
package com.alvavia.sfip.api.message;

import java.util.Hashtable;

public class SfipInvokerProcessorExceptionMessage
{
	private Exception exception;
	private Object payload;
	/**
	 * Raw type, so entries are untyped; the constructor stores the reference it is given and
	 * getRunVarSet returns that same reference, so later changes to the table show through.
	 */
	private Hashtable runVarSet;
	private String rootConsumer;
	private String historyConsumerLocus;
	private String currentConsumer;

	public SfipInvokerProcessorExceptionMessage(Exception exception, Object payload, Hashtable runVarSet, String rootConsumer, String historyConsumerLocus, String currentConsumer)
	{
		this.exception = exception;
		this.payload = payload;
		this.runVarSet = runVarSet;
		this.rootConsumer = rootConsumer;
		this.historyConsumerLocus = historyConsumerLocus;
		this.currentConsumer = currentConsumer;
	}

	public Exception getException()
	{
		return this.exception;
	}

	public Object getPayload() {
		return this.payload;
	}

	public Hashtable getRunVarSet() {
		return this.runVarSet;
	}

	public String getRootConsumer() {
		return this.rootConsumer;
	}

	public String getHistoryConsumerLocus() {
		return this.historyConsumerLocus;
	}

	public String getCurrentConsumer() {
		return this.currentConsumer;
	}
}
