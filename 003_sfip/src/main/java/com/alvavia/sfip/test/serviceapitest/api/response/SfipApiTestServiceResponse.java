/*
 * Response message for the API test service, carrying a String payload plus the caller's IP, a
 * request index and the responding IP on top of the inherited fields. The defaults are empty
 * strings and zero, and toString appends these three after the inherited text.
 */
package com.alvavia.sfip.test.serviceapitest.api.response;

import com.alvavia.sfip.api.message.response.FoundationResponse;

/**
 * 响应数据格式
 */
public class SfipApiTestServiceResponse extends FoundationResponse<String> {

	private static final long serialVersionUID = 3132271991395180347L;
	private String requestIp="";
   private int requestIndex=0;
   private String responseIp="";
	public String getRequestIp() {
		return requestIp;
	}
	public void setRequestIp(String requestIp) {
		this.requestIp = requestIp;
	}
	public int getRequestIndex() {
		return requestIndex;
	}
	public void setRequestIndex(int requestIndex) {
		this.requestIndex = requestIndex;
	}
	public String getResponseIp() {
		return responseIp;
	}
	public void setResponseIp(String responseIp) {
		this.responseIp = responseIp;
	}

	/**
	 * Returns the inherited SUCCE_COMPLETION constant whatever the fields hold.
	 */
	public int getStatusCompletion(){
		return SUCCE_COMPLETION;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());
		sb.append(super.toString());
		sb.append("\r\n"+"\"requestIp\":\""+getRequestIp()+"\",");
		// The index is quoted like a string, so the default prints "requestIndex":"0".
		sb.append("\r\n"+"\"requestIndex\":\""+getRequestIndex()+"\",");
		// The closing brace is written only after this last field.
		sb.append("\r\n"+"\"responseIp\":\""+getResponseIp()+ "\"}");
		return sb.toString();
	}
}
