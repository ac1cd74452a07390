/*
 * Turns a Dubbo-related exception into a DubboExceptionContent by cutting fields out of the
 * exception's toString text. Five before/after marker pairs are chosen by the exception kind.
 * BeanCreationException, and any exception that is not an RpcException, keep the default markers,
 * which fit a failed service-status check during bean creation. An RpcException uses one set for
 * the "No provider available" text and another for the rest. Each field is then the text between
 * its pair of markers, or empty when either marker is missing.
 */
package com.alvavia.sfip.module.util.exception;

import com.alibaba.dubbo.rpc.RpcException;

import org.springframework.beans.factory.BeanCreationException;

/**
 * Dubbo异常解析
 */
public class DubboExceptionParse
{
    /**
     * ex must not be null, because its toString is read first. Only the RpcException path sets the
     * error code.
     */
    public static DubboExceptionContent parseException(Exception ex)
    {
        String exceptionContent = ex.toString();
        
        String service = "";       
        
        String providerUrl = "";
        
        String consumer = ""; 
        
        String consumerPid = "";      
                
        String methods = ""; 
        
        int dubboRpcExceptionCode = 0; //0-UNKNOWN_EXCEPTION 1-NETWORK_EXCEPTION 2-TIMEOUT_EXCEPTION 3-BIZ_EXCEPTION 4-FORBIDDEN_EXCEPTION 5-SERIALIZATION_EXCEPTION
        
        String beforeSlot1 = " nested exception is org.springframework.beans.factory.BeanCreationException: Error creating bean with name '";
        String afterSlot1 = "': FactoryBean threw exception on object creation; nested exception is java.lang.IllegalStateException: Failed to check the status of the service";
        String beforeSlot2 = "from the url ";
        String afterSlot2 = "com.alibaba.dubbo.registry.RegistryService?application=";
        String beforeSlot3 = " to the consumer ";
        String afterSlot3 = " use dubbo version ";
        String beforeSlot4 = "&pid=";
        String afterSlot4 = "&side=consumer&timestamp=";
        String beforeSlot5 = "&methods=";
        String afterSlot5 = "&pid=";
        
        // Only the RpcException branch below replaces the default markers.
        if (! (ex instanceof BeanCreationException))
        {
            if (ex instanceof RpcException)
            {
                RpcException rpcEx = (RpcException) ex;
                // The code comes from the RpcException itself; for every other exception it stays
                // 0.
                dubboRpcExceptionCode = rpcEx.getCode();
                
                // This layout puts the service before " from registry " and the method name before
                // " in the service ".
                if (exceptionContent.indexOf("No provider available for the service ") >= 0)
                {
                    beforeSlot1 = " for the service ";
                    afterSlot1 = " from registry ";
                    beforeSlot2 = " from registry ";
                    afterSlot2 = " on the consumer ";
                    beforeSlot3 = " on the consumer ";
                    afterSlot3 = " using the dubbo version ";
                    beforeSlot4 = "&pid=";
                    afterSlot4 = "&side=consumer&timestamp=";
                    beforeSlot5 = "Failed to invoke the method ";
                    afterSlot5 = " in the service ";
                }
                else
                {
                    // In this layout the provider URL matches only when the text contains "] (1/1)
                    // from the registry ". The method name is read from the timeout text up to ",
                    // provider: ".
                    beforeSlot1 = " in the service ";
                    afterSlot1 = ". Tried ";
                    beforeSlot2 = " times of the providers [";
                    afterSlot2 = "] (1/1) from the registry ";
                    beforeSlot3 = " on the consumer ";
                    afterSlot3 = " using the dubbo version ";
                    beforeSlot4 = "&pid=";
                    afterSlot4 = "&side=consumer&timestamp=";
                    beforeSlot5 = ". Last error is: Invoke remote method timeout. method: ";
                    afterSlot5 = ", provider: ";
                }
            }
        }
        
        // Each field is extracted on its own, so one missing marker empties only its own field.
        service = extract(exceptionContent, beforeSlot1, afterSlot1);
        
        providerUrl = extract(exceptionContent, beforeSlot2, afterSlot2);
        
        consumer = extract(exceptionContent, beforeSlot3, afterSlot3);
        
        consumerPid = extract(exceptionContent, beforeSlot4, afterSlot4);
        
        methods = extract(exceptionContent, beforeSlot5, afterSlot5);
        
        // exceptionType and the class and servicePid fields are not set here.
        DubboExceptionContent ret = new DubboExceptionContent();
        
        ret.setService(service);
        ret.setConsumer(consumer);
        ret.setProviderUrl(providerUrl);
        ret.setConsumerPid(consumerPid);
        ret.setMethods(methods);
        ret.setDubboRpcExceptionCode(dubboRpcExceptionCode);
        
        return ret;
    }

    //取before首次出现之后到after首次出现之前的内容, 任一未出现时返回空串
    private static String extract(String exceptionContent, String before, String after)
    {
        // Example: with content "a[X]b", before "[" and after "]", beginPos is 1+1=2 and endPos is
        // 3, giving "X". The after marker is looked for from the start of the string, not from
        // beginPos.
        String ret = "";

        if ((exceptionContent.indexOf(before) >= 0) && (exceptionContent.indexOf(after) >= 0))
        {
            int beginPos = exceptionContent.indexOf(before) + before.length();
            int endPos = exceptionContent.indexOf(after);
            ret = exceptionContent.substring(beginPos, endPos);
        }

        return ret;
    }
}
