/*
 * Wraps the input stream of one HTTP request and reads it in a single step. parse copies what one
 * read returns, at most 2048 bytes, keeps it as raw bytes and as a char-per-byte string in msg,
 * and takes the text between the first two spaces as the uri. Callers build it with a stream, call
 * parse once, then read getMsg and getUri.
 */
package com.alvavia.sfip.http;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipHttpRequest {
	private static final Logger LOGGER = LoggerFactory.getLogger(SfipHttpRequest.class);
	
	private InputStream input;
	private String uri;
	private Object msg=null;

	public SfipHttpRequest(InputStream input) {
		this.input = input;
	}

	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	/**
	 * Only one read is made, so a request longer than 2048 bytes or split across packets is cut at
	 * whatever that read returned.
	 */
	public byte[] parse() {
		// Read a set of characters from the socket
		StringBuffer request = new StringBuffer(2048);
		byte[] bytes  =new byte[2048];
		int i = -1;
		try {
			i = input.read(bytes);
			LOGGER.debug("msg len is "+i);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At end of stream or after an IOException, i is -1, so the array is empty and msg stays
		// null.
		byte[] msgBytes=new byte[Math.max(i, 0)];
		for (int j = 0; j < i; j++) {
			// Each byte is cast straight to char, so bytes above 0x7F sign-extend, for example
			// byte -1 becomes char 0xFFFF.
			request.append((char) bytes[j]);
			msgBytes[j]=bytes[j];
		}
		if(i>=0)
		{
			msg=  request.toString();
		}
		LOGGER.debug("request=["+request.toString()+"]");
		String umsg = request.toString();
		int index1 = 0;
		int index2 = 0;
		// The uri is the text between the first and second space: "GET /a HTTP/1.1" gives "/a".
		index1 = umsg.indexOf(0x20);
		if(index1 != -1) {
			index2 = umsg.indexOf(0x20, index1 + 1);
			if(index2 > index1) {
				uri = umsg.substring(index1 + 1, index2);
			}else {
				uri = null;
			}
		}else {
			uri = null;
		}
		LOGGER.debug("uri=["+uri+"]");
		return msgBytes;
	}
}
