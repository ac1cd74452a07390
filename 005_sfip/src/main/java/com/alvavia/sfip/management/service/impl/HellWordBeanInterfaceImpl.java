/*
 * Answers every hello request with success code MAN0000000000 and content "hello!". The result
 * carries the called and caller context names from CallOtherAppBeanContext, the thread's context
 * class loader, the runtime class name and the registered app list.
 */
package com.alvavia.sfip.management.service.impl;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;
import com.alvavia.sfip.api.service.HellWordBeanInterface;
import com.alvavia.sfip.extensiblexml.customtag.CallOtherAppBeanContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HellWordBeanInterfaceImpl implements HellWordBeanInterface{
	private final static Logger logger = LoggerFactory.getLogger(HellWordBeanInterfaceImpl.class);

	@Override
	public HelloWordResponse helloWord(HelloWordRequest request){
		HelloWordResponse response=new HelloWordResponse();
		response.setResponseCode("MAN0000000000");
		response.setResponseContent("hello!");
		
		String callerAppName="";
		String calledAppName="";
		
		try{
			// A failing context lookup is swallowed so the reply is still built: both names stay
			// empty, or only the caller name is set if the second lookup fails.
			try{
				callerAppName=CallOtherAppBeanContext.getCallOtherAppBeanContext().getCallerContext().getContextName();
				calledAppName=CallOtherAppBeanContext.getCallOtherAppBeanContext().getCalledContext().getContextName();
			}catch(Exception e){
				
			}
			response.setResult("sfip appaction ["+calledAppName+"] receive["+request.getMsg()+"] from ["+callerAppName+"]"
					+".current classLoader is ["+Thread.currentThread().getContextClassLoader()+"]"
					+",current class is ["+this.getClass().getName()+"]"
					+",AppNameList is ["+DefaultSfipRegistry.getAppNameListTxt()+"]"
					+".");
		}catch(Exception e){
			e.printStackTrace();
			logger.error("CallOtherAppBeanTest hello Exception:"+e.toString());
			response.setResult("CallOtherAppBeanTest hello Exception:"+e.toString()+"("+DefaultSfipRegistry.getAppNameListTxt()+")");
		}
		return response;
	}
}
