/*
 * Serves HTTP in two ways. As a Runnable bound to one accepted SocketChannel, it reads the request
 * with SfipHttpRequest, answers through SfipHttpResponse with a fixed result, and closes the
 * channel. As a com.sun.net.httpserver HttpHandler, it lists the request headers for GET and
 * echoes the method name for any other request. SimpleHttpServer creates one instance per
 * connection in mode 1 and registers one shared instance for all exchanges in mode 2. main starts
 * one server in each mode.
 */
package com.alvavia.sfip.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipHttpServerBaseHandler   implements HttpHandler ,Runnable  {
	private static final Logger LOGGER = LoggerFactory.getLogger(SfipHttpServerBaseHandler.class);
	
	/**
	 * SimpleHttpServer sets this before run. run closes it and then sets it to null.
	 */
	private SocketChannel socketChannel;//java.nio.channels socketChannel
	/**
	 * Only used in run, to decode the request bytes for the debug log. The reply encoding does not
	 * depend on it.
	 */
	private String charsetName="GBK";

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}

	public void setSocketChannel(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * 向客户端发送 HTTP 响应头及数据
	 * 
	 * @param out
	 *            socket 输出流
	 * @param data
	 *            内容主体
	 * @throws Exception
	 */
	public static void shipDocument(DataOutputStream out, String data) throws Exception {

		// Content-Length is the byte length of data in the platform default charset. If anything
		// fails, it tries to write a 400 status carrying the exception message. The finally block
		// closes out, and with it the wrapped stream.
		try {
			byte[] dataByte = data.getBytes();
			int len = dataByte.length;
			// 设置 HTTP 标头
			out.writeBytes("HTTP/1.0 200 OK\r\n");
			out.writeBytes("Content-Length: " + len + "\r\n");
			out.writeBytes("Content-Type:text/html\r\n\r\n");

			// 发送文档数据
			out.write(dataByte);

			// 刷新缓冲区，将所有数据都发送出去
			out.flush();
			// size counts the bytes written through this DataOutputStream.
			LOGGER.debug("out.size()="+out.size()+",out.toString()="+out.toString());
		} catch (Exception e) {
			out.writeBytes("HTTP/1.0 400 " + e.getMessage() + "\r\n");
			out.writeBytes("Content-Type: text/html\r\n\r\n");
			out.writeBytes("<html><head><title>error</title></head><body>\r\n\r\n");
			out.writeBytes("</body></html>");
			out.flush();
		} finally {
			out.close();
		}
	}
	/**
	 * The inner try returns early when the input stream can't be obtained. That return sits inside
	 * the outer try, so the finally block still closes the channel on that path as on every other.
	 */
	@Override
	public void run() {
		SfipHttpRequest request = null;
		try {
		Socket s=socketChannel.socket(); 
		try {
			request = new SfipHttpRequest(s.getInputStream());
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		byte[] msg = request.parse();
		// An unknown charset name throws here. The outer catch handles it and the channel is still
		// closed.
		Charset charset = Charset.forName(charsetName);  
		LOGGER.debug("msg="+new String(msg,charset));
			
			// msg is null only when the read hit end of stream or failed. In that case no reply is
			// written. An empty read (0 bytes) sets msg to "" and still gets a reply.
			if (request.getMsg() != null) {

				SfipHttpResponse response = new SfipHttpResponse(socketChannel.socket().getOutputStream());
				response.setRequest(request);
			
				
				// TODO 业务处理 start ...
				Object obj = "only SfipHttpServerBaseHandler test";
				response.setResult(obj);
				// TODO 业务处理 end ...
				response.sendResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socketChannel != null) {
				try {
					LOGGER.debug("socketChannel.close() begin ...");
					socketChannel.close();// 关闭本方连接
					LOGGER.debug("socketChannel.close() return.");
					socketChannel = null;
				} catch (Exception e) {
					e.printStackTrace();
					LOGGER.error("socketChannel.close() Exception:"+e.toString());
				}
			}
		}
	}
	
	/**
	 * The body is read with a single parse, at most 2048 bytes, and used only for its logged
	 * length. Passing 0 to sendResponseHeaders selects chunked encoding, so the body may be any
	 * length and ends when responseBody is closed.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String requestMethod = exchange.getRequestMethod();
		InputStream is= exchange.getRequestBody();
		LOGGER.debug("requestMethod="+requestMethod);
		SfipHttpRequest request = new SfipHttpRequest(is);
		LOGGER.debug("handle(HttpExchange exchange) begin request.parse().....");
		byte[] msg = request.parse();
		LOGGER.debug("handle(HttpExchange exchange) end  request.parse().msg.length="+msg.length);
		if (requestMethod.equalsIgnoreCase("GET")) {
			Headers responseHeaders = exchange.getResponseHeaders();
			responseHeaders.set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, 0);

			OutputStream responseBody = exchange.getResponseBody();
			Headers requestHeaders = exchange.getRequestHeaders();
			Set<String> keySet = requestHeaders.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				List values = requestHeaders.get(key);
				// Each header becomes one line through List.toString, for example "Host =
				// [localhost:8002]".
				String s = key + " = " + values.toString() + "\n";
				responseBody.write(s.getBytes());
			}
			responseBody.close();
		}else {
			Headers responseHeaders = exchange.getResponseHeaders();
			responseHeaders.set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, 0);

			OutputStream responseBody = exchange.getResponseBody();
			String s ="\r\n\r\n\trequestMethod="+requestMethod+"\r\n\r\n";
			responseBody.write(s.getBytes());
			responseBody.close();
		}

	}

	/**
	 * Starts port 8001 in mode 1 (ServerSocketChannel) and port 8002 in mode 2 (JDK HttpServer),
	 * each with one worker thread and GBK. When sleep returns, System.exit stops both, including
	 * the non-daemon pool threads.
	 */
	public static void main(String[] args) {
		int port1 = 8001;
		int threadCount=1;
		String charsetName="GBK";
		SimpleHttpServer sfipSimpleJdkHttpServer = new SimpleHttpServer(port1 ,threadCount,charsetName,1,"com.alvavia.sfip.http.SfipHttpServerBaseHandler");
		sfipSimpleJdkHttpServer.start();
		int port2 = 8002;
		threadCount=1;
		charsetName="GBK";
		SimpleHttpServer sfipSimpleJdkHttpServer2 = new SimpleHttpServer(port2 ,threadCount,charsetName,2,"com.alvavia.sfip.http.SfipHttpServerBaseHandler");
		sfipSimpleJdkHttpServer2.start();
		sfipSimpleJdkHttpServer.sleep(1000000);
		// both servers end with the program once the stop flag or the timeout is reached
		System.exit(0);
	}

}
