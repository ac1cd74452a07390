/*
 * Routes a request to a service described by a forwarding row, a String array whose fixed columns
 * hold match rules, the service, its method, parameter and return types and two transform chains.
 * accept decides whether a row applies to the consumer recorded in the run-variable table. process
 * transforms the payload stored in that table, invokes the method by reflection, then transforms
 * and converts the result. Conditions and expression steps are evaluated against the same table,
 * with PAYLOAD_ names rewritten to keys built from the consumer locus and name.
 */
package com.alvavia.sfip.esb.processor;

import com.regaltec.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;
import com.alvavia.sfip.api.message.transformer.SfipBeanTransformerInf;
import com.alvavia.sfip.esb.transformer.AsipXsltTransformer;
import com.alvavia.sfip.esb.transformer.JsonStringToObject;
import com.alvavia.sfip.esb.transformer.ObjectToJsonString;
import com.alvavia.sfip.esb.transformer.ObjectToXml;
import com.alvavia.sfip.esb.transformer.XmlToObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class InvokerMessageProcessor
{
  private static final Logger logger = LoggerFactory.getLogger(InvokerMessageProcessor.class);
  /**
   * Used for service and transformer bean lookups and as the fallback class loader for transformer
   * classes; nothing checks it for null, so it must be set before those paths run.
   */
  private ApplicationContext bootCtx;
  /**
   * Joined directly onto each XSLT step's argument with no separator added, so a directory prefix
   * needs its own trailing separator.
   */
  private String configFileRootPath = "";
  
  public ApplicationContext getBootCtx()
  {
    return this.bootCtx;
  }
  
  public void setBootCtx(ApplicationContext bootCtx)
  {
    this.bootCtx = bootCtx;
  }
  
  public String getConfigFileRootPath()
  {
    return this.configFileRootPath;
  }
  
  public void setConfigFileRootPath(String configFileRootPath)
  {
    this.configFileRootPath = configFileRootPath;
  }
  
  public final int colindex_CURRENTSERVICECODE = 3;
  public static final String KEY_CURRENTCONSUMERNAME = "ESBCurrentConsumerName";
  public static final String KEY_HISTORYCONSUMERLOCUS = "ESBHistoryConsumerLocus";
  public static final String KEY_ROOTCONSUMERLOCUS = "ESBRootConsumerLocus";
  /**
   * Joins the history locus and consumer name when PAYLOAD_ is rewritten: locus L and consumer N
   * give the prefix L_PASS_N_.
   */
  public static final String KEY_CONSUMERNAME_CONNECTION_SYMBOL = "_PASS_";
  public static final String KEY_CONSUMERNAME_RESPONSE_PREFIX = "RESPONSE";
  public static final String KEY_CURRENTCONSUMERCLASS = "ESBCurrentConsumerClass";
  public static final String KEY_FORWARDINGREQUEST_PAYLOAD = "ESBForwardingRequestPayload";
  public static final String KEY_RESPONSECODE_OK = "ESB0000";
  
  /**
   * Checks the consumer list (column 2), then the consumer class (column 4), then the required
   * conditions (columns 5 and 6), then the alternative conditions (columns 7 and 8). A failing
   * required rule rejects at once, and a true alternative accepts at once. Otherwise the row is
   * accepted only if a required condition was present and passed, so a row with no conditions is
   * rejected.
   */
  public boolean accept(String[] forwarding, Hashtable runVarSet)
  {
    boolean accept = false;
    String currentConsumerName = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
    String currentConsumerClass = (String)runVarSet.get(KEY_CURRENTCONSUMERCLASS);
    // Column 2 holds one name or a comma-separated list. For consumer B, A,B,C passes because ,B,
    // is found at index 1, and A,B passes because it ends with ,B. A,BC is rejected. A null or
    // blank column restricts nothing.
    if ((forwarding[2] != null) && !forwarding[2].equals(currentConsumerName))
    {
      if ((forwarding[2] != null) && (!forwarding[2].trim().equals("")) && (!forwarding[2].startsWith(currentConsumerName + ",")) && (!forwarding[2].endsWith("," + currentConsumerName)) && (forwarding[2].indexOf("," + currentConsumerName + ",") <= 0))
      {
        if(logger.isTraceEnabled())
        {
          logger.trace("forwarding[colindex_CURRENTCONSUMER]=" + forwarding[2] + ",currentConsumerName=" + currentConsumerName);
        }
        return false;
      }
    }
    // A null or empty class column matches any consumer class; otherwise the match must be exact.
    if ((forwarding[4] != null) && !forwarding[4].equals(currentConsumerClass) && (!forwarding[4].equals("")))
    {
      if(logger.isTraceEnabled())
      {
        logger.trace("forwarding[colindex_CURRENTREQUESTTYPE]=" + forwarding[4] + ",currentConsumerClass=" + currentConsumerClass + ",currentConsumerName=" + currentConsumerName);
      }
      return false;
    }
    if ((forwarding[5] != null) && (!forwarding[5].trim().equals("")))
    {
      boolean bAND1score = evaluateCondition(forwarding[5], runVarSet);
      if (!bAND1score)
      {
        if(logger.isTraceEnabled())
        {
          logger.trace("forwarding[colindex_AND1]=" + forwarding[5] + ",currentConsumerName=" + currentConsumerName);
        }
        return false;
      }
      accept = true;
    }
    if ((forwarding[6] != null) && (!forwarding[6].trim().equals("")))
    {
      boolean bAND2score = evaluateCondition(forwarding[6], runVarSet);
      if (!bAND2score)
      {
        if(logger.isTraceEnabled())
        {
          logger.trace("forwarding[colindex_AND2]=" + forwarding[6] + ",currentConsumerName=" + currentConsumerName);
        }
        return false;
      }
      accept = true;
    }
    // Alternative conditions can only accept; a false one falls through to the required-condition
    // result.
    if ((forwarding[7] != null) && (!forwarding[7].trim().equals(""))) {
      if (evaluateCondition(forwarding[7], runVarSet)) {
        return true;
      }
    }
    if ((forwarding[8] != null) && (!forwarding[8].trim().equals(""))) {
      if (evaluateCondition(forwarding[8], runVarSet)) {
        return true;
      }
    }
    if(logger.isTraceEnabled())
    {
      logger.trace("accept=" + accept + ",currentConsumerName=" + currentConsumerName + ",forwarding[colindex_CURRENTCONSUMER]=" + forwarding[2] + ",forwarding[colindex_AND1]=" + forwarding[5] + ",forwarding[colindex_AND2]=" + forwarding[6]);
    }
    return accept;
  }
  
  /**
   * Conditions are evaluated against the run variables themselves. An interpreter exception is
   * printed and leaves the result null, so the condition counts as false. Only a result whose text
   * equals true, ignoring case, passes.
   */
  private static boolean evaluateCondition(String conditionExpression, Hashtable runVarSet)
  {
    String historyConsumerLocus = (String)runVarSet.get(KEY_HISTORYCONSUMERLOCUS);
    String currentConsumerName = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
    
    // For locus L and consumer N, PAYLOAD_amount becomes L_PASS_N_amount.
    conditionExpression = conditionExpression.replaceAll("PAYLOAD_", historyConsumerLocus + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentConsumerName + "_");
    
    NmaCollectorExpressionInterpretor nmaCollectorExpressionInterpretor = new NmaCollectorExpressionInterpretor(runVarSet, conditionExpression);
    Object result = null;
    try
    {
      result = nmaCollectorExpressionInterpretor.operation();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if ((result == null) && logger.isDebugEnabled())
    {
      logger.debug(nmaCollectorExpressionInterpretor.getDebugBuf().toString());
    }
    if ((result != null) && (result.toString().equalsIgnoreCase("true"))) {
      return true;
    }
    return false;
  }
  
  private Object applyRequestTransform(String[] forwarding, Object request, Hashtable runVarSet)
  {
    // Column 13 holds the request chain; column 14 holds the response chain.
    String requestTransformExpression = forwarding[13];
    return applyTransformExpression(requestTransformExpression, request, runVarSet);
  }
  
  private Object applyResponseTransform(String[] forwarding, Object response, Hashtable runVarSet)
  {
    String responseTransformExpression = forwarding[14];
    return applyTransformExpression(responseTransformExpression, response, runVarSet);
  }
  
  /**
   * Lookup and reflection failures propagate to the caller, and an exception thrown by the service
   * arrives wrapped in InvocationTargetException.
   */
  public Object process(String[] forwarding, Hashtable runVarSet)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException
  {
    if(logger.isTraceEnabled())
    {
      StringBuffer logbuf = new StringBuffer();
      logbuf.delete(0, logbuf.length());
      logbuf.append("runVarSet=[" + runVarSet + "],\r\n\tforwarding={");
      for (int i = 0; (forwarding != null) && (i < forwarding.length); i++) {
        logbuf.append("[" + forwarding[i] + "]");
      }
      logbuf.append("}");
      logger.trace(logbuf.toString());
    }
    // A missing payload entry starts the chain with null.
    Object request = applyRequestTransform(forwarding, runVarSet.get(KEY_FORWARDINGREQUEST_PAYLOAD), runVarSet);
    
    Class requestObjectClass = null;
    if(logger.isTraceEnabled())
    {
      logger.trace("request=[" + request + "]");
    }
    Object responsePayload = null;
    Object service = null;
    Object response = null;
    Method method = null;
    
    String serviceName = forwarding[9];
    // A name with no dot, or one starting with a dot, is a Spring bean. Otherwise the class is
    // built with its no-arg constructor, with a retry through the thread context class loader. If
    // both attempts fail, the second error is thrown.
    if (serviceName.indexOf(".") <= 0)
    {
      service = this.bootCtx.getBean(serviceName);
    }
    else
    {
      try
      {
        service = Class.forName(serviceName).newInstance();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        service = Class.forName(serviceName, true, Thread.currentThread().getContextClassLoader()).newInstance();
      }
    }
    if(logger.isTraceEnabled())
    {
      logger.trace("serviceName=[" + serviceName + "],service=[" + service + "],request=" + request);
    }
    // The marker Ljava.lang.String; selects the String array type, taken from the class of the row
    // itself. Any other value must be a class name that Class.forName can load.
    if (forwarding[11].equals("Ljava.lang.String;"))
    {
      requestObjectClass = forwarding.getClass();
    }
    else
    {
      requestObjectClass = Class.forName(forwarding[11]);
    }
    // For any declared type other than java.lang.String, a String request is parsed first as JSON
    // into that type and then as XML. If both yield nothing, the String is passed on, and invoke
    // throws IllegalArgumentException unless the parameter can take a String.
    if ((!forwarding[11].equals("java.lang.String")) && ((request instanceof String)))
    {
      Object requestObject = null;
      try
      {
        JSONObject jsonObject = JSONObject.fromObject(request);
        requestObject = JSONObject.toBean(jsonObject, requestObjectClass);
      }
      catch (Exception e)
      {
        if (logger.isDebugEnabled()) {
          logger.debug("JSONObject.toBean Exception", e);
        }
      }
      if (requestObject != null)
      {
        request = requestObject;
      }
      else
      {
        try
        {
          XmlToObject x2o = new XmlToObject();
          requestObject = x2o.transformMessage((String)request, null);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        if (requestObject != null) {
          request = requestObject;
        }
      }
    }
    if(logger.isTraceEnabled())
    {
      logger.trace("request=[" + request + "]");
    }
    // getMethod finds public methods, inherited ones included, whose single parameter is exactly
    // this class. A method declared with a supertype is not found, and NoSuchMethodException is
    // thrown.
    method = service.getClass().getMethod(forwarding[10], requestObjectClass);
    if(logger.isDebugEnabled())
    {
      logger.debug("requestObjectClass=" + requestObjectClass.getName());
      logger.debug("request=" + (request == null ? null : request.getClass().getName()));
      logger.debug("method=" + method.getName());
    }
    responsePayload = method.invoke(service, new Object[] { request });
    if(logger.isDebugEnabled())
    {
      logger.debug("responsePayload=" + responsePayload);
    }
    // The String check below applies to the transformed result, not to the raw return value.
    response = applyResponseTransform(forwarding, responsePayload, runVarSet);
    if(logger.isDebugEnabled())
    {
      logger.debug("response=" + response);
    }
    Class responseObjectClass = null;
    // Resolved like column 11, and a bad class name throws here even when the response is not a
    // String.
    if (forwarding[12].equals("Ljava.lang.String;"))
    {
      responseObjectClass = forwarding.getClass();
    }
    else
    {
      responseObjectClass = Class.forName(forwarding[12]);
    }
    // Non-String responses, null included, are returned as the response chain left them; if JSON
    // and XML conversion both fail, the original String is returned.
    if ((response instanceof String))
    {
      // A String response type skips conversion and returns the string as it is.
      boolean responseIsString = String.class.equals(responseObjectClass);
      if (!responseIsString)
      {
        Object responseObject = null;
        try
        {
          JSONObject jsonObject = JSONObject.fromObject(response);
          responseObject = JSONObject.toBean(jsonObject, responseObjectClass);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        if (responseObject != null)
        {
          response = responseObject;
        }
        else
        {
          try
          {
            XmlToObject x2o = new XmlToObject();
            responseObject = x2o.transformMessage((String)response, null);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          if (responseObject != null) {
            response = responseObject;
          }
        }
      }
    }
    return response;
  }
  
  /**
   * Steps are separated by semicolons, and each step's output feeds the next. A null expression or
   * one shorter than four characters returns the input unchanged. Each step is kind:argument, with
   * the kind matched ignoring case. Kinds not built in below name bean transformers. Kinds that
   * read an argument need a colon in the step. For example, xslt:a.xsl;XmlToObject turns the
   * stylesheet output into an object.
   */
  private Object applyTransformExpression(String transformExpression, Object inputPayload, Hashtable runVarSet)
  {
    String transformXsltVarName = "";
    Object outputPayload = inputPayload;
    if ((transformExpression == null) || (transformExpression.length() < 4)) {
      return outputPayload;
    }
    String[] arTransformer = transformExpression.split(";");
    for (int i = 0; i < arTransformer.length; i++)
    {
      String[] arTransformerName = arTransformer[i].split(":");
      if (arTransformerName[0].equalsIgnoreCase("xslt"))
      {
        transformXsltVarName = arTransformerName[1];
        AsipXsltTransformer transformer = new AsipXsltTransformer();
        String inputXmlString = null;
        // The stylesheet needs text, so a non-String payload is first serialized to XML.
        if (!(outputPayload instanceof String))
        {
          ObjectToXml o2x = new ObjectToXml();
          inputXmlString = o2x.transformMessage(outputPayload, null);
        }
        else
        {
          inputXmlString = outputPayload.toString();
        }
        outputPayload = transformer.doTransform(inputXmlString, this.configFileRootPath + transformXsltVarName, runVarSet, null);
        continue;
      }
      if (arTransformerName[0].equalsIgnoreCase("expression"))
      {
        // Everything after the first colon is the expression, so expression:a:b evaluates a:b.
        outputPayload = evaluateTransformerExpression(arTransformer[i].substring(arTransformerName[0].length() + 1), outputPayload, runVarSet);
        continue;
      }
      if (arTransformerName[0].equalsIgnoreCase("XmlToObject"))
      {
        if(logger.isTraceEnabled())
        {
          logger.trace("x2o.transformMessage(" + outputPayload + ",null) begin....");
        }
        XmlToObject x2o = new XmlToObject();
        // A non-null payload that is not a String throws ClassCastException out of the chain.
        outputPayload = x2o.transformMessage((String)outputPayload, null);
      }
      else if (arTransformerName[0].equalsIgnoreCase("ObjectToXml"))
      {
        if(logger.isTraceEnabled())
        {
          logger.trace("o2x.transformMessage(" + outputPayload + ",null) begin....");
        }
        ObjectToXml o2x = new ObjectToXml();
        outputPayload = o2x.transformMessage(outputPayload, null);
      }
      else if (arTransformerName[0].equalsIgnoreCase("JsonToObject"))
      {
        String beanStylePayloadClassName = arTransformerName[1];
        JsonStringToObject j2o = new JsonStringToObject();
        // A payload that is not a String passes through unchanged.
        if ((outputPayload != null) && ((outputPayload instanceof String))) {
          outputPayload = j2o.transformMessage(beanStylePayloadClassName, (String)outputPayload);
        }
      }
      else if (arTransformerName[0].equalsIgnoreCase("ObjectToJson"))
      {
        ObjectToJsonString o2j = new ObjectToJsonString();
        outputPayload = o2j.transformMessage(outputPayload);
      }
      else
      {
        // Remaining entries are "kind:name:params" bean transformers
        String transformParams = arTransformer[i].substring(Math.min(arTransformer[i].length(), arTransformerName[0].length() + arTransformerName[1].length() + 2));
        
        // Params start after the second colon. For "class:x.Y:a=1" the offset is 5+3+2 = 10, which
        // gives "a=1". An entry with no second colon has empty params.
        String historyConsumerLocus = (String)runVarSet.get(KEY_HISTORYCONSUMERLOCUS);
        String currentConsumerName = (String)runVarSet.get(KEY_CURRENTCONSUMERNAME);
        
        // The same locus-qualified prefix used for PAYLOAD_ rewriting, passed to the bean.
        String nestedPayloadLocusKeyPrefix = historyConsumerLocus + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentConsumerName + "_";
        
        outputPayload = invokeBeanTransformer(arTransformerName[0], arTransformerName[1], transformParams, outputPayload, runVarSet, nestedPayloadLocusKeyPrefix);
      }
    }
    return outputPayload;
  }
  
  /**
   * A null result replaces the payload with null; an interpreter exception is thrown on.
   */
  private static Object evaluateTransformerExpression(String transformerExpression, Object inputPayload, Hashtable inputRunVarSet)
  {
    String historyConsumerLocus = (String)inputRunVarSet.get(KEY_HISTORYCONSUMERLOCUS);
    String currentConsumerName = (String)inputRunVarSet.get(KEY_CURRENTCONSUMERNAME);
    
    String nestedPayloadLocusKeyPrefix = historyConsumerLocus + KEY_CONSUMERNAME_CONNECTION_SYMBOL + currentConsumerName + "_";
    Object result = null;
    if(logger.isTraceEnabled())
    {
      logger.trace("transformerExpression(" + transformerExpression + "),runVarSet=" + inputRunVarSet);
    }
    // A bare PAYLOAD is left alone; the table built below holds the current payload under that
    // name.
    transformerExpression = transformerExpression.replaceAll("PAYLOAD_", nestedPayloadLocusKeyPrefix);
    
    // The copy keeps the PAYLOAD entry out of the caller's run variables. Hashtable rejects null
    // values, so a null payload leaves PAYLOAD unset.
    Hashtable localVarSet = new Hashtable();
    localVarSet.putAll(inputRunVarSet);
    if (inputPayload != null) localVarSet.put("PAYLOAD", inputPayload);
    
    NmaCollectorExpressionInterpretor nmaCollectorExpressionInterpretor = new NmaCollectorExpressionInterpretor(localVarSet, transformerExpression);
    try
    {
      result = nmaCollectorExpressionInterpretor.operation();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    if ((result == null) && logger.isDebugEnabled())
    {
      logger.debug(nmaCollectorExpressionInterpretor.getDebugBuf().toString());
    }
    return result;
  }
  
  /**
   * Kind class builds the named class with its no-arg constructor, retrying through the Spring
   * context's class loader. Any other kind is looked up as a Spring bean. Any Throwable, from
   * lookup, the cast or the transform itself, is printed, and the input payload is returned
   * unchanged.
   */
  private Object invokeBeanTransformer(String arTransformerNameKind, String arTransformerName, String transformParams, Object inputPayload, Hashtable inputRunVarSet, String nestedPayloadLocusKeyPrefix)
  {
    SfipBeanTransformerInf transformerBean = null;
    Object result = null;
    try
    {
      if (arTransformerNameKind.equalsIgnoreCase("class"))
      {
        try
        {
          transformerBean = (SfipBeanTransformerInf)Class.forName(arTransformerName).newInstance();
        }
        catch (Exception e)
        {
          transformerBean = (SfipBeanTransformerInf)Class.forName(arTransformerName, true, this.bootCtx.getClassLoader()).newInstance();
        }
      }
      else {
        transformerBean = (SfipBeanTransformerInf)this.bootCtx.getBean(arTransformerName);
      }
      result = transformerBean.doTransform(transformParams, inputPayload, inputRunVarSet, nestedPayloadLocusKeyPrefix);
    }
    catch (Throwable bt)
    {
      bt.printStackTrace();
      if (logger.isDebugEnabled())
      {
        logger.debug("transformerBean Throwable.(bootCtx.getClassLoader()=" + this.bootCtx.getClassLoader() + ",Thread.currentThread().getContextClassLoader()=" + Thread.currentThread().getContextClassLoader() + ")", bt);
      }
      result = inputPayload;
    }
    return result;
  }
}
