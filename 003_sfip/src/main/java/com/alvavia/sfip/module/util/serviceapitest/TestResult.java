package com.alvavia.sfip.module.util.serviceapitest;

/**
 * The outcome of one test case: the response, the status (0 as expected, 1 not as expected, 2 the
 * call failed) and the call time in milliseconds.
 */
public class TestResult {
	private Object response;
	private int responseStatus;
	private long callTime;

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}
}
