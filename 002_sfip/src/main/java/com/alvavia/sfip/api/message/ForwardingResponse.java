/*
 * A mutable message bean shaped like ForwardingRequest, with an added responseCode string. The
 * three consumer strings, the code and the payload all take part in toString, equals and hashCode.
 * canEqual lets a subclass refuse equality with this base class.
 */
package com.alvavia.sfip.api.message;

public class ForwardingResponse
{
	private String rootConsumer;
	private String currentConsumer;
	private String historyConsumerLocus;
	/**
	 * Because it is part of equals and hashCode, two responses with the same consumers and payload
	 * but different codes are unequal.
	 */
	private String responseCode;
	private Object payload;

	/**
	 * A null payload or null String field prints as "null".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());
		sb.append("ForwardingResponse:");
		sb.append("\r\n\tcurrentConsumer=" + this.currentConsumer);
		sb.append("\r\n\trootConsumer=" + this.rootConsumer);
		sb.append("\r\n\thistoryConsumerLocus=" + this.historyConsumerLocus);
		sb.append("\r\n\tresponseCode=" + this.responseCode);
		sb.append("\r\n\tpayload=" + this.payload);
		sb.append("\r\n");
		return sb.toString();
	}

	public String getRootConsumer()
	{
		return this.rootConsumer;
	}

	public String getCurrentConsumer() {
		return this.currentConsumer;
	}

	public String getHistoryConsumerLocus() {
		return this.historyConsumerLocus;
	}

	public String getResponseCode() {
		return this.responseCode;
	}

	public Object getPayload() {
		return this.payload;
	}

	public void setRootConsumer(String rootConsumer) {
		this.rootConsumer = rootConsumer;
	}

	public void setCurrentConsumer(String currentConsumer) {
		this.currentConsumer = currentConsumer;
	}

	public void setHistoryConsumerLocus(String historyConsumerLocus) {
		this.historyConsumerLocus = historyConsumerLocus;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public boolean equals(Object o)
	{
		// Same object is equal at once; a non-ForwardingResponse, including null, is never equal.
		if (o == this) return true;
		if (!(o instanceof ForwardingResponse)) return false;
		ForwardingResponse other = (ForwardingResponse) o;
		// Asked of the other object so a subclass overriding canEqual can reject this type,
		// keeping equals symmetric.
		if (!other.canEqual(this)) return false;
		String this$rootConsumer = getRootConsumer();
		String other$rootConsumer = other.getRootConsumer();
		// A null on both sides matches; a null on one side only ends the comparison with false,
		// and the same holds for each field.
		if (this$rootConsumer == null ? other$rootConsumer != null : !this$rootConsumer
				.equals(other$rootConsumer)) return false;
		String this$currentConsumer = getCurrentConsumer();
		String other$currentConsumer = other.getCurrentConsumer();
		if (this$currentConsumer == null ? other$currentConsumer != null : !this$currentConsumer
				.equals(other$currentConsumer)) return false;
		String this$historyConsumerLocus = getHistoryConsumerLocus();
		String other$historyConsumerLocus = other.getHistoryConsumerLocus();
		if (this$historyConsumerLocus == null ? other$historyConsumerLocus != null : !this$historyConsumerLocus
				.equals(other$historyConsumerLocus)) return false;
		String this$responseCode = getResponseCode();
		String other$responseCode = other.getResponseCode();
		if (this$responseCode == null ? other$responseCode != null : !this$responseCode
				.equals(other$responseCode)) return false;
		Object this$payload = getPayload();
		Object other$payload = other.getPayload();
		// The payload's own equals decides the final result.
		return this$payload == null ? other$payload == null : this$payload.equals(other$payload);
	}

	/**
	 * Subclasses that add fields should override this to demand their own type.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof ForwardingResponse;
	}

	public int hashCode()
	{
		// Folds the five fields in equals order with multiplier 59 and 43 for null; with all
		// fields null the steps give 102, 6061, 357642, 21100921 and 1244954382, which still fits
		// in an int.
		int result = 1;
		String $rootConsumer = getRootConsumer();
		result = result * 59 + ($rootConsumer == null ? 43 : $rootConsumer.hashCode());
		String $currentConsumer = getCurrentConsumer();
		result = result * 59 + ($currentConsumer == null ? 43 : $currentConsumer.hashCode());
		String $historyConsumerLocus = getHistoryConsumerLocus();
		result = result * 59 + ($historyConsumerLocus == null ? 43 : $historyConsumerLocus.hashCode());
		String $responseCode = getResponseCode();
		result = result * 59 + ($responseCode == null ? 43 : $responseCode.hashCode());
		Object $payload = getPayload();
		return result * 59 + ($payload == null ? 43 : $payload.hashCode());
	}
}
