/*
 * Contract for calling SFIP services by RPC. An implementation keeps a Spring context and config
 * file paths, returns forwarding config rows for a service type, and turns a ForwardingRequest
 * into a ForwardingResponse.
 */
package com.alvavia.sfip.api.service;

import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.ForwardingResponse;

import org.springframework.context.ApplicationContext;

/**
 * 本接口为以RPC调用方式调用SFIP服务时，调用者必须实现的接口定义
 * 
 *
 */
public interface ForwardingConsumer {

	public ApplicationContext getBootCtx();

	public void setBootCtx(ApplicationContext bootCtx);

	/**
	 * <p> Desc: 初始化 委托服务请求配置 </p>
	 */
	public String[][] loadForwardingConfig(String serviceType);

	public ForwardingResponse call(ForwardingRequest request);

	public String getConfigFileRootPath();

	public String getConfigFilePath();

	public void setConfigFilePath(String configFilePath);

	public void setConfigFileRootPath(String configFileRootPath);

}
