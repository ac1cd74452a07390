/*
 * Mutable holder for the details pulled out of a Dubbo-related exception, shown as one line of
 * text by toString. Every string field starts as an empty string and the code starts at 0, so an
 * unset field prints as empty text, not as "null". DubboExceptionParse.parseException fills
 * service, consumer, provider URL, consumer pid, methods and the RPC error code. It leaves
 * exceptionType, servicePid, serviceInfClass and serviceImpClass at their empty defaults. The
 * setters store their argument as given and do no checking.
 */
package com.alvavia.sfip.module.util.exception;

/**
 * Dubbo异常内容
 */
public class DubboExceptionContent
{
    //异常类型
    private String exceptionType = "";
    
    //服务信息
    private String service = "";
    
    //服务提供者pid
    private String servicePid = ""; 
    
    //服务接口类
    private String serviceInfClass = "";
    
    //服务实现类
    private String serviceImpClass = "";
    
    //服务提供者url
    private String providerUrl = "";
    
    //服务消费者
    private String consumer = ""; 
    
    //服务消费者pid
    private String consumerPid = "";        

    //服务方法
    private String methods = ""; 
    
    //DubboRpcException的错误码
    private int dubboRpcExceptionCode = 0; //0-UNKNOWN_EXCEPTION 1-NETWORK_EXCEPTION 2-TIMEOUT_EXCEPTION 3-BIZ_EXCEPTION 4-FORBIDDEN_EXCEPTION 5-SERIALIZATION_EXCEPTION

    /**
     * The getters return the current field values.
     */
    public String getExceptionType()
    {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType)
    {
        this.exceptionType = exceptionType;
    }

    public String getService()
    {
        return service;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public String getServicePid()
    {
        return servicePid;
    }

    public void setServicePid(String servicePid)
    {
        this.servicePid = servicePid;
    }

    public String getServiceInfClass()
    {
        return serviceInfClass;
    }

    public void setServiceInfClass(String serviceInfClass)
    {
        this.serviceInfClass = serviceInfClass;
    }

    public String getServiceImpClass()
    {
        return serviceImpClass;
    }

    public void setServiceImpClass(String serviceImpClass)
    {
        this.serviceImpClass = serviceImpClass;
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    public void setProviderUrl(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }

    public String getConsumer()
    {
        return consumer;
    }

    public void setConsumer(String consumer)
    {
        this.consumer = consumer;
    }
    

    public String getConsumerPid()
    {
        return consumerPid;
    }

    public void setConsumerPid(String consumerPid)
    {
        this.consumerPid = consumerPid;
    }

    public String getMethods()
    {
        return methods;
    }

    public void setMethods(String methods)
    {
        this.methods = methods;
    }

    public int getDubboRpcExceptionCode()
    {
        return dubboRpcExceptionCode;
    }

    /**
     * Any int is accepted. The legend in toString covers only 0 to 5, and 0 is also the value when
     * no RpcException code was read.
     */
    public void setDubboRpcExceptionCode(int dubboRpcExceptionCode)
    {
        this.dubboRpcExceptionCode = dubboRpcExceptionCode;
    }

    
    /**
     * Gives comma-separated name=value pairs in a fixed order, ending with the code and its
     * legend.
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.delete(0, buf.length());
         
        buf.append("exceptionType=" + exceptionType);
        buf.append(",service=" + service);
        buf.append(",servicePid=" + servicePid);
        buf.append(",serviceInfClass=" + serviceInfClass);
        buf.append(",serviceImpClass=" + serviceImpClass);
        buf.append(",providerUrl=" + providerUrl);
        buf.append(",consumer=" + consumer);
        buf.append(",consumerPid=" + consumerPid);
        buf.append(",methods=" + methods);
        // For code 2 this part reads "dubboRpcExceptionCode=2" followed by the full bracketed
        // legend, so the reader can map the number without other sources.
        buf.append(",dubboRpcExceptionCode=" + dubboRpcExceptionCode + "(0:UNKNOWN_EXCEPTION;1:NETWORK_EXCEPTION;2:TIMEOUT_EXCEPTION;3:BIZ_EXCEPTION;4:FORBIDDEN_EXCEPTION;5:SERIALIZATION_EXCEPTION)");
    
        return buf.toString();
    }
}
