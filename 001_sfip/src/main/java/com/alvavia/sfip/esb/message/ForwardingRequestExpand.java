/*
 * Carries a forwarding request together with a Hashtable of run variables.
 * DefaultForwardingConsumer.call uses that table as its working variable set when the message is
 * of this type, so entries added during a call land in the caller's table. Equality and hashing
 * look only at that table.
 */
package com.alvavia.sfip.esb.message;

import com.alvavia.sfip.api.message.ForwardingRequest;

import java.util.Hashtable;

public class ForwardingRequestExpand extends ForwardingRequest {
	private Hashtable runVarSet;

	public Hashtable getRunVarSet() {
		return runVarSet;
	}

	public void setRunVarSet(Hashtable runVarSet) {
		this.runVarSet = runVarSet;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ForwardingRequestExpand)) {
			return false;
		}
		ForwardingRequestExpand other = (ForwardingRequestExpand) o;
		if (!other.canEqual(this)) {
			return false;
		}
		Hashtable thisRunVarSet = getRunVarSet();
		Hashtable otherRunVarSet = other.getRunVarSet();
		// Two null tables count as equal; a null table never equals a non-null one.
		if (thisRunVarSet == null ? otherRunVarSet != null : !thisRunVarSet.equals(otherRunVarSet)) {
			return false;
		}
		return true;
	}

	public boolean canEqual(Object o) {
		return o instanceof ForwardingRequestExpand;
	}

	@Override
	public int hashCode() {
		Hashtable thisRunVarSet = getRunVarSet();
		// A null table hashes to 31, which keeps hashCode consistent with equals for null tables.
		return 31 + (thisRunVarSet == null ? 0 : thisRunVarSet.hashCode());
	}

	@Override
	public String toString() {
		return "ForwardingRequestExpand(runVarSet=" + getRunVarSet() + ")";
	}
}
