/*
 * Runs a forwarding request through the rows of a spreadsheet configuration. On the first call it
 * loads the table for the message's root consumer and creates an InvokerMessageProcessor that
 * shares the Spring context and config root path. Both are kept for later calls, so the first
 * message's root consumer decides the table. Each call fills a run-variable table from the message
 * and scans the rows in order. Each accepted row's result becomes the payload, current consumer
 * and history seen by later rows, so accepted rows chain. The response describes the last accepted
 * row.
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

public class DefaultForwardingConsumer implements ForwardingConsumer {
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultForwardingConsumer.class);
	
	private ApplicationContext bootCtx = null;
	private String configRootPath = null;
	private InvokerMessageProcessor invoker = null;
	private String[][] forwardingConfig = null;
	
	/**
	 * Looks under the SFIP home config folder first, then under src/main/resources relative to the
	 * working directory. configRootPath follows whichever folder is tried and becomes the root for
	 * xslt templates. Returns null when neither file exists.
	 */
	public String[][] loadForwardingConfig(String rootConsumer) {
		String sfipHome = SystemUtils.getSfipHome();
		String fileName = sfipHome + "/config/t_alvavia_esb_forwarding.xls";
		File f = new File(fileName);
		configRootPath = sfipHome + "/config/";
		if (!f.exists())
		{
			LOGGER.warn("[" + fileName + "] is not exists!");
			fileName = "src/main/resources/t_alvavia_esb_forwarding.xls";
			configRootPath = "src/main/resources/";
			f = new File(fileName);
		}
		
		if (!f.exists()) {
			LOGGER.error("[" + fileName + "] is not exists!");
			return null;
		}
		return ExcelUtil.readExcelToTable(fileName, rootConsumer);
	}

	public ApplicationContext getBootCtx() {
		return bootCtx;
	}

	@Override
	public void setBootCtx(ApplicationContext bootCtx) {
		this.bootCtx = bootCtx;
	}
	
	@Override
	public ForwardingResponse call(ForwardingRequest message) {
		// Only the first call builds the processor. A later setBootCtx changes this field but not
		// the processor's own reference.
		if (invoker == null) {
			forwardingConfig = loadForwardingConfig(message.getRootConsumer());
			invoker = new InvokerMessageProcessor();
			invoker.setBootCtx(bootCtx);
			invoker.setConfigFileRootPath(configRootPath);
		}
			
		ForwardingResponse ret =new ForwardingResponse();

		Hashtable runVarSet = null;
		if (message instanceof ForwardingRequestExpand)
			runVarSet = ((ForwardingRequestExpand)message).getRunVarSet();
		if (runVarSet == null)
			runVarSet = new Hashtable();
		
		runVarSet.put(InvokerMessageProcessor.KEY_ROOTCONSUMERLOCUS, message.getRootConsumer());
		runVarSet.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME, message.getCurrentConsumer());
		runVarSet.put(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS, message.getHistoryConsumerLocus());
		// The payload must be non-null, since its class name is read here.
		runVarSet.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERCLASS, message.getPayload().getClass().getName());
		runVarSet.put(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD, message.getPayload());
		//注意赋值给Hashtable 时要用的putAll
		mergePayloadVars(runVarSet);
		
		// Row 0 is never evaluated. A null table skips the loop and returns an empty response.
		for (int i = 1; forwardingConfig != null && i < forwardingConfig.length; i++)
		{
			boolean brouted = invoker.accept(forwardingConfig[i], runVarSet);
			if (brouted) {
				String nextHopConsumer = (String)runVarSet.get(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME);
				String currentConsumer = forwardingConfig[i][invoker.colindex_CURRENTSERVICECODE];
				// Built from the consumer name before the row runs: history "A" and current "B"
				// give "A_PASS_B".
				String busiActorId = (String)runVarSet.get(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS) + InvokerMessageProcessor.KEY_CONSUMERNAME_CONNECTION_SYMBOL + nextHopConsumer;
				ret.setRootConsumer(message.getRootConsumer());
				ret.setCurrentConsumer(currentConsumer);
				ret.setHistoryConsumerLocus(busiActorId);
				Object retObj = null;
				try {
					retObj = invoker.process(forwardingConfig[i], runVarSet);
				} catch (InstantiationException e) {
					e.printStackTrace();
					ret.setResponseCode(e.getClass().getSimpleName());
					return ret;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					ret.setResponseCode(e.getClass().getSimpleName());
					return ret;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					ret.setResponseCode(e.getClass().getSimpleName());
					return ret;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					ret.setResponseCode(e.getClass().getSimpleName());
					return ret;
				} catch (SecurityException e) {
					e.printStackTrace();
					ret.setResponseCode(e.getClass().getSimpleName());
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, including a wrapped service exception, becomes the
					// payload, and the scan goes on to later rows.
					retObj = new SfipInvokerProcessorExceptionMessage(e, message.getPayload(), runVarSet, message.getRootConsumer(), busiActorId, currentConsumer);
				}
				ret.setPayload(retObj);
				// Advances the state so the next row sees consumer column 3 and the longer locus.
				// After "A_PASS_B" with column 3 "C", the next id is "A_PASS_B_PASS_C".
				runVarSet.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME, currentConsumer);
				runVarSet.put(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS, busiActorId);
				//下一个消费使用前一个消费内容的成果
				if (retObj != null) {
					runVarSet.put(InvokerMessageProcessor.KEY_CONSUMERNAME_RESPONSE_PREFIX + busiActorId, retObj);
					runVarSet.put(InvokerMessageProcessor.KEY_CURRENTCONSUMERCLASS, retObj.getClass().getName());
					runVarSet.put(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD, retObj);
					mergePayloadVars(runVarSet);
				}
			}
				
		}
		
		return ret;
	}
	
	private static void mergePayloadVars(Hashtable runVarSet) {
		// The prefix joins the current history and consumer. putAll overwrites earlier entries
		// with the same key, and a null map adds nothing.
		String prefix = runVarSet.get(InvokerMessageProcessor.KEY_HISTORYCONSUMERLOCUS) + InvokerMessageProcessor.KEY_CONSUMERNAME_CONNECTION_SYMBOL + runVarSet.get(InvokerMessageProcessor.KEY_CURRENTCONSUMERNAME);
		Hashtable hs = ObjectTransformerUtil.object2Hashtable(runVarSet.get(InvokerMessageProcessor.KEY_FORWARDINGREQUEST_PAYLOAD), prefix);
		if (hs != null)
			runVarSet.putAll(hs);
	}
}
