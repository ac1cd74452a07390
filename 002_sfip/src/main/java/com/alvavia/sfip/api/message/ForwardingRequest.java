/*
 * A mutable message bean that carries a payload with three consumer strings: root, current and a
 * history locus. toString prints each field on its own CRLF-and-tab line. equals and hashCode both
 * cover all four fields null-safely, and canEqual lets a subclass refuse equality with this base
 * class.
 */
package com.alvavia.sfip.api.message;

public class ForwardingRequest {
	private String rootConsumer;
	private String currentConsumer;
	private String historyConsumerLocus;
	private Object payload;

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());
		sb.append("ForwardingRequest:");
		sb.append("\r\n\tcurrentConsumer=" + this.currentConsumer);
		sb.append("\r\n\trootConsumer=" + this.rootConsumer);
		sb.append("\r\n\thistoryConsumerLocus=" + this.historyConsumerLocus);
		// Unlike the string fields, payload is dereferenced here, so toString throws
		// NullPointerException while no payload is set.
		sb.append("\r\n\tpayload=" + this.payload.toString());
		sb.append("\r\n");
		return sb.toString();
	}

	public String getRootConsumer() {
		return this.rootConsumer;
	}

	public String getCurrentConsumer() {
		return this.currentConsumer;
	}

	public String getHistoryConsumerLocus() {
		return this.historyConsumerLocus;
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

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ForwardingRequest)) {
			return false;
		}
		ForwardingRequest other = (ForwardingRequest) o;
		// The check is asked of the other object so that a subclass overriding canEqual can reject
		// a plain ForwardingRequest, which keeps equals symmetric.
		if (!other.canEqual(this)) {
			return false;
		}
		String this$rootConsumer = getRootConsumer();
		String other$rootConsumer = other.getRootConsumer();
		// Two nulls count as equal; a null on only one side makes the objects unequal, and the
		// same rule holds for each field below.
		if (this$rootConsumer == null
				? other$rootConsumer != null
				: !(this$rootConsumer.equals(other$rootConsumer))) {
			return false;
		}
		String this$currentConsumer = getCurrentConsumer();
		String other$currentConsumer = other.getCurrentConsumer();
		if (this$currentConsumer == null
				? other$currentConsumer != null
				: !(this$currentConsumer.equals(other$currentConsumer))) {
			return false;
		}
		String this$historyConsumerLocus = getHistoryConsumerLocus();
		String other$historyConsumerLocus = other.getHistoryConsumerLocus();
		if (this$historyConsumerLocus == null
				? other$historyConsumerLocus != null
				: !(this$historyConsumerLocus.equals(other$historyConsumerLocus)))
 {
			return false;
		}
		Object this$payload = getPayload();
		Object other$payload = other.getPayload();
		// The payload is compared with its own equals, so its class decides what counts as the
		// same payload.
		return ((this$payload == null)
				? other$payload == null
				: this$payload.equals(other$payload));
	}

	/**
	 * Subclasses that add fields should override this to require their own type, or equals could
	 * match them against a base instance.
	 */
	protected boolean canEqual(Object other) {
		return (other instanceof ForwardingRequest);
	}

	public int hashCode() {
		// Folds the fields in the same order as equals, multiplying by 59 each step and adding 43
		// for a null; with every field null, 1*59+43=102, then 6061, 357642 and finally 21100921.
		int result = 1;
		String $rootConsumer = getRootConsumer();
		result = result * 59
				+ (($rootConsumer == null) ? 43 : $rootConsumer.hashCode());
		String $currentConsumer = getCurrentConsumer();
		result = result * 59
				+ (($currentConsumer == null) ? 43 : $currentConsumer
						.hashCode());
		String $historyConsumerLocus = getHistoryConsumerLocus();
		result = result
				* 59
				+ (($historyConsumerLocus == null)
						? 43
						: $historyConsumerLocus.hashCode());
		Object $payload = getPayload();
		return result * 59 + (($payload == null) ? 43 : $payload.hashCode());
	}
}
