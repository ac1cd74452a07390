/*
 * Holds a registry lookup result as a list of strings in the FoundationResponse payload, plus a
 * request IP and a response IP that both start empty. The completion status is fixed at success:
 * the getter always returns SUCCE_COMPLETION and the setter discards its argument. Equality and
 * hashing compare just the two IP fields.
 */
package com.alvavia.sfip.management.service.response;

import com.alvavia.sfip.api.message.response.FoundationResponse;

import java.util.ArrayList;

/**
 * This is a Service Response.
 */
public class SfipRegistryManagerServiceResponse extends FoundationResponse<ArrayList<String>>
{
	private static final long serialVersionUID = -1588677350264729896L;
	
	private String requestIp = ""; 
	private String responseIp = "";
	
	public String getRequestIp()
	{
		return this.requestIp;
	}

	public void setRequestIp(String pRequestIp)
	{
		this.requestIp = pRequestIp;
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
	 * Whatever the service was asked to record, callers reading the status see success.
	 */
	@Override
	public int getStatusCompletion()//服务 设置 无效
	{
		return SUCCE_COMPLETION;
	}
	
	@Deprecated
	public void setStatusCompletion(int pStatusCompletion)//服务 设置 无效
	{ 
	}
	
	/**
	 * <p>
	 * Getter of extra string info .
	 * </p>
	 */
	@Override
	public String toString()
	{ 
		StringBuffer tmpStrBuff = new StringBuffer();
		tmpStrBuff.delete(0, tmpStrBuff.length());
		tmpStrBuff.append(super.toString());
		// Only responseIp is written after the parent's text, then a single closing brace is
		// appended; requestIp is never printed.
		tmpStrBuff.append("\"responseIp\":\"").append(this.getResponseIp()).append("\"");
		
		tmpStrBuff.append("}");
		return tmpStrBuff.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof SfipRegistryManagerServiceResponse))
			return false;
		SfipRegistryManagerServiceResponse other = (SfipRegistryManagerServiceResponse)o;
		// Calling canEqual on the other object lets a subclass that overrides it refuse the match,
		// so equals gives the same answer in both directions.
		if (!other.canEqual(this))
			return false;
		Object this$requestIp = getRequestIp();
		Object other$requestIp = other.getRequestIp();
		if (this$requestIp == null ? other$requestIp != null : !this$requestIp.equals(other$requestIp))
			return false;
		Object this$responseIp = getResponseIp();
		Object other$responseIp = other.getResponseIp();

		return this$responseIp == null ? other$responseIp == null : this$responseIp.equals(other$responseIp);
	}

	protected boolean canEqual(Object other)
	{
		return other instanceof SfipRegistryManagerServiceResponse;
	}

	@Override
	public int hashCode()
	{
		int result = 1;
		Object $requestIp = getRequestIp();
		// Each field adds its hash, or 43 when null, starting from 1 and multiplying by 59 each
		// step; two empty IPs give (1*59+0)*59+0 = 3481.
		result = result * 59 + ($requestIp == null ? 43 : $requestIp.hashCode());
		Object $responseIp = getResponseIp();
		return result * 59 + ($responseIp == null ? 43 : $responseIp.hashCode());
	}
}
