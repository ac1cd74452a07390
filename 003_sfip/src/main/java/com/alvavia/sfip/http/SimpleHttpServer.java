/*
 * Runs one listener on one port, in a mode chosen at construction. In mode 1, run accepts
 * SocketChannel connections and gives each to a new handler instance on a fixed thread pool. In
 * mode 2, init registers one handler at "/" on a JDK HttpServer with its own pool, and run does no
 * accepting. run in mode 1 uses serverChannel and executor, which only init sets, so init must
 * succeed first.
 */
package com.alvavia.sfip.http;

import com.sun.net.httpserver.HttpServer;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHttpServer extends AbstractSfipMagagerStandaloneBaseSubThread {
	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleHttpServer.class);
	
	private ServerSocketChannel serverChannel = null;
	private ExecutorService executor;
	private String handlerClassName = null;
	private int port = 80;
	private int threadCount = 50;
	private HttpServer httpServer=null;
	// 1: ServerSocketChannel mode, 2: com.sun.net.httpserver mode
	private int mode=1;
	private String charsetName="GBK";
	/**
	 * Used only in mode 2. If it is set before init, it replaces the instance otherwise created
	 * from handlerClassName.
	 */
	private SfipHttpServerBaseHandler handler=null;

	public SimpleHttpServer(int port, int threadCount, String charsetName,int mode,String handlerClassName) {
		super();
		this.port = port;
		this.handlerClassName =handlerClassName;
		this.threadCount = threadCount;
		this.mode=mode;
		this.charsetName=charsetName;
	}
	
	public void setHttpServerHandler(SfipHttpServerBaseHandler sfipHttpServerBaseHandler)
	{
		this.handler=sfipHttpServerBaseHandler;
	}

	public void run() {
		SocketChannel socketChannel = null;
		// In mode 2 the loop is skipped and run goes straight to onExit, because the HttpServer's
		// own threads serve the requests.
		while (!isCanEnd() && mode==1) {
			socketChannel = null;
			try {
				// The channel is in blocking mode, so isCanEnd is checked only between
				// connections.
				socketChannel = serverChannel.accept();
			} catch (IOException e) {
				e.printStackTrace();
				// Once the channel is closed, accept keeps failing. Breaking here stops the loop
				// from spinning on that failure.
				if (!serverChannel.isOpen()) break;
				continue;
			}
			try {
				// The handler class needs a public no-arg constructor and must extend
				// SfipHttpServerBaseHandler, or the cast fails. Each connection gets its own handler,
				// so connections served together keep their own socketChannel.
				SfipHttpServerBaseHandler childHandler = (SfipHttpServerBaseHandler) Class.forName(handlerClassName).newInstance();
				childHandler.setSocketChannel(socketChannel);
				childHandler.setCharsetName(charsetName);
				// With threadCount workers busy, further connections wait in the pool's unbounded
				// queue.
				executor.execute(childHandler);
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(e.toString());
			}
		}
		if(mode==1)
		{	
			try {
				serverChannel.close();
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(e.toString());
			}
			// shutdown lets queued handlers finish but accepts no new tasks.
			executor.shutdown();
		}


		onExit();
	}

	/**
	 * Returns 0, or -1 when setup fails (for example the port is in use).
	 */
	public int init() {
		// Any mode other than 1 or 2 sets nothing up and still returns 0. In mode 2, a backlog of
		// 0 means the system default.
		try {
			
			
			if(mode==2)
			{
						httpServer = HttpServer.create(new InetSocketAddress(port), 0);

						if(this.handler==null)
						{
							this.handler=(SfipHttpServerBaseHandler) Class.forName(handlerClassName).newInstance(); 
						}
						// The context "/" matches every path, so this one handler instance serves
						// all requests, concurrently across the pool threads.
						httpServer.createContext("/", this.handler);  
					  
						httpServer.setExecutor(Executors.newFixedThreadPool(threadCount));
						httpServer.start();
						LOGGER.info("Server is listening on port " + port);
			}
			if(mode==1)
			{
				executor = Executors.newFixedThreadPool(threadCount);
	
				serverChannel = ServerSocketChannel.open();
				// SO_REUSEADDR is set before bind so a restarted server can rebind a port still
				// held in TIME_WAIT.
				serverChannel.socket().setReuseAddress(true);
				serverChannel.socket().bind(new InetSocketAddress(port));
	
				LOGGER.info("java.nio.channels.ServerSocketChannel accept() on port " + port);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}

		return 0;
	}

}
