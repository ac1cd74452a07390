/*
 * Test request that adds a client IP string and an integer index to FoundationRequest, with
 * toString extending the parent's text with both fields.
 */
package com.alvavia.sfip.test.serviceapitest.api.request;

import com.alvavia.sfip.api.message.request.FoundationRequest;

/**
 * SfipApiTestServiceRequest
 *
 * 
 */
public class SfipApiTestServiceRequest extends FoundationRequest
{
	private static final long serialVersionUID = 8439607039574567502L;

	private String requestIp = ""; 

	private int requestIndex = 0;

	public String getRequestIp()
	{
		return this.requestIp;
	}

	public void setRequestIp(String pRequestIp)
	{
		this.requestIp = pRequestIp;
	}

	public int getRequestIndex()
	{
		return this.requestIndex;
	}

	public void setRequestIndex(int pRequestIndex)
	{
		this.requestIndex = pRequestIndex;
	}
	
	@Override
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.delete(0, strBuff.length());
		strBuff.append(super.toString()); 
		strBuff.append("\r\n\"requestIp\":\"").append(this.getRequestIp()).append("\",");
		strBuff.append("\r\n\"requestIndex\":\"").append(this.getRequestIndex()).append("\",");
		// Deletes the trailing comma left by the last field so that the closing brace follows a
		// value; for example, ...\"requestIndex\":\"0\", becomes ...\"requestIndex\":\"0\" before
		// \r\n} is added.
		strBuff.delete(strBuff.length()-1, strBuff.length());
		
		strBuff.append("\r\n}");
		return strBuff.toString();
	}
	
}
