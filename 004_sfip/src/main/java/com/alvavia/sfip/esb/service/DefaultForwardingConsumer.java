/*
 * Routes a request through rows of forwarding rules read from a spreadsheet. The first call loads
 * the rows for that request's root consumer and builds an InvokerMessageProcessor, and later calls
 * reuse both. call seeds a Hashtable of run variables with the request's consumer names, history
 * locus and payload, then offers each row after the first to the processor. Each accepted row is
 * processed and its result becomes the payload that later rows see, so the response holds the
 * consumer, history and result of the last accepted row.
 */
package com.alvavia.sfip.esb.service;

import com.regaltec.nma.collector.common.ExcelUtil;
import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.ForwardingResponse;
import com.alvavia.sfip.api.message.SfipInvokerProcessorExceptionMessage;
import com.alvavia.sfip.api.message.transformer.ObjectTransformerUtil;
import com.alvavia.sfip.api.service.ForwardingConsumer;
import com.alvavia.sfip.esb.message.ForwardingRequestExpand;
import com.alvavia.sfip.esb.processor.InvokerMessageProcessor;
import com.alvavia.sfip.util.SystemUtils;

import java.io.File;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * <p>Title:DefaultForwardingConsumer</p>
 * <p>Description:默认的事件转发器分析转发处理器</p>
 */
public class DefaultForwardingConsumer implements ForwardingConsumer {
	private static final Logger log = LoggerFactory
			.getLogger(DefaultForwardingConsumer.class);
	private ApplicationContext bootCtx = null;

	//配置文件根目录
	private String configFileRootPath = null;
	//配置文件名带路径
	private String configFilePath = null;
	private InvokerMessageProcessor invokerMessageProcessor = null;

    private String[][] forwardingConfig = null;
	/**
	 * Tries configFilePath as given, then the same file name under configFileRootPath, then
	 * src/main/resources/, and returns null if none exists; the resolved paths are written back
	 * into both fields, so the getters and the processor later see them.
	 */
	public String[][] loadForwardingConfig(String rootConsumer){
        //获取运行的home目录
        String sfipHomePath = SystemUtils.getSfipHome();
        // A home path that is unset or is the text "null" falls back to the parent of the working
        // directory.
        if(sfipHomePath == null || sfipHomePath.trim().equalsIgnoreCase("null")){
            sfipHomePath = System.getProperty("user.dir")+File.separator+"..";
        }

        //如果没有初始化配置文件跟目录(一般是在$SFIP_HOME/config)
        if(configFileRootPath == null) configFileRootPath = sfipHomePath+File.separator+"config"+File.separator;
        //如果配置文件路径没有指定，则设置默认路径
        if(configFilePath == null)configFilePath = "t_alvavia_esb_forwarding.xls";
        File configFile = new File(configFilePath);
        //文件不存在？
        if(!configFile.exists()){
            //试试在缺省配置文件跟目录找
            configFilePath = configFileRootPath + configFile.getName();
            configFile = new File(configFilePath);
        }
        if(!configFile.exists()){
            log.warn("["+configFilePath+"] is not exists!");
            configFilePath = "src/main/resources/t_alvavia_esb_forwarding.xls";
            configFileRootPath = "src/main/resources/";
            configFile = new File(configFilePath);
        }
        //文件不存在？
        if(!configFile.exists()){
            log.error("["+configFilePath+"] is not exists!");
            return null;
        }
        if(log.isDebugEnabled())log.debug("configFilePath now is["+configFilePath+"].configFileRootPath now is ["+configFileRootPath+"].");
        return ExcelUtil.readExcelToTable(configFilePath, rootConsumer);
	}

	/**
	 * @return the bootCtx
	 */
	public ApplicationContext getBootCtx() {
		return bootCtx;
	}

	/**
	 * 设置sfip的applicationcontext
	 */
	@Override
	public void setBootCtx(ApplicationContext bootCtx) {
		this.bootCtx = bootCtx;
	}

	/**
	 * @return the configFileRootPath
	 */
	public String getConfigFileRootPath() {
		return configFileRootPath;
	}

	/**
	 * @return the configFilePath
	 */
	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * @param configFilePath the configFilePath to set
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	/**
	 * @param configFileRootPath the configFileRootPath to set
	 */
	public void setConfigFileRootPath(String configFileRootPath) {
		this.configFileRootPath = configFileRootPath;
	}

