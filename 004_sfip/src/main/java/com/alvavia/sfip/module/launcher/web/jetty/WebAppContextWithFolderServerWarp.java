/*
 * Obtains WebAppContextWithFolderServer through a SfipJettyClassLoader and drives it only by
 * reflection, so Jetty is started from the class that this loader supplies. The static initializer
 * resolves that class and its startImpl and stopImpl methods once. The start method builds a new
 * instance from ip and port and invokes startImpl on it, while stop invokes stopImpl on the last
 * instance built. Every failure is logged and swallowed.
 */
package com.alvavia.sfip.module.launcher.web.jetty;

import com.alvavia.sfip.module.launcher.web.SfipJettyClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类主要用于解决jetty下的类加载器问题 
 *   该类同WebAppContextWithFolderServer.java， 差异简述如下：
 *   WebAppContextWithFolderServerWarp类使用SfipJettyClassLoader来加载WebAppContextWithFolderServer类，
 *         以后对于该类的一切调用都通过实现该类的对象完成；
 *   
 *   该类有两个功能：
 *   1、提供一个载体，用于桥接jetty服务器操作与SfipJettyClassLoader类加载器示例
 *   2、因对jetty服务器的任何操作需要通过加载器示例方式来执行，这种操作是麻烦的；
 *      所以该类通过将jetty服务器操作方法直接实现为WebAppContextWithFolderServerWarp类的static方法，
 *      来简化这种操作过程； 
 */
public class WebAppContextWithFolderServerWarp
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebAppContextWithFolderServerWarp.class);
	
	private static SfipJettyClassLoader loader = null;
	private static Class<?> serverClass = null;
	private static Method startMethod = null;
	private static Method stopMethod = null;
	
	private static Object serverInstance = null;
	
	/**
	 * If this initializer fails, the fields stay null. Later start or stop calls then throw
	 * NullPointerException, which their own handlers log.
	 */
	static
	{
		try
		{
			loader = new SfipJettyClassLoader(WebAppContextWithFolderServer.class.getClassLoader());
			serverClass = loader.loadClass("com.alvavia.sfip.module.launcher.web.jetty.WebAppContextWithFolderServer");
			startMethod = serverClass.getMethod("startImpl");
			stopMethod = serverClass.getMethod("stopImpl");
		}
		catch (Throwable e)
		{
			LOGGER.error("WebAppContextWithFolderServerWarp init failure!Throwable:", e);
		}
	}
	
	public static void start(String ip, int port)
	{
		try
		{
			LOGGER.info("WebAppContextWithFolderServerWarp start(" + ip + "," + port + ") begin...");
			
			// This (String, Integer) signature must match the server's constructor exactly, and
			// the int port is boxed to Integer to fit it.
			Constructor clazzWebAppContext = serverClass.getConstructor(new Class[]{String.class, Integer.class});
			// Each start replaces serverInstance, so stop reaches only the most recently built
			// server object.
			serverInstance = clazzWebAppContext.newInstance(new Object[]{ip, port} ); 
			LOGGER.info("clazzWebAppContext.newInstance(" + ip + "," + port + ") return [" + serverInstance +"].");
			
			startMethod.invoke(serverInstance);
			
			LOGGER.info("WebAppContextWithFolderServerWarp start(" + ip + "," + port + ") return.");
		}
		catch (Throwable e2)
		{
			LOGGER.error("WebAppContextWithFolderServer start() failure!Throwable:", e2);
		}
		return;
	}
	
	public static void stop()
	{
		try
		{
			LOGGER.info("WebAppContextWithFolderServerWarp stop() begin...");
			// If start never ran, serverInstance is null and invoking an instance method throws
			// NullPointerException, which is logged below.
			stopMethod.invoke(serverInstance);
			LOGGER.info("WebAppContextWithFolderServerWarp stop() return.");
		}
		catch (Throwable e2)
		{
			LOGGER.error("WebAppContextWithFolderServerWarp stop() failure!Throwable:", e2);
		}
		return;
	}
}
