/*
 * A serializable request with three strings, appName, beanName and msg; the names start empty and
 * msg starts as "helloWord". toString renders them as JSON-like text over CRLF lines, while equals
 * and hashCode use the same three fields.
 */
package com.alvavia.sfip.api.message.request;

public class HelloWordRequest extends FoundationRequest
{
	private static final long serialVersionUID = 1183776266822396525L;
	private String appName = "";
	private String beanName = "";
	private String msg = "helloWord";

	/**
	 * Values are inserted as they are, without escaping; a null field appears as null inside the
	 * quotes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());
		sb.append("{");
		sb.append("\r\n\"appName\":\"" + this.appName + "\",");
		sb.append("\r\n\"beanName\":\"" + this.beanName + "\",");
		sb.append("\r\n\"msg\":\"" + this.msg + "\"}");
		return sb.toString();
	}

	public String getAppName() {
		return this.appName;
	}

	public String getBeanName() {
		return this.beanName;
	}

	public String getMsg() {
		return this.msg;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean equals(Object o)
	{
		if (o == this) return true;
		// A different FoundationRequest subclass fails this test and is never equal.
		if (!(o instanceof HelloWordRequest)) return false;
		HelloWordRequest other = (HelloWordRequest) o;
		// Asked of the other object so a subclass overriding canEqual can reject this type,
		// keeping equals symmetric.
		if (!other.canEqual(this)) return false;
		String this$appName = getAppName();
		String other$appName = other.getAppName();
		// Null on both sides matches; null on one side only returns false, as for the following
		// fields.
		if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName)) return false;
		String this$beanName = getBeanName();
		String other$beanName = other.getBeanName();
		if (this$beanName == null ? other$beanName != null : !this$beanName.equals(other$beanName)) return false;
		String this$msg = getMsg();
		String other$msg = other.getMsg();
		return this$msg == null ? other$msg == null : this$msg.equals(other$msg);
	}

	protected boolean canEqual(Object other) {
		return other instanceof HelloWordRequest;
	}

	public int hashCode()
	{
		// With both names at their empty defaults, whose hash is 0, the result is (1*59+0)*59+0 =
		// 3481, then 3481*59 = 205379 plus msg's hash, wrapping on int overflow.
		int result = 1;
		String $appName = getAppName();
		result = result * 59 + ($appName == null ? 43 : $appName.hashCode());
		String $beanName = getBeanName();
		result = result * 59 + ($beanName == null ? 43 : $beanName.hashCode());
		String $msg = getMsg();
		return result * 59 + ($msg == null ? 43 : $msg.hashCode());
	}
}
