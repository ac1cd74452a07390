/*
 * Starts an embedded Jetty server that serves each entry of the webapps directory under the home
 * path as its own web application, and stops it again. The start and stop methods read the
 * SfipJettyClassLoader.Enable context property. When it is "true" in any case, they delegate to
 * WebAppContextWithFolderServerWarp, which calls startImpl or stopImpl by reflection on this class
 * obtained through another loader. Otherwise they call startImpl or stopImpl directly. Both Impl
 * methods set the thread context class loader to this class's loader around startExecute or
 * stopExecute and restore it afterwards. The Server and its thread are static, so every instance
 * of this class shares one server, and startExecute stops any earlier server before building a new
 * one.
 */
package com.alvavia.sfip.module.launcher.web.jetty;

import com.alvavia.sfip.module.launcher.web.SfipWebClassLoader;
import com.alvavia.sfip.module.util.SfipPropertyPlaceholderConfigurer;
import com.alvavia.sfip.util.SystemUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class WebAppContextWithFolderServer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebAppContextWithFolderServer.class);

	private String ip;
	private int port;

	/**
	 * These are static, so they are shared by all instances of this class, while a copy of the
	 * class defined by a different loader keeps its own values.
	 */
	private static Server server;
	private static Thread serverThread;

	public WebAppContextWithFolderServer()
	{

	}

	/**
	 * The port is an Integer because the Warp class looks up the constructor reflectively with
	 * (String, Integer). It is unboxed on assignment, so a null port throws NullPointerException.
	 */
	public WebAppContextWithFolderServer(String ip, Integer port)
	{
		this.ip = ip;
		this.port = port;
	}

	public void start()
	{
		// The property comes back as an Object and is cast to String. Null, blank or any text
		// other than a case-insensitive "true" takes the direct path, while "TRUE" goes through
		// the Warp class.
		String enable = (String) SfipPropertyPlaceholderConfigurer.getContextProperty("SfipJettyClassLoader.Enable");

		if ( StringUtils.hasText(enable) && enable.equalsIgnoreCase("true") )
		{
			WebAppContextWithFolderServerWarp.start(ip, port);
		}
		else
		{
			startImpl();
		}
	}
	
	public void startImpl()
	{
		if( LOGGER.isTraceEnabled() )
		{
			LOGGER.trace("startImpl:this.getClass().getClassLoader()=" + this.getClass().getClassLoader()); 
			LOGGER.trace("startImpl:Thread.currentThread().getContextClassLoader()=" + Thread.currentThread().getContextClassLoader()); 
		}
		
		// The caller's context loader is saved so that the finally block can restore it even if
		// startExecute throws; without that, the caller's thread would keep this class's loader.
		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		
		try
		{
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			
			startExecute();
			
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldClassLoader);
		}
		
	}
	
	public void startExecute()
	{
		LOGGER.info("WebAppContextWithFolderServer startImpl() begin...");

		// Any server left by an earlier start is stopped before the static field is replaced;
		// stopExecute skips the call when no server exists yet.
		stopImpl();
		// 1.检察端口等配置正确性
		if ( ip == null || ip.trim().equalsIgnoreCase("") )
		{
			// A null or blank ip becomes the wildcard address, which binds to all interfaces.
			ip = "0.0.0.0";
		}
		
		InetSocketAddress address = new InetSocketAddress(ip, port);
		try
		{
			server = new Server(address);
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			LOGGER.info("WebAppContextWithFolderServer startImpl() return.", e1);
			return;
		}
		
		// 2.遍历配置目录，根据配置
		String sfipHome = SystemUtils.getSfipHome();
		// A home path that is null, or that is the text "null" in any case after trimming, falls
		// back to the parent of the working directory. For example, /opt/app/bin becomes
		// /opt/app/bin/.. .
		if ( sfipHome == null || sfipHome.trim().equalsIgnoreCase("null") )
		{
			sfipHome = System.getProperty("user.dir") + File.separator + "..";
		}
		
		String webappsPath = sfipHome + File.separator + "webapps";
		
		File f = new File(webappsPath);
		List<String> ls = new ArrayList<String>();
		// A missing directory is created with a single-level mkdir after the warning is logged. It
		// is then empty, so the size check below ends the method without starting the server.
		if ( !f.exists() || !f.isDirectory() )
		{
			LOGGER.warn("jetty server start failure!because " + webappsPath + " not is a valid directory!");
			if ( !f.exists() )
			{
				f.mkdir();
			}
		}
		
		// File.list returns null when the path is not a listable directory, and that case is
		// treated the same as an empty directory.
		String[] names = f.list();
		ls = Arrays.asList(names == null ? new String[0] : names);
		if ( ls.size() <= 0 )
		{
			LOGGER.info("WebAppContextWithFolderServer startImpl() return.The webapps directory is empty!");
			return;
		}
		
		// 2.1根据目录个数,生成handler
		Handler[] handlers = new Handler[ls.size()];
		
		int index = 0;
		// Every entry, file or folder, becomes a context at "/" plus its name, with the entry as
		// both war and resource base; for example, webapps/shop is served at /shop. The order
		// follows File.list, which guarantees none.
		for (String webappName : ls)
		{
			WebAppContext webApp = new WebAppContext(); // web appcontex
			
			webApp.setContextPath("/" + webappName);
			String resBasePath = webappsPath + "/" + webappName; 
			webApp.setWar(resBasePath);
			
			if( LOGGER.isTraceEnabled() )
			{
				LOGGER.trace("WebAppContextWithFolderServer.class.getClassLoader()=" + WebAppContextWithFolderServer.class.getClassLoader());
				LOGGER.trace("WebAppContextWithFolderServer.class.getClassLoader().getParent()=" + WebAppContextWithFolderServer.class.getClassLoader().getParent()); 
				LOGGER.trace("Thread.currentThread().getContextClassLoader()=" + Thread.currentThread().getContextClassLoader());
			}
			
			// Each web app gets its own SfipWebClassLoader rooted at its own folder, with this
			// class's loader as parent. Parent-loader priority makes Jetty look in the parent
			// before the web app's own classes.
			SfipWebClassLoader wcl = new SfipWebClassLoader(resBasePath, this.getClass().getClassLoader());
			webApp.setResourceBase(resBasePath);
			webApp.setClassLoader(wcl);
			webApp.setParentLoaderPriority(true);
			
			handlers[index++] = webApp;
		}
		
		// The collection hands each request to every context in turn, and a context handles only
		// requests under its own path.
		HandlerCollection handlerCollection = new HandlerCollection();
		handlerCollection.setHandlers(handlers);
		server.setHandler(handlerCollection);
		
		// 3.启动线程
		if( LOGGER.isTraceEnabled() )
		{
			LOGGER.trace("WebAppContextWithFolderServer startImpl() now new Thread() For org.eclipse.jetty.server.server.start().");
		}
		
		try
		{
			 // Calls to server.start and the blocking server.join run on a separate thread so that
			 // startExecute can return. A failure there is logged, and the thread then tries
			 // server.stop, ignoring any error that stop raises.
			 serverThread = new Thread()
			{
				public final void run()
				{
					
					ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
					try
					{
						LOGGER.info("jetty server(" +ip + "," + port + ") start begin...");
						Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
						
						server.start();

						LOGGER.info("jetty server(" +ip + "," + port + ") join() begin...");
						server.join();
						LOGGER.info("jetty server(" +ip + "," + port + ") join() finshed!");
					}
					catch (Throwable e)
					{
						LOGGER.error("jetty server(" +ip + "," + port + ") start failure!Throwable:", e);
						try
						{
							server.stop();
						}
						catch (Throwable t)
						{
							
						}
					}
					finally
					{
						Thread.currentThread().setContextClassLoader(oldClassLoader);
					}
				}
			};

			serverThread.start();
			
			// The caller is held for a fixed 20 seconds so that server.start can proceed before
			// this method returns; whether the start succeeded is not checked.
			Thread.sleep(20000);
			
			LOGGER.info("\r\n===================\r\n" + "WebAppContextWithFolderServer startImpl() return.\r\n" + "===================\r\n");

		}
		catch (Throwable e)
		{
			// Only failures in creating or starting the thread, or an interrupted sleep, reach
			// this handler; errors from server.start are handled inside the thread.
			LOGGER.error("jetty server start failure!Throwable:", e);
			try
			{
				server.stop();
			}
			catch (Throwable t)
			{
				
			}
		}

		return;

	}

	public void stop()
	{
		String enable = (String) SfipPropertyPlaceholderConfigurer.getContextProperty("SfipJettyClassLoader.Enable");

		if ( StringUtils.hasText(enable) && enable.equalsIgnoreCase("true") )
		{
			WebAppContextWithFolderServerWarp.stop();
		}
		else
		{
			stopImpl();
		}
	}
	
	public void stopImpl()
	{
		if( LOGGER.isTraceEnabled() )
		{
			LOGGER.trace("stopImpl:this.getClass().getClassLoader()=" + this.getClass().getClassLoader()); 
			LOGGER.trace("stopImpl:Thread.currentThread().getContextClassLoader()=" + Thread.currentThread().getContextClassLoader()); 
		}
		

		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		
		try
		{
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			
			stopExecute();
			
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldClassLoader);
		}
		
	}
	
	public void stopExecute()
	{
		try
		{
			// Every Throwable from stop is logged and swallowed, so stop never raises an exception
			// to its caller. The field is not cleared, so a later call stops the same server
			// object again.
			if( server != null)
			{
				LOGGER.info("jetty server(" +ip + "," + port + ") stop begin....");
				server.stop();
				LOGGER.info("jetty server(" +ip + "," + port + ") stop succesed!");
			}
		}
		catch (Throwable e)
		{
			LOGGER.error("jetty server stop failure!Throwable:", e);
		}
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

}
