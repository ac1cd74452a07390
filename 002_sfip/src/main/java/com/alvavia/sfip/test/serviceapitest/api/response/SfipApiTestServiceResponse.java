/*
 * Test response whose FoundationResponse payload is a String, extended with a request IP, a
 * request index and a response IP. Its completion status is fixed at SUCCE_COMPLETION, and
 * toString appends the three extra fields after the parent's text.
 */
package com.alvavia.sfip.test.serviceapitest.api.response;

import com.alvavia.sfip.api.message.response.FoundationResponse;

/**
* This is a Service Response.
*/
public class SfipApiTestServiceResponse extends FoundationResponse<String>
{
	private static final long serialVersionUID = 3132271991395180347L;

	private String requestIp = "";
	private int requestIndex = 0;
	private String responseIp = "";
	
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
	
	public String getResponseIp()
	{
		return this.responseIp;
	}
	
	public void setResponseIp(String pResponseIp)
	{
		this.responseIp = pResponseIp;
	}
	
	@Override
	public int getStatusCompletion()//服务 设置 无效
	{
		return SUCCE_COMPLETION;
	}
	
	@Override
	public String toString()
	{
		StringBuffer tmpBuffer = new StringBuffer();
		tmpBuffer.delete(0, tmpBuffer.length());
		// The only closing brace written here comes at the end of the last append, after the three
		// fields that follow the parent's text.
		tmpBuffer.append(super.toString());
		tmpBuffer.append("\r\n\"requestIp\":\"").append(this.getRequestIp()).append("\",");
		tmpBuffer.append("\r\n\"requestIndex\":\"").append(this.getRequestIndex()).append("\",");
		tmpBuffer.append("\r\n\"responseIp\":\"").append(this.getResponseIp()).append("\"}");
		
		return tmpBuffer.toString();
	}
}
