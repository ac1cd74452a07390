/*
 * Generic response type whose completion status comes from its response code. A code that ends
 * with the success suffix constant maps to SUCCE_COMPLETION; any other code maps to
 * UNKNOW_COMPLETION.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import com.alvavia.sfip.api.common.Constant;
import com.alvavia.sfip.api.message.response.FoundationResponse;

import java.io.Serializable;

/**
 * 一个Sfip response的样例.
 *
 */
public class SfipServiceResponseSample  extends FoundationResponse<Object> implements Serializable {

	  private static final long serialVersionUID = 5660933288505663818L;
	  public SfipServiceResponseSample(){
		  super();
	  }
		/**
		 * 获取处理进展状态
		 * @return 响应码以000000结尾时返回0（处理成功），否则返回2
		 */
		public int getStatusCompletion(){
			if(this.getResponseCode().endsWith(Constant.SUCCESSS_CODE_SUFFIX))
				return SUCCE_COMPLETION;
			else 
				return UNKNOW_COMPLETION;
		}
}
