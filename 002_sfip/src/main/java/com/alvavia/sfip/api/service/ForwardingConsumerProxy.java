/*
 * Creates com.alvavia.sfip.esb.service.DefaultForwardingConsumer by reflection, and each interface
 * method forwards to that instance. Of the delegating methods, only call swaps the thread context
 * class loader. It installs the stored loader for the call and restores the caller's loader in a
 * finally block. Either constructor fails with an IllegalStateException wrapping the reflection
 * error when the class cannot be found or instantiated.
 */
package com.alvavia.sfip.api.service;

import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.ForwardingResponse;

import org.springframework.context.ApplicationContext;

/**
 * 加载默认实现并在指定类加载器下转发调用
 */
public class ForwardingConsumerProxy implements ForwardingConsumer {

	/**
	 * A failure to load it ends the constructor with that error.
	 */
	private ForwardingConsumer consumer;

	/**
	 * Loader that call installs as the context loader. It is the proxy's own loader, or the one
	 * passed to the constructor.
	 */
	private ClassLoader _cl = null; 

	public ForwardingConsumerProxy() {
		try {
			_cl = ForwardingConsumerProxy.class.getClassLoader();
			// One-argument Class.forName resolves through the loader that defined this class, so
			// the consumer comes from the same loader stored in _cl.
			Class clazz = Class.forName("com.alvavia.sfip.esb.service.DefaultForwardingConsumer");
			consumer = (ForwardingConsumer) clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
	public ForwardingConsumerProxy(ClassLoader cl) {
		// The caller's loader is saved first so the finally block restores it even when loading or
		// instantiation throws.
		ClassLoader current_cl = Thread.currentThread().getContextClassLoader();
		try {
			this._cl = cl;
			Thread.currentThread().setContextClassLoader(this._cl);
			// Passing true runs the class's static initializers here, while cl is still the
			// context loader.
			Class clazz = Class.forName("com.alvavia.sfip.esb.service.DefaultForwardingConsumer", true, cl);
			consumer = (ForwardingConsumer) clazz.newInstance();
	
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally{
			Thread.currentThread().setContextClassLoader(current_cl);
		}
	}

	/**
	 * The getters, setters and loadForwardingConfig run under whatever context loader the calling
	 * thread already has.
	 */
	@Override
	public String getConfigFileRootPath() {
		return consumer.getConfigFileRootPath();
	}

	@Override
	public String getConfigFilePath() {
		return consumer.getConfigFilePath();
	}

	@Override
	public void setConfigFilePath(String configFilePath) {
		consumer.setConfigFilePath(configFilePath);
	}

	@Override
	public void setConfigFileRootPath(String configFileRootPath) {
		consumer.setConfigFileRootPath(configFileRootPath);
	}

	@Override
	public ApplicationContext getBootCtx() {
		return consumer.getBootCtx();
	}

	@Override
	public void setBootCtx(ApplicationContext bootCtx) {
		consumer.setBootCtx(bootCtx);
	}

	@Override
	public String[][] loadForwardingConfig(String serviceType) {
		return consumer.loadForwardingConfig(serviceType);
	}

	@Override
	public ForwardingResponse call(ForwardingRequest request) {
		// The previous loader is restored in finally, so an exception from the consumer does not
		// leave _cl on the caller's thread.
		ClassLoader current_cl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(_cl);
		try {
			return consumer.call(request);
		} finally {
			Thread.currentThread().setContextClassLoader(current_cl);
		}

	}
}
