/*
 * Runs a listening socket on all local interfaces at port 6555 and closes each client connection
 * as soon as it is accepted. start opens a selector and a non-blocking server channel, registers
 * the channel for accept events, then polls in an endless loop with a 2-second timeout. close
 * releases the channel and selector whenever setup or an accept fails, and start then returns -1.
 * main runs start on a daemon thread and reads console input until it gets "exit" or reaches end
 * of input, and the program ends at that point.
 */
package com.alvavia.sfip.management.clioam.adapter.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>Description: 简单Socket服务类</p>
 */
public class SimpleSocketSvr {

	/**
	 * Shared by start and close; both stay null until start opens them, which is why close checks
	 * for null first.
	 */
	private ServerSocketChannel serverChannel = null;

	private Selector selector = null;
	
	private Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * 启动服务
	 * @return 0：执行成功 <0:执行失败
	 */
	public int start() {
		

		try
		{
			selector = Selector.open();

			serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);

			InetSocketAddress socketAddr = new InetSocketAddress("0.0.0.0", 6555);
			serverChannel.socket().bind(socketAddr);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			close();
			return -1;
		}

//		start the selector
		SelectionKey acceptKey = null;
		try
		{
			// Registration requires a non-blocking channel, which the configureBlocking(false)
			// call above provides; a blocking channel would throw IllegalBlockingModeException
			// here.
			acceptKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT);
		}
		catch (ClosedChannelException ex)
		{
			ex.printStackTrace();
			close();
			return -1;
		}
		
		int n=0;


		while (true)
		{
			try
			{

				// Waits up to 2000 ms and returns 0 on timeout, so the outer loop goes round again
				// without touching the key set.
				n = acceptKey.selector().select(2000);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			if (n > 0)
			{
				
				Set readyKeys = selector.selectedKeys();

				Iterator it = readyKeys.iterator();

                while(it.hasNext()) {

                  SelectionKey key = (SelectionKey) it.next();

                  // The selector never clears its selected-key set itself, so a key that is not
                  // removed here would be handled again after the next select.
                  it.remove();
                  

                  if (key.isValid())
                  {
                	  this.logger.info("SocketSvr acceptKey:key.isValid()");
                  }
                  if (key.isReadable()) {
                	  this.logger.info("SocketSvr acceptKey:key.isReadable()");
                  }
                  else if(key.isAcceptable())
                  {

                  // This local hides the field, but only the one server channel is registered, so
                  // it is the same channel.
                  ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();

                  try
			      {
				    // Accept the new client connection
				    SocketChannel client = serverChannel.accept();
				    
				    client.configureBlocking(false); // 默认为阻塞的
				    // nothing is read from the client, so its connection ends here
				    client.close();
			      }
			      catch (IOException ex)
			      {
				    ex.printStackTrace();
				    close();
				    return -1;
			      }
                  }
                }
			}
		}
	}

	/**
	 * Closes the channel before the selector; an IOException is only printed, so close never fails
	 * its caller.
	 */
	private void close()
	{
		try
		{
			if (serverChannel != null) serverChannel.close();
			if (selector != null) selector.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void main(String argv[])
	{
		final SimpleSocketSvr socketSvr = new SimpleSocketSvr();
		// the server runs beside the console loop, so "exit" ends the program
		Thread server = new Thread(new Runnable() {
			public void run() {
				socketSvr.start();
			}
		});
		// As a daemon, the thread running the endless start loop does not keep the JVM alive once
		// main returns.
		server.setDaemon(true);
		server.start();
		String command = "";
		while (!command.equals("exit"))
		{

		  command = readConsoleInput();
		}
	}

	/**
	 * Makes one read of up to 1024 bytes, drops any trailing CR/LF and turns each byte into one
	 * char. For example, "exit\r\n" reads 6 bytes, trims to 4 and returns "exit". End of input or
	 * an IOException also yields "exit".
	 */
	private static String readConsoleInput()
	{
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[1024];
		int length = 0;
		try
		{
			length = System.in.read(buffer);
			if (length < 0)
			{
				sb.append("exit"); // end of input
			}
			// the line ends with "\n" or "\r\n"
			while (length > 0 && (buffer[length - 1] == '\n' || buffer[length - 1] == '\r'))
			{
				length--;
			}
			for (int index = 0; index < length; index++)
			{
				sb.append((char) buffer[index]);
			}
		}
		catch (IOException readConsoleInputReadException)
		{
			// Clears any partly built text so the result is exactly "exit".
			sb.delete(0, sb.length());
			sb.append("exit");
		}
		return sb.toString();
	}
}
