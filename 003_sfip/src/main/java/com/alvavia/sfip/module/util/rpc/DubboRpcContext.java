/*
 * Spring bean that reads facts about the current Dubbo call from the calling thread's RpcContext,
 * so each answer reflects only the invocation in progress on that thread.
 */
package com.alvavia.sfip.module.util.rpc;

import com.alibaba.dubbo.rpc.RpcContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * dubbo的rpcContext的一些方法.
 */
@Service("dubboRpcContext")
public class DubboRpcContext {
	private static final Logger logger = LoggerFactory.getLogger(DubboRpcContext.class);

	public DubboRpcContext(){
		
	}
	
	/**
	 * Remote host of the call in progress on this thread, as Dubbo recorded it.
	 */
	public String getRemoteHost() {
		return RpcContext.getContext().getRemoteHost();
	}
	
	/**
	 * 当前是否是rpc服务的使用者（消费方）
	 */
	public boolean isConsumerSide() {
		return RpcContext.getContext().isConsumerSide();
	}
	
	/**
	 * 当前是否是rpc服务的提供者（服务方）
	 */
	public boolean isProviderSide() {
		return RpcContext.getContext().isProviderSide();
	}
	
	/**
	 * 返回当前调用URL中的application参数。
	 */
	public String getApplication() {
		return RpcContext.getContext().getUrl().getParameter("application");
	}
}
