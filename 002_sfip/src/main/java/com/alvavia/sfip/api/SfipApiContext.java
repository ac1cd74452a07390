package com.alvavia.sfip.api;

import org.springframework.context.ApplicationContext;

/**
 * Holds a Spring ApplicationContext together with a name for it.
 */
public abstract interface SfipApiContext {
	public abstract ApplicationContext getContext();

	public abstract void setContext(ApplicationContext paramApplicationContext);

	public abstract String getContextName();

	public abstract void setContextName(String paramString);
}
