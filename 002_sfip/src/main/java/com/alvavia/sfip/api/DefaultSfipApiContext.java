/*
 * Holds a Spring ApplicationContext and a name for it, as the SfipApiContext implementation.
 * Spring fills the context through setApplicationContext when this class is a bean, and setContext
 * can replace it later, because both write the same field.
 */
package com.alvavia.sfip.api;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultSfipApiContext implements SfipApiContext,
		ApplicationContextAware {
	private ApplicationContext context;

	/**
	 * Starts as an empty string, so getContextName returns null only if null is set explicitly.
	 */
	private String contextName = "";

	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		this.context = context;
	}

	public ApplicationContext getContext() {
		return this.context;
	}

	public void setContext(ApplicationContext context) {
		this.context = context;
	}

	public String getContextName() {
		return this.contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
}
