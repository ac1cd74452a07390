package com.alvavia.sfip.api.message.response;

import java.io.Serializable;
import java.util.List;

/**
 * Base for service responses: subclasses report a completion status, and the payload of type T
 * travels in result. Instances are serialized, so result should be Serializable as well.
 */
public abstract class FoundationResponse<T> implements Serializable {

    /**
     * Keep this value fixed so serialized responses stay readable across builds.
     */
    private static final long serialVersionUID = -5134736587414914915L;

    /**
     * 执行成功
     */
    public static final int SUCCE_COMPLETION = 0;
    /**
     * 执行失败
     */
    public static final int FAIL_COMPLETION = 1;
    /**
     * 未知状态
     */
    public static final int UNKNOW_COMPLETION = 2;

    /**
     * 执行成功响应code
     */
    public static final String KEY_STATUS_SUCCE = "00";
    /**
     * 执行失败响应code
     */
    public static final String KEY_STATUS_FAIL = "88";
    /**
     * 未知状态响应code
     */
    public static final String KEY_STATUS_UNKNOW = "99";

    /**
     * 响应码
     */
    private String responseCode;
    /**
     * 返回描述
     */
    private String responseContent;

    /**
     * 传输的业务数据
     */
    private T result;

    /**
     * <br>
     * 功  能：返回状态（成功、失败或未知）<br>
     */
    public abstract int getStatusCompletion();

    public FoundationResponse() {
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Builds a JSON-like text with no escaping, left open for subclasses to close. For
     * responseCode "00" and a list result of a and b, the result part reads "{a,b}".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.delete(0, sb.length());

        sb.append("{");
        sb.append("\r\n\"responseCode\":\"" + getResponseCode() + "\",");
        sb.append("\r\n\"responseContent\":\"" + getResponseContent() + "\",");
        // When result is null the result key is left out.
        if(result!=null){
            sb.append("\r\n\"result\":\"");
            if(result instanceof List){
                sb.append("{");
                for(int i=0;i<((List)result).size();i++){
                    if (i > 0) sb.append(",");
                    sb.append(((List)result).get(i).toString());
                }
                sb.append("}");
            }else{
                sb.append(result.toString());
            }
            sb.append("\",\r\n");
        }

        return sb.toString();
    }


}
