/*
 * Decides whether one row of the forwarding configuration applies to the current message and, if
 * it does, invokes the service that row names by reflection. A row is a String array whose columns
 * hold the consumer names (2), payload class (4), conditions (5 to 8), target bean id or class
 * (9), method name (10), request and response classes (11, 12), and request and response transform
 * rules (13, 14). The caller runs accept on a row before process. Both read the shared runVarSet:
 * the history locus and current consumer name build the prefix that replaces "PAYLOAD_" in
 * conditions and expressions, and process takes its input from the payload key.
 */
package com.alvavia.sfip.esb.processor;

import com.regaltec.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;
import com.alvavia.sfip.api.message.transformer.SfipBeanTransformerInf;
import com.alvavia.sfip.esb.transformer.AsipXsltTransformer;
import com.alvavia.sfip.esb.transformer.ObjectToXml;
import com.alvavia.sfip.esb.transformer.XmlToObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class InvokerMessageProcessor {
	private static final Logger LOGGER = LoggerFactory.getLogger(InvokerMessageProcessor.class);
	
	/**
	 * Column that names the consumer which becomes current after a row runs;
	 * DefaultForwardingConsumer reads it.
	 */
	public final int  colindex_CURRENTSERVICECODE = 3;
	
	public static final String KEY_CURRENTCONSUMERNAME = "ESBCurrentConsumerName";
	public static final String KEY_HISTORYCONSUMERLOCUS = "ESBHistoryConsumerLocus";
	public static final String KEY_ROOTCONSUMERLOCUS = "ESBRootConsumerLocus";
	/**
	 * Joins history locus and consumer name: history "A" with consumer "B" gives "A_PASS_B".
	 */
	public static final String KEY_CONSUMERNAME_CONNECTION_SYMBOL = "_PASS_";
	/**
	 * Prefix for storing a row's result, e.g. "RESPONSE" + "A_PASS_B" gives "RESPONSEA_PASS_B".
	 */
	public static final String KEY_CONSUMERNAME_RESPONSE_PREFIX = "RESPONSE";
	public static final String KEY_CURRENTCONSUMERCLASS = "ESBCurrentConsumerClass";
	public static final String KEY_FORWARDINGREQUEST_PAYLOAD = "ESBForwardingRequestPayload";
	public static final String KEY_RESPONSECODE_OK = "ESB0000";
	
	private ApplicationContext bootCtx;
	/**
	 * Prepended to xslt template paths; empty by default, so templates then resolve as given.
	 */
	private String configFileRootPath = "";
	
	public ApplicationContext getBootCtx() {
		return bootCtx;
	}

	public void setBootCtx(ApplicationContext bootCtx) {
		this.bootCtx = bootCtx;
	}

	public String getConfigFileRootPath() {
		return configFileRootPath;
	}

	public void setConfigFileRootPath(String configFileRootPath) {
		this.configFileRootPath = configFileRootPath;
	}

	/**
	 * A row matches only when the consumer column and the payload-class column both match and at
	 * least one condition then evaluates true. With all of columns 5 to 8 blank, ret stays false
	 * and the row is not taken.
	 */
	public boolean accept(String[] cfgs, Hashtable runVarSet) {
		String forwardingRequestCurrentConsumer = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
		String forwardingRequestPayloadClass = (String)runVarSet.get(KEY_CURRENTCONSUMERCLASS);
		
		boolean ret = false;

		// 消费者名称列与负载类型列都需满足，或者配置为空
		if (
				(cfgs[2].equals(forwardingRequestCurrentConsumer))
				||
				(
					cfgs[2] != null
					&&
					(cfgs[2].trim().equals("") || cfgs[2].startsWith( forwardingRequestCurrentConsumer +","))
					||
					(cfgs[2].endsWith(","+ forwardingRequestCurrentConsumer))
					||
					(cfgs[2].indexOf(","+forwardingRequestCurrentConsumer+",") > 0)

				) ) {
			// The payload-class column must equal the class name exactly or be exactly "", without
			// trimming.
			if (
					(cfgs[4].equals(forwardingRequestPayloadClass))
					||
					(cfgs[4] != null
					&&
					cfgs[4].equals("")
					)
				)
			{
				// Columns 5 and 6 are required: a false result rejects the row, and a true one
				// marks it accepted.
				if (cfgs[5] != null && (!cfgs[5].trim().equals(""))) {
					if (!evaluateCondition(cfgs[5], runVarSet)) {
						return false;
					} else {
						ret = true;
					}
				}
				if (cfgs[6] != null && (!cfgs[6].trim().equals(""))) {
					if (!evaluateCondition(cfgs[6], runVarSet)) {
						return false;
					} else {
						ret = true;
					}
				}
				// Columns 7 and 8 are alternatives: a true result accepts at once, a false one
				// neither accepts nor rejects. Example: column 5 true, column 7 false gives true
				// through ret.
				if (cfgs[7] != null && (!cfgs[7].trim().equals(""))) {
					if (evaluateCondition(cfgs[7], runVarSet)) {
						return true;
					}
				}
				if (cfgs[8] != null && (!cfgs[8].trim().equals(""))) {
					if (evaluateCondition(cfgs[8], runVarSet)) {
						return true;
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Rewrites "PAYLOAD_" to the prefix that mergePayloadVars uses, followed by "_". With history
	 * "A" and consumer "B", "PAYLOAD_x>0" becomes "A_PASS_B_x>0". A missing history key turns into
	 * the text "null" through string concatenation.
	 */
	private static boolean evaluateCondition(String condition, Hashtable runVarSet) {
		String consumerroute = (String)runVarSet.get(KEY_HISTORYCONSUMERLOCUS);
		String currentconsumer = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
		String rebuiltcondition = condition.replaceAll("PAYLOAD_", consumerroute + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentconsumer+"_");
		
		NmaCollectorExpressionInterpretor ei = new NmaCollectorExpressionInterpretor(runVarSet, rebuiltcondition);
		
		Object bRet = null;
		try 
		{
			bRet = ei.operation();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any result whose text is "true", ignoring case, passes. An interpreter exception leaves
		// bRet null and counts as false.
		if (bRet != null && bRet.toString().equalsIgnoreCase("true"))
			return true;
		else return false;
	}
	
	private Object applyResponseTransform(String[] keyConfigArray, Object obj, Hashtable runVarSet) {
		return applyTransform(keyConfigArray[14], obj, runVarSet);
	}
	
	@SuppressWarnings("deprecation")
	public Object process(String[] keyConfigArray, Hashtable runVarSet) throws InstantiationException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {
	
		// 从runVarSet中获得ForwardingRequest, and payload. make as request for call specify service.
		Object forwardingRequestPayload = runVarSet.get(KEY_FORWARDINGREQUEST_PAYLOAD);
		// Column 13 rules turn the stored payload into the service request. With no rules the
		// payload is passed on unchanged.
		Object request = applyTransform(keyConfigArray[13], forwardingRequestPayload, runVarSet);
		
		Object service = null;
		//取Bean对象
		String targetObjectResourceExpr = keyConfigArray[9];
		// A value with no dot after the first character is a Spring bean id. Otherwise it is a
		// class name, and a new instance is made through its no-argument constructor on each call.
		if(targetObjectResourceExpr.indexOf(".") <= 0){
			service = bootCtx.getBean(targetObjectResourceExpr);
		}
		else//class
		{
			service = Class.forName(targetObjectResourceExpr).newInstance();
		}
		//基本参数定义
		Class serviceRequestClass = Class.forName(keyConfigArray[11]);
		// A String request is first bound from JSON, then parsed as XML. If both yield null, the
		// string itself is passed on.
		if (request instanceof String) {
			Object justparsedto = null;
			try {
				justparsedto = JSONObject.toBean(JSONObject.fromObject(request), serviceRequestClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (justparsedto != null) {
				request = justparsedto;
			} else {
				try {
					justparsedto = new XmlToObject().transformMessage((String)request, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (justparsedto != null) {
					request = justparsedto;
				}
				
			}
		}
		
		//获得Method对象
		Method method = service.getClass().getMethod(keyConfigArray[10], new Class[]{serviceRequestClass});
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("requestObjectClass="+serviceRequestClass.getName());
			LOGGER.debug("request="+request.getClass().getName());
			LOGGER.debug("method="+method.getName());
		}
		// An exception thrown by the service arrives wrapped in InvocationTargetException and
		// leaves this method.
		Object response = method.invoke(service, new Object[]{request});
	
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("responsePayload="+response);
		}
		
		Object actualResponse = applyResponseTransform(keyConfigArray, response, runVarSet);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("response="+actualResponse);
		}
		Class serviceResponseClass = Class.forName(keyConfigArray[12]);
		
		// The newInstance test runs only for String responses. It needs a public no-argument
		// constructor in the column 12 class, or an exception leaves process.
		if (actualResponse instanceof String && !(serviceResponseClass.newInstance() instanceof String)) {
			Object justparsedto = null;
			try {
				justparsedto = JSONObject.toBean(JSONObject.fromObject(actualResponse), serviceResponseClass);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (justparsedto != null) {
				actualResponse = justparsedto;
			}
			else {
				try {
					justparsedto = new XmlToObject().transformMessage((String)actualResponse, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (justparsedto != null) {
					actualResponse = justparsedto;
				}
			}
		}
		
		return actualResponse;
	}
	
	/**
	 * 
	 * @param ruleExprs
	 * 规则表达式由多个项组成，每个子项之间用分号分隔，项内用冒号分隔
	 * 每项的第一部分为以下之一：
	 * xslt:模板文件（相对于配置根目录）
	 * expression:表达式
	 * class:实现类全名:转换参数
	 * 其他:beanid:转换参数
	 * @param payload
	 * @param runVarSet
	 * @return 依次转换后的对象
	 */
	private Object applyTransform(String ruleExprs, Object payload, Hashtable runVarSet) {
		Object obj = payload;
		if (ruleExprs != null && ruleExprs.length() >= 4) {
			String[] ruleExprSet = ruleExprs.split(";");
			for (int i = 0; i < ruleExprSet.length; i++) {
				String[] ruleconfig = ruleExprSet[i].split(":");
				if (ruleconfig[0].equalsIgnoreCase("xslt")) { //代表使用xslt对xml进行转换
					String xslttemplate = ruleconfig[1];
					
					AsipXsltTransformer transformer = new AsipXsltTransformer();
					
					//对xml进行转换
					String xmlpayload = null;
					// A non-String object is first serialised to XML, because the template works
					// on XML text.
					if (obj instanceof String) {
						xmlpayload = obj.toString();
					} else {
						ObjectToXml o2x = new ObjectToXml();
						xmlpayload = o2x.transformMessage(obj, null);
					}
					obj = transformer.doTransform(xmlpayload, configFileRootPath + xslttemplate, runVarSet, null);
				} else if (ruleconfig[0].equalsIgnoreCase("expression")) {
					// Everything after "expression:" is kept, colons included. The result replaces
					// obj, so earlier output is dropped unless the expression reads it from
					// runVarSet.
					String condition = ruleExprSet[i].substring(ruleconfig[0].length()+1);
					obj = evaluateExpression(condition, runVarSet);
				} else {
					String intentStr = ruleconfig[1];
					// The third part onward becomes the transformer's string argument:
					// "class:com.x.T:a:b" gives "a:b". A rule needs a colon after the name, since
					// "bean:id" alone makes substring throw.
					String stringPayload = ruleExprSet[i].substring(ruleconfig[0].length()+ruleconfig[1].length()+2);
					String consumerroute = (String)runVarSet.get(KEY_HISTORYCONSUMERLOCUS);
					String currentconsumer = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
					// Passed on as the historyConsumerLocus argument: the same prefix that
					// conditions use in place of "PAYLOAD_".
					String prefixUrl = consumerroute + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentconsumer+"_";
					
					obj = invokeTransformer(ruleconfig[0], intentStr, stringPayload, obj, runVarSet, prefixUrl);
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * Same rewrite as evaluateCondition, but returns the raw interpreter result, or null if it
	 * threw.
	 */
	private static Object evaluateExpression(String condition, Hashtable runVarSet) {
		String consumerroute = (String)runVarSet.get(KEY_HISTORYCONSUMERLOCUS);
		String currentconsumer = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
		String rebuiltcondition = condition.replaceAll("PAYLOAD_", consumerroute + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentconsumer+"_");
		
		NmaCollectorExpressionInterpretor ei = new NmaCollectorExpressionInterpretor(runVarSet, rebuiltcondition);
		
		Object bRet = null;
		try 
		{
			bRet = ei.operation();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	private Object invokeTransformer(String sourceString, String intentStr, String stringPayload, Object requestPayload, Hashtable runVarSet, String historyConsumerLocus) {
		
		try {
			SfipBeanTransformerInf theBeanInfTransformer = null;
			// "class" creates a new instance for every rule application. Any other first part is
			// looked up as a bean id.
			if (sourceString.equalsIgnoreCase("class")) {
				theBeanInfTransformer = (SfipBeanTransformerInf)Class.forName(intentStr).newInstance();
			} else {
				theBeanInfTransformer = (SfipBeanTransformerInf)bootCtx.getBean(intentStr);
			}
			return theBeanInfTransformer.doTransform(stringPayload, requestPayload, runVarSet, historyConsumerLocus);
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only after the three caught reflection failures, and returns the input
		// unchanged. Other exceptions, such as a ClassCastException when the object does not
		// implement SfipBeanTransformerInf, propagate.
		return requestPayload;
	}
}
