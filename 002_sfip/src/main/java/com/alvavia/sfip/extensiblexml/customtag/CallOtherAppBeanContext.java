package com.alvavia.sfip.extensiblexml.customtag;

import com.alvavia.sfip.api.SfipApiContext;

/**
 * The per-thread record of the last cross-app bean lookup: the app that asked (the app the thread
 * served before the lookup, null when none) and the app whose bean was handed out.
 */
public class CallOtherAppBeanContext {
	private static final ThreadLocal<CallOtherAppBeanContext> CURRENT = new ThreadLocal<CallOtherAppBeanContext>() {
		protected CallOtherAppBeanContext initialValue() {
			return new CallOtherAppBeanContext();
		}
	};

	private SfipApiContext callerContext;
	private SfipApiContext calledContext;

	public static CallOtherAppBeanContext getCallOtherAppBeanContext() {
		return CURRENT.get();
	}

	/**
	 * Records a call into calledContext; the app called before becomes the caller.
	 */
	public void enter(SfipApiContext calledContext) {
		this.callerContext = this.calledContext;
		this.calledContext = calledContext;
	}

	public SfipApiContext getCallerContext() {
		return callerContext;
	}

	public SfipApiContext getCalledContext() {
		return calledContext;
	}
}
