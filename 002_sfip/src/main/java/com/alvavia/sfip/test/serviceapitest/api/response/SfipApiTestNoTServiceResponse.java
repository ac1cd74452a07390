/*
 * A standalone serializable response that does not extend FoundationResponse, holding a code, a
 * message and a string result alongside the request IP, request index and response IP. It declares
 * its own status constants, and getStatusCompletion reports SUCCE_COMPLETION regardless of
 * content. toString builds on toStringU, which writes the opening brace and the first three
 * fields; toString then appends the request metadata and the closing brace.
 */
package com.alvavia.sfip.test.serviceapitest.api.response;

import java.io.Serializable;

/**
 * SfipApiTestNoTServiceResponse
 * 
 * 不使用 FoundationResponse
 * 不一定只返回-无T
 * 
 */

public class SfipApiTestNoTServiceResponse implements Serializable
{
	private static final long serialVersionUID = 3132271991395180347L;

	/**
	 * Not checked against the KEY_STATUS_* codes; the setter stores any string, including null.
	 */
	private String responseCode;

	/** 返回信息 */
	private String responseContent;

	/** 完成状态：正常-存在值 */
	public static final int SUCCE_COMPLETION = 0;

	/** 完成状态：仅提示 */
	public static final int FAIL_COMPLETION = 1;

	/** 完成状态：调用时失效状态 */
	public static final int UNKNOW_COMPLETION = 2;

	/** 通用返回码_完成状态：成功 */
	public static final String KEY_STATUS_SUCCE = "00";

	/** 通用返回码_完成状态：失败 */
	public static final String KEY_STATUS_FAIL = "88";

	/** 通用返回码_完成状态：未知 */
	public static final String KEY_STATUS_UNKNOW = "99";

	/**
	 * the result data to retrieve.
	 * 
	 */
	private String result;
	

	public String getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(String responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseContent()
	{
		return responseContent;
	}

	public void setResponseContent(String responseContent)
	{
		this.responseContent = responseContent;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	/**
	 * <p>
	 * Getter of extra string info .
	 * </p>
	 */
	public String toStringU()
	{ 
		StringBuffer tmpStrBuff = new StringBuffer();
		tmpStrBuff.delete(0, tmpStrBuff.length());
		tmpStrBuff.append("{");
		tmpStrBuff.append("\r\n\"responseCode\":\"").append(this.getResponseCode()).append("\",");
		tmpStrBuff.append("\r\n\"responseContent\":\"").append(this.getResponseContent()).append("\",");
		
		// When result is null its key is left out entirely; when present it ends with a comma and
		// a line break, so the next field toString appends sits after a blank line.
		if (null != result)
		{ 
			tmpStrBuff.append("\r\n\"result\":\"");
			tmpStrBuff.append(result.toString());
			tmpStrBuff.append("\",\r\n");
		}

		return tmpStrBuff.toString();
	}
	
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
	
	/**
	 * Independent of responseCode: a response holding KEY_STATUS_FAIL still reports
	 * SUCCE_COMPLETION.
	 */
	public int getStatusCompletion()//服务 设置 无效
	{
		return SUCCE_COMPLETION;
	}

	@Override
	public String toString()
	{
		StringBuffer tmpBuffer = new StringBuffer();
		tmpBuffer.delete(0, tmpBuffer.length());
		// toStringU leaves its object open with no closing brace, so the fields appended here
		// complete that object and the last append closes it.
		tmpBuffer.append(toStringU());
		tmpBuffer.append("\r\n\"requestIp\":\"").append(this.getRequestIp()).append("\",");
		tmpBuffer.append("\r\n\"requestIndex\":\"").append(this.getRequestIndex()).append("\",");
		tmpBuffer.append("\r\n\"responseIp\":\"").append(this.getResponseIp()).append("\"}");
		
		return tmpBuffer.toString();
	}
}
