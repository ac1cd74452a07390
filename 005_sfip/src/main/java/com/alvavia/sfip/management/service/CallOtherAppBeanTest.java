/*
 * Routes a hello request to one of several targets and returns that target's reply: the injected
 * bean, SfipApiTestService, or the bean DefaultSfipRegistry returns for the request's app and bean
 * names when no earlier branch answered. An exception puts its text and the registered app list
 * into the result, and then the bean named in msg is tried as a fallback.
 */
package com.alvavia.sfip.management.service;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;
import com.alvavia.sfip.api.service.HellWordBeanInterface;
import com.alvavia.sfip.api.service.HellWordBeanSfipDubboInterface;
import com.alvavia.sfip.test.serviceapitest.api.SfipApiTestService;
import com.alvavia.sfip.test.serviceapitest.api.request.SfipApiTestServiceRequest;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CallOtherAppBeanTest implements HellWordBeanSfipDubboInterface{
	private final static Logger logger = LoggerFactory.getLogger(CallOtherAppBeanTest.class);
	private static final long serialVersionUID = 3478545294606087929L;
	/**
	 * Used only by the first branch; if it is null, that branch leaves the response null and the
	 * registry lookup answers instead.
	 */
	@Resource(name="callTestAppHellWordBean")
	private HellWordBeanInterface callTestAppHellWordBean;

	@Resource
	private SfipApiTestService sfipApiTestService;

	public SfipApiTestService getSfipApiTestService() {
		return sfipApiTestService;
	}

	public void setSfipApiTestService(SfipApiTestService sfipApiTestService) {
		this.sfipApiTestService = sfipApiTestService;
	}

	@Override
	public HelloWordResponse helloWord(HelloWordRequest request){
		HelloWordResponse response=null;
		try{
			if (logger.isTraceEnabled()) {
				logger.trace("callTestAppHellWordBean3="+this.callTestAppHellWordBean);
				
				logger.trace("callTestAppHellWordBean2="+null);
				
				logger.trace("dubbo:reference id=sfipApiTestService="+sfipApiTestService);
				logger.trace("hellWordBeanInterfaceImpl="+null);
			}

			// The app name is matched by prefix and the bean name ignoring case: app
			// "alvavia-sfip-test-serviceapi-1" with bean "HELLWORDBEAN1" takes this branch.
			if(request.getAppName().startsWith("alvavia-sfip-test-serviceapi")&&request.getBeanName().equalsIgnoreCase("hellWordBean1")){
				if(callTestAppHellWordBean!=null){
					response=callTestAppHellWordBean.helloWord(request);
				}
			}else if(request.getAppName().startsWith("app-test")&&request.getBeanName().equalsIgnoreCase("hellWordBeanImpl")){
				// resolved through the registry lookup below
			}else if(request.getMsg().equalsIgnoreCase("sfipApiTestService")){
				// testHasT gets a new, unfilled request; the result is the toString of whatever it
				// returns.
				SfipApiTestServiceRequest request1=new SfipApiTestServiceRequest();
				
				response=new HelloWordResponse();
				response.setResult(this.sfipApiTestService.testHasT(request1).toString());
			}
			
			if(response==null){
				// a request's own bean stays local, so it never replaces the injected one
				HellWordBeanInterface callTestAppHellWordBean=(HellWordBeanInterface)DefaultSfipRegistry.getLocacBean(request.getAppName(), request.getBeanName());
				
				// If the lookup yields null, this call throws and the catch block below takes
				// over.
				response=callTestAppHellWordBean.helloWord(request);
				if(response==null){
					response=new HelloWordResponse();
					response.setResponseCode("MAN0088000001");
					response.setResponseContent("No bean was found!");
				}
			}
			
			if(logger.isDebugEnabled())logger.trace("response="+response.toString());
			
		}catch(Exception e){
			e.printStackTrace();
			logger.error("CallOtherAppBeanTest hello Exception:"+e.toString());
			// The response may already exist here: if testHasT throws, the one built just before
			// it is kept and only its result is replaced.
			if(response==null)response=new HelloWordResponse();
			response.setResult("CallOtherAppBeanTest hello Exception:"+e.toString()+"("+DefaultSfipRegistry.getAppNameListTxt()+")");
			
			String appName="";
			String beanName="";
			try{
				// msg may carry "appName:beanName" as a fallback target
				String[] arr=request.getMsg().split(":");
				// With msg "app-test:hellWordBeanImpl" the retry targets app "app-test" and bean
				// "hellWordBeanImpl"; parts past the second are ignored, and a msg without a colon
				// keeps the error response.
				if(arr!=null&&arr.length>1){
					appName=arr[0];
					beanName=arr[1];
					HellWordBeanInterface callTestAppHellWordBean=(HellWordBeanInterface)DefaultSfipRegistry.getLocacBean(appName, beanName);
					response=callTestAppHellWordBean.helloWord(request);
				}
				
			}catch(Exception e1){
				e1.printStackTrace();
				logger.error("CallOtherAppBeanTest hello Exception:"+e1.toString());
				// Overwrites the first error text with this one plus the app and bean that were
				// tried, then appends a sample request in JSON form, one field per indented line.
				response.setResult("CallOtherAppBeanTest hello Exception:"+e1.toString()+"("+DefaultSfipRegistry.getAppNameListTxt()+")"+"("+appName+":"+beanName+")");
				response.setResult(response.getResult()+"\r\n\t\tYou can also try input:");
				response.setResult(response.getResult()+"\r\n\t\t[{");
				response.setResult(response.getResult()+"\r\n\t\t"+"\"appName\":\"app-test\",");
				response.setResult(response.getResult()+"\r\n\t\t"+"\"beanName\":\"hellWordBeanImpl\",");
				response.setResult(response.getResult()+"\r\n\t\t"+"\"msg\":\"helloWord\"");
				response.setResult(response.getResult()+"\r\n\t\t}]");
			}
		}

		
		return response;
	}
}
