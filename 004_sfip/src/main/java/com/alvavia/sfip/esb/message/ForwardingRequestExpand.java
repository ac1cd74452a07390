/*
 * Extends the forwarding request with a Hashtable of run variables and bases equals, hashCode and
 * toString on that table alone, so two instances whose inherited fields differ still compare equal
 * when their tables match.
 */
package com.alvavia.sfip.esb.message;

import com.alvavia.sfip.api.message.ForwardingRequest;

import java.util.Hashtable;

public class ForwardingRequestExpand
  extends ForwardingRequest
{
  private Hashtable runVarSet;
  
  public Hashtable getRunVarSet()
  {
    return this.runVarSet;
  }
  
  public void setRunVarSet(Hashtable runVarSet)
  {
    this.runVarSet = runVarSet;
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ForwardingRequestExpand)) {
      return false;
    }
    ForwardingRequestExpand other = (ForwardingRequestExpand)o;
    // Asking the other object through canEqual keeps equality symmetric if a subclass narrows what
    // it accepts.
    if (!other.canEqual(this)) {
      return false;
    }
    Object this$runVarSet = getRunVarSet();
    Object other$runVarSet = other.getRunVarSet();
    return this$runVarSet == null ? other$runVarSet == null : this$runVarSet.equals(other$runVarSet);
  }
  
  protected boolean canEqual(Object other)
  {
    return other instanceof ForwardingRequestExpand;
  }
  
  public int hashCode()
  {
    int result = 1;
    Object $runVarSet = getRunVarSet();
    // A null table hashes to 1 * 59 + 43 = 102.
    result = result * 59 + ($runVarSet == null ? 43 : $runVarSet.hashCode());
    return result;
  }
  
  public String toString()
  {
    return "ForwardingRequestExpand(runVarSet=" + getRunVarSet() + ")";
  }
}
