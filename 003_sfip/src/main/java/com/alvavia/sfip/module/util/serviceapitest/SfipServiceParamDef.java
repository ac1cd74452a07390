/*
 * Static lookup table from service and method names to the class names of their request and
 * response parameters. The table is a static field, so all instances and both static getters share
 * one Properties object. setParamTypeList replaces that object for all of them.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import java.util.Properties;

import org.springframework.stereotype.Service;

@Service("name=sfipServiceParamDef,scope=singleton")
public class SfipServiceParamDef {
	private static  Properties paramTypeList ;
	
	/**
	 * @return the paramTypeList
	 */
	public Properties getParamTypeList() {
		return paramTypeList;
	}
	
	/**
	 * @param paramTypeList the paramTypeList to set
	 */
	public void setParamTypeList(Properties paramTypeList) {
		SfipServiceParamDef.paramTypeList = paramTypeList;
	}
	public SfipServiceParamDef(){
		
	}

	public static String getRequest(String serviceName, String methodName) {
		if(paramTypeList == null)
			return "";
		// The method-level key wins. For orderService and query the lookup tries
		// orderService.query.request, then orderService.request, and otherwise returns an empty
		// string.
		if(paramTypeList.getProperty(serviceName+"."+methodName+".request")!=null)
			return paramTypeList.getProperty(serviceName+"."+methodName+".request");
		if(paramTypeList.getProperty(serviceName+".request")!=null)
			return paramTypeList.getProperty(serviceName+".request");
		return "";
	}
	public static String getResponse(String serviceName, String methodName) {
		if(paramTypeList == null)
			return "";
		// Unlike getRequest, an entry set to an empty string is skipped here. An empty
		// method-level response therefore falls back to the service-level one.
		if(paramTypeList.getProperty(serviceName+"."+methodName+".response")!=null
			&&!paramTypeList.getProperty(serviceName+"."+methodName+".response").equals(""))
			return paramTypeList.getProperty(serviceName+"."+methodName+".response");
		if(paramTypeList.getProperty(serviceName+".response")!=null
				&&!paramTypeList.getProperty(serviceName+".response").equals(""))
			return paramTypeList.getProperty(serviceName+".response");
		return "";
	}
}
