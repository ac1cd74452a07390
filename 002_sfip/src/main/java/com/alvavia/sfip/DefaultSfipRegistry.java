package com.alvavia.sfip;

import com.alvavia.sfip.api.DefaultSfipApiContext;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.extensiblexml.customtag.CallOtherAppBeanContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * The application contexts of this JVM, by app name, so that one app can reach the beans of another.
 */
public class DefaultSfipRegistry {
	private static final Logger logger = LoggerFactory.getLogger(DefaultSfipRegistry.class);
	private static final Map<String, SfipApiContext> apps = new LinkedHashMap<String, SfipApiContext>();

	public static synchronized void register(String appName, ApplicationContext context) {
		SfipApiContext sfipApiContext = new DefaultSfipApiContext();
		sfipApiContext.setContextName(appName);
		sfipApiContext.setContext(context);
		apps.put(appName, sfipApiContext);
	}

	public static synchronized void unregister(String appName) {
		apps.remove(appName);
	}

	/**
	 * The bean of the registered app, or null when the app is unknown; records the call in
	 * CallOtherAppBeanContext.
	 */
	public static Object getLocacBean(String appName, String beanName) {
		SfipApiContext app;
		synchronized (DefaultSfipRegistry.class) {
			app = apps.get(appName);
		}
		if (app == null) {
			logger.warn("app [" + appName + "] is not registered, registered: [" + getAppNameListTxt() + "]");
			return null;
		}
		Object bean = app.getContext().getBean(beanName);
		CallOtherAppBeanContext.getCallOtherAppBeanContext().enter(app);
		return bean;
	}

	public static synchronized ArrayList getAppNameList() {
		return new ArrayList<String>(apps.keySet());
	}

	public static String getAppNameListTxt() {
		return String.join(",", getAppNameList());
	}
}
