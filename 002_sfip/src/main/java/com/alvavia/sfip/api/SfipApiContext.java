/*
 * Declares read and write access to a Spring ApplicationContext and a context name, which
 * DefaultSfipApiContext implements.
 */
package com.alvavia.sfip.api;

import org.springframework.context.ApplicationContext;

public interface SfipApiContext {
	public ApplicationContext getContext();

	public void setContext(ApplicationContext context);

	public String getContextName();

	public void setContextName(String contextName);
}
