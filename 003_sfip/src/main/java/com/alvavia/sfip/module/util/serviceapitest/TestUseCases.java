/*
 * One test case that calls a Spring bean method by name. init looks up the request and response
 * class names in SfipServiceParamDef, turns the JSON text into a request object, and checks that
 * the bean has a matching method. execute looks the bean up again, invokes the method reflectively
 * and grades the result against expectedCode. Grading tries a String result first, then
 * getStatusCompletion, then getResponseCode, getErrorCode or isSuccess. execute relies on the
 * request fields that init sets.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import com.alvavia.sfip.api.common.Constant;
import com.alvavia.sfip.module.util.rpc.DubboRpcContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * 单个测试用例，
 *
 */
public class TestUseCases {
	private Logger  logger = LoggerFactory.getLogger(getClass().getName());
    private String  name ; //一般用来保存filename
	private String serviceName;
	private Object  sfipService; // 服务对象
	private String  methodName;
	private Method  method; // 这个可以在init中赋值，对应到一个serviceName+"-"+methodName封装的函数的method
	private Object  requestJsonString; //输入参数json格式的字符串
	private String  requestObjectClassName; //配置中这个 API(serviceName+"-"+methodName)的输入参数类型
	private Class   requestObjectClass; // 这个可以在init中赋值给Class,将输入字符串变量根据requestObjectClassName这个类型传值来获取
	private Object  requestObject; //将输入字符串变量根据requestObjectClass这个类型传值来赋值给object
	private Class   responseObjectClass; //这个可以在init中赋值给Class
	private String  responseObjectClassName; //配置中这个 API(serviceName+"-"+methodName)的输出参数类型
	private String  expectedCode ;//期望的响应码，类似000000这样的字符串
	public TestUseCases(){
	}
	/**
	 * 初始化
	 * @param applicationContext
	 * @return
	 * 0正常返回；
	 * -1如果参数类型加载或输入参数转换出错；
	 * 1如果applicationContext.getBean(serviceName)异常；
	 * 2如果SecurityException
	 * 3如果NoSuchMethodException
	 * 4如果异常Exception。
	 */
	public int init(ApplicationContext applicationContext) {
		try {
			logger.info("init begin...:name="+name+",serviceName="+serviceName+",methodName="+methodName
					+",requestObjectClassName="+requestObjectClassName
					+",responseObjectClassName="+responseObjectClassName
					+",expectedCode="+expectedCode
					);
			try {
				// An empty class name means the method takes no arguments, so no request object is
				// built.
				this.requestObjectClassName = SfipServiceParamDef.getRequest(serviceName, methodName);
				if(requestObjectClassName.equals("")){
					this.requestObjectClass = null ;
					this.setRequestObject(null);
				}else {
					this.requestObjectClass = Class.forName(requestObjectClassName);
					// A String parameter gets the raw file text. Any other type is filled by
					// json-lib from the properties of the parsed JSON object.
					if(requestObjectClassName.equalsIgnoreCase("java.lang.String")){
						this.setRequestObject(requestJsonString);
					}
					else {
						this.setRequestObject(
							JSONObject.toBean(
							JSONObject.fromObject(requestJsonString)
							, this.requestObjectClass)
						);
					}
				}
				this.responseObjectClassName=SfipServiceParamDef.getResponse(serviceName, methodName);
				// Class.forName cannot load a generic name such as 'List<Foo>', so a name with '<'
				// after its first character falls back to Object. An empty response name makes
				// Class.forName throw, and init returns -1.
				if(responseObjectClassName.indexOf("<")>0){
					this.responseObjectClass=Class.forName("java.lang.Object");
				}
				else 
				    this.responseObjectClass=Class.forName(responseObjectClassName);
			} catch (Throwable e) {
				e.printStackTrace();
				logger.warn(serviceName+"."+methodName
						+ "():requestObjectClassName=" + requestObjectClassName 
						+ ",responseObjectClassName=" + responseObjectClassName +" Throwable:",e);
				return -1;
			}
			try {
				// serviceName is used as the Spring bean name. An unknown name raises
				// BeansException, and init returns 1.
				Object tempObject = applicationContext.getBean(serviceName);
				// getMethod matches only public methods, including inherited ones, and needs the
				// exact parameter class. A method declared with a supertype of requestObjectClass
				// is not found, and init returns 3.
				if(requestObjectClass == null &&requestObjectClassName.equals("")) //输入参数为空的情况
					method = tempObject.getClass().getMethod(methodName); 
				else 
				    method = tempObject.getClass().getMethod(methodName,requestObjectClass);
			} catch (BeansException e) {
				e.printStackTrace();
				return 1;
			} catch (SecurityException e) {
				e.printStackTrace();
				return 2;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}finally{
			logger.info("init return:serviceName="+serviceName+",methodName="+methodName
					+",requestObjectClassName="+requestObjectClassName
					+",responseObjectClassName="+responseObjectClassName
					+",requestObject="+requestObject
					+",responseObjectClass="+responseObjectClass
					);
		}
		return 0;
	}
	
	/**
	 * 执行
	 * @return TestResult,响应状态为：
	 * 2,调用异常了。
	 * 1,响应码不符合预期。
	 * 0,响应码符合预期，或者没有预期响应码时按约定判定为成功。
	 */
	public TestResult execute(ApplicationContext appCont) {
		TestResult res = new TestResult();
		long beginTime = System.currentTimeMillis();
		Object obj = null ;
		try {
			// The bean and method are resolved again on every run instead of reusing the method
			// field. A lookup or invocation failure lands in the catch and gives status 2.
			Object tempObject = appCont.getBean(serviceName);
			if(requestObjectClass == null &&requestObjectClassName.equals("")) //输入参数为空的情况
				obj = tempObject.getClass().getMethod(methodName).invoke(tempObject);
			else 
				obj = tempObject.getClass().getMethod(methodName,requestObjectClass).invoke(tempObject,requestObject);
			
			res.setResponse(obj);
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error("getMethod("+serviceName+","+methodName+","
					+requestObjectClass+") or invoke ("
					+requestObject+")Exceptiong:"
					+e1.toString()
					,e1);
			res.setResponseStatus(2);
			// The elapsed time is recorded on the failure path too.
			res.setCallTime(System.currentTimeMillis() - beginTime);
			return res;
		} 
		res.setCallTime(System.currentTimeMillis() - beginTime);
		String objStr=null ;
		if(obj!=null)
			objStr=obj.toString();
		// The host comes from the executing thread's RpcContext.
		if(logger.isDebugEnabled()){
			logger.debug("execute("
					+name
					+"):"+serviceName+"-"+methodName
					+" return ["
					+objStr+"] from "
					+new DubboRpcContext().getRemoteHost());
		}
		/**
		 * 没有校验逻辑的，但是有期望值的。
		 */
		if(obj instanceof java.lang.String){
			if(expectedCode != null && !expectedCode.equals(""))
				if(((String)obj).indexOf(expectedCode)>=0){
					res.setResponseStatus(0);
					return res;
				}
				else {
					res.setResponseStatus(1);
					return res;
				}
			else {
				res.setResponseStatus(0);
				return res;
			}
		}
		/**
		 *先查响应结果中是否有getStatusCompletion，没有期望值时直接用它的返回值作为响应状态。
		 */
		Method m = null ;
		try {
			Object objCC = null ;
			// If obj is null or has no getStatusCompletion method, the exception is swallowed and
			// grading moves on to the response-code checks.
			m = obj.getClass().getMethod("getStatusCompletion") ;
			if(m != null) objCC = m.invoke(obj);
			if(expectedCode != null && !expectedCode.equals("")){//有期望值的
					//交给下面的逻辑处理。
			}else { //无期望值的
				// With no expected code, the int from getStatusCompletion becomes the status
				// directly. A null return fails to unbox, and grading falls through to the next
				// checks.
				res.setResponseStatus((int)objCC);
				return res;
			}
		} catch (Exception e) {
			logger.debug(e.toString());
		}
		
		/**
		 * 再查响应结果中是否有getResponseCode或者getErrorCode；没有期望值时以000000结尾就算表为成功。
		 */
		try {
			// Lookup order is getResponseCode, then getErrorCode, then isSuccess. m keeps the
			// accessor found for the comparison below.
			if(obj != null) m = obj.getClass().getMethod("getResponseCode");
		} catch (Exception e) {
			try {
				m = obj.getClass().getMethod("getErrorCode");
			} catch (Exception e1) {
				logger.debug(e1.toString());
				try {
					// isSuccess decides the status alone, without looking at expectedCode: true
					// gives 0 and anything else gives 1.
					m = obj.getClass().getMethod("isSuccess") ;
					Object o1 = m.invoke(obj);
					if(o1.equals(true)){
					    res.setResponseStatus(0);
					    return res;
					}
					else {
					    res.setResponseStatus(1);
					    return res;
					}
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (NoSuchMethodException e3) {
					e3.printStackTrace();
				} catch (IllegalArgumentException e4) {
					e4.printStackTrace();
				} catch (IllegalAccessException e5) {
					e5.printStackTrace();
				} catch (InvocationTargetException e6) {
					e6.printStackTrace();
				} catch (Exception e7) {
					e7.printStackTrace();
				} catch (Error e8) {
					e8.printStackTrace();
				}
			}
		}
		try {
			if(m!=null){
				Object objECode2 = m.invoke(obj) ;
				if(expectedCode != null && !expectedCode.equals("")){//有期望值的
					// With an expected code the value must equal it exactly: '000000' matches only
					// '000000', unlike the substring test used for String results.
					if(objECode2 != null && objECode2.equals(expectedCode)){
						res.setResponseStatus(0);
						return res;
					}
				}else{ //无期望值的
					// With no expected code, a value whose text ends with the success suffix
					// constant passes.
					if(objECode2 != null && objECode2.toString().endsWith(Constant.SUCCESSS_CODE_SUFFIX)){
						res.setResponseStatus(0);
						return res;
					}
				}
			}
		} catch (Exception e) {
			if(logger.isDebugEnabled())
			logger.debug(e.toString());
		}
		//只要没返回，就是失败。
		res.setResponseStatus(1);
		return res;
	}//end of execute()
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Object getSfipService() {
		return sfipService;
	}
	public void setSfipService(Object sfipService) {
		this.sfipService = sfipService;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public Method getMethod() {
		return method;
	}
	public void setMethod(Method method) {
		this.method = method;
	}
	public Object getRequestJsonString() {
		return requestJsonString;
	}
	public void setRequestJsonString(Object requestJsonString) {
		this.requestJsonString = requestJsonString;
	}
	public String getRequestObjectClassName() {
		return requestObjectClassName;
	}
	public void setRequestObjectClassName(String requestObjectClassName) {
		this.requestObjectClassName = requestObjectClassName;
	}
	public Class getRequestObjectClass() {
		return requestObjectClass;
	}
	public void setRequestObjectClass(Class requestObjectClass) {
		this.requestObjectClass = requestObjectClass;
	}
	public Object getRequestObject() {
		return requestObject;
	}
	public void setRequestObject(Object requestObject) {
		this.requestObject = requestObject;
	}
	public Class getResponseObjectClass() {
		return responseObjectClass;
	}
	public void setResponseObjectClass(Class responseObjectClass) {
		this.responseObjectClass = responseObjectClass;
	}
	public String getResponseObjectClassName() {
		return responseObjectClassName;
	}
	public void setResponseObjectClassName(String responseObjectClassName) {
		this.responseObjectClassName = responseObjectClassName;
	}
	public String getExpectedCode() {
		return expectedCode;
	}
	public void setExpectedCode(String expectedCode) {
		this.expectedCode = expectedCode;
	}
}
