/*
 * Carries the application name for a registry lookup, which starts as an empty string rather than
 * null, on top of the common fields of FoundationRequest.
 */
package com.alvavia.sfip.management.service.request;

import com.alvavia.sfip.api.message.request.FoundationRequest;

/**
 * Model class.
 *
 * 
 */
public class SfipRegistryManagerServiceRequest extends FoundationRequest
{
	private static final long serialVersionUID = 7773823431438205678L;
	
	private String appName = "";
	
	public String getAppName()
	{
		return appName;
	}
	
	public void setAppName(String pAppName)
	{
		appName = pAppName;
	}
	
}
