/*
 * Declares one contract: loading a flow and returning an int result.
 */
package com.alvavia.sfip.esb.cfg;

public interface LoadFlowCfg {
  public int loadFlow();
}
