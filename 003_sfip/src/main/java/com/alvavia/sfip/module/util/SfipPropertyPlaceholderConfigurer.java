package com.alvavia.sfip.module.util;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * A Spring placeholder configurer that keeps the properties it resolved, so that they can be read
 * from anywhere through getContextProperty.
 */
public class SfipPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {
	private static final Properties contextProperties = new Properties();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props)
			throws BeansException {
		super.processProperties(beanFactory, props);
		contextProperties.putAll(props);
	}

	public static Object getContextProperty(String name) {
		return contextProperties.get(name);
	}
}