	@Override
	public ForwardingResponse call(ForwardingRequest request) {
		// Runs once per instance, since the processor is only created here; forwardingConfig stays
		// null when no file was found, and the row loop then does nothing.
		if(invokerMessageProcessor==null){
            forwardingConfig = loadForwardingConfig(request.getRootConsumer());
            if(log.isDebugEnabled()){
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                if(forwardingConfig != null){
                    for(int i=0;i< forwardingConfig.length;i++){
                        sb.append("\r\n{");
                        for(int j=0;forwardingConfig[i] != null && j< forwardingConfig[i].length;j++){
                            sb.append("["+ forwardingConfig[i][j]+"]");
                        }
                        sb.append("}");
                    }

                }
                log.debug("fsmConfig="+sb.toString());
            }
			// Must follow the load so the processor gets the root path as resolved there.
			invokerMessageProcessor = new InvokerMessageProcessor();
			invokerMessageProcessor.setBootCtx(bootCtx);
			invokerMessageProcessor.setConfigFileRootPath(this.configFileRootPath);
		}
		ForwardingResponse response = new ForwardingResponse();
		Hashtable runVars = null;
		// A ForwardingRequestExpand supplies its own starting variables; any other request, or a
		// null set, starts from an empty table.
		if(request instanceof ForwardingRequestExpand) 
			runVars = ((ForwardingRequestExpand)request).getRunVarSet();
		if(runVars==null) runVars = new Hashtable<Object, Object>();
		runVars.put(InvokerMessageProcessor.KEY_ROOTCONSUMERLOCUS, request.getRootConsumer());
		runVars.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME, request.getCurrentConsumer());
		runVars.put(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS, request.getHistoryConsumerLocus());
		// The payload must be non-null here, as its class name is read.
		runVars.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERCLASS, request.getPayload().getClass().getName());
		runVars.put(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD, request.getPayload());
		mergePayloadVars(runVars);
		//从第2行才是要执行的事件转发
		for(int i=1;forwardingConfig != null && i<forwardingConfig.length;i++){
			if(log.isTraceEnabled())log.trace("forwardingConfig.length="+forwardingConfig.length+",now i="+i);
			if(invokerMessageProcessor.accept(forwardingConfig[i], runVars)){
				String lastConsumer = (String)runVars.get(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME);
				//第4列为consumer名称
				String currentConsumer =forwardingConfig[i][invokerMessageProcessor.colindex_CURRENTSERVICECODE];
				// Each accepted row extends the locus by the consumer that ran before it, e.g.
				// locus "root" with last consumer "svcA" gives "root" + connection symbol +
				// "svcA".
				String historyConsumerLocus = (String)runVars.get(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS)+InvokerMessageProcessor.KEY_CONSUMERNAME_CONNECTION_SYMBOL+lastConsumer;
				if(log.isTraceEnabled())log.trace("lastConsumer="+lastConsumer+",currentConsumer="+currentConsumer+",historyConsumerLocus="+historyConsumerLocus);
				response.setRootConsumer(request.getRootConsumer());
				response.setCurrentConsumer(currentConsumer);
				response.setHistoryConsumerLocus(historyConsumerLocus);
				Object rs = null;
				try {
					rs = invokerMessageProcessor.process(forwardingConfig[i], runVars);
				} catch (InstantiationException e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					response.setResponseCode(e.getClass().getSimpleName());
					return response;
				} catch (IllegalAccessException e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					response.setResponseCode(e.getClass().getSimpleName());
					return response;
				} catch (ClassNotFoundException e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					response.setResponseCode(e.getClass().getSimpleName());
					return response;
				} catch (NoSuchMethodException e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					response.setResponseCode(e.getClass().getSimpleName());
					return response;
				} catch (SecurityException e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					response.setResponseCode(e.getClass().getSimpleName());
					return response;
				} catch (Exception e) {
					if(log.isDebugEnabled())log.debug("ForwardingResponse Exception", e);
					rs  = new SfipInvokerProcessorExceptionMessage(e,request.getPayload(),runVars,request.getRootConsumer(),historyConsumerLocus,currentConsumer);
				}
				// A null result still replaces the payload left by an earlier row.
				response.setPayload(rs);
				// Updated before mergePayloadVars so the merge prefix names the consumer that just
				// ran.
				runVars.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME, currentConsumer);
				runVars.put(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS, historyConsumerLocus);
				if(rs!=null){
					// Keeps every result under the response prefix plus its locus, so later rows
					// can reach earlier results.
					runVars.put(InvokerMessageProcessor.KEY_CONSUMERNAME_RESPONSE_PREFIX+historyConsumerLocus, rs);
					runVars.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERCLASS, rs.getClass().getName());
					runVars.put(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD, rs);
					mergePayloadVars(runVars);
				}
			}
		}
		return response;
	}

	//把当前payload转换出的变量合并到运行变量中
	private static void mergePayloadVars(Hashtable runVars) {
		String payloadVarsPrefix = runVars.get(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS)+InvokerMessageProcessor.KEY_CONSUMERNAME_CONNECTION_SYMBOL+runVars.get(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME);
		Hashtable payloadVars = ObjectTransformerUtil.object2Hashtable(runVars.get(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD), payloadVarsPrefix);
		if(payloadVars!=null) runVars.putAll(payloadVars);
	}
}
