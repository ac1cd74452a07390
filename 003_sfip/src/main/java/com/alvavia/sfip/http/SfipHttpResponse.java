/*
 * Writes one fixed HTTP 200 text/html reply to the stream given at construction. The body is "File
 * Not Found", a line break, then "result=" and the string form of the result. Callers must call
 * setResult before sendResponse, since a null result makes result.toString() throw
 * NullPointerException.
 */
package com.alvavia.sfip.http;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipHttpResponse {
	private static final Logger LOGGER = LoggerFactory.getLogger(SfipHttpResponse.class);
	private static final int BUFFER_SIZE = 1024;
	private SfipHttpRequest request;
	private Object result = null;
	private OutputStream output;

	public SfipHttpResponse(OutputStream output) {
		this.output = output;
	}

	public void sendResponse() throws IOException {
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);
		sb.append("HTTP/1.1 200 OK\r\n");
		sb.append("Content-Type: text/html\r\n");
		// The 9 covers "\r\n" (2) plus "result=" (7). With result "ok" the length is 14 + 9 + 2 =
		// 25. The count is in chars, so it matches the bytes sent only when every char encodes to
		// one byte.
		int len = "File Not Found".length()+9;
		len=len+result.toString().length();
		sb.append("Content-Length: "+len+"\r\n");
		sb.append("\r\n");
		sb.append("File Not Found");
		sb.append("\r\n");
		sb.append("result="+result);
		try {
			LOGGER.debug("begin output.write....");
			// getBytes uses the platform default charset.
			output.write(sb.toString().getBytes());
			LOGGER.debug("begin output.flush....");
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			LOGGER.error(e.toString());
		}
	}

	public SfipHttpRequest getRequest() {
		return request;
	}

	public void setRequest(SfipHttpRequest request) {
		this.request = request;
	}

	public OutputStream getOutput() {
		return output;
	}

	public void setOutput(OutputStream output) {
		this.output = output;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public static int getBUFFER_SIZE() {
		return BUFFER_SIZE;
	}

}
