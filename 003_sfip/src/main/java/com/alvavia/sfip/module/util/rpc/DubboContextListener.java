/*
 * Ties Dubbo's RPC runtime to the servlet container's lifecycle. On startup it only touches the
 * calling thread's RpcContext. On shutdown it closes each Dubbo exchange server and destroys each
 * invoker. It then tears down the registry configs, the protocol configs and the Dubbo protocol
 * singleton. Last, it clears and removes the RpcContext of the thread that runs the shutdown. The
 * steps move from live connections inward to global configuration.
 */
package com.alvavia.sfip.module.util.rpc;

import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.remoting.exchange.ExchangeServer;
import com.alibaba.dubbo.rpc.Exporter;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.protocol.dubbo.DubboProtocol;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DubboContextListener implements ServletContextListener {
    private static final Logger logger = LoggerFactory.getLogger(DubboContextListener.class);

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		logger.info("context initialized dubbo rpcContext begin.................");
		// The returned context is discarded. The call only makes sure the thread-local RpcContext
		// exists for the container's startup thread.
		RpcContext.getContext();
		logger.info("context initialized dubbo rpcCOntext end ................");
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		logger.info("context destroyed dubbo rpcContext begin.................");
		System.out.println("context destroyed dubbo rpcContext begin.................");
		// Each ExchangeServer is closed first, so this node stops serving incoming calls before
		// the invokers and configs below are destroyed.
		Collection <ExchangeServer> servers = DubboProtocol.getDubboProtocol().getServers() ;
		for(Iterator<ExchangeServer> itor = servers.iterator(); itor.hasNext() ; ) {
			ExchangeServer server= itor.next();
			server.close();
		} 
		// exporters are only walked through, they are not unexported here
		Collection <Exporter<?>> exporters = DubboProtocol.getDubboProtocol().getExporters() ;
		for(Exporter<?> exporter : exporters) {
		} 
		Collection <Invoker<?>> invokers = DubboProtocol.getDubboProtocol().getInvokers() ;
		for(Iterator<Invoker<?>> itor = invokers.iterator(); itor.hasNext() ; ) {
			Invoker<?> invoker = itor.next();
			invoker.destroy();
		}
		// Registry configs are torn down before the protocol configs and the protocol singleton,
		// which keeps the inward order of the whole shutdown.
		RegistryConfig.destroyAll();
		ProtocolConfig.destroyAll();
		DubboProtocol.getDubboProtocol().destroy();
		// RpcContext is thread-local, so these two calls clear and remove only the context of the
		// thread running contextDestroyed. Contexts held by other threads are left as they are.
		RpcContext.getContext().clearAttachments();
		RpcContext.removeContext();
		logger.info("context destroyed dubbo rpcContext end.................");
		System.out.println("context destroyed dubbo rpcContext end.................");
	}

}
