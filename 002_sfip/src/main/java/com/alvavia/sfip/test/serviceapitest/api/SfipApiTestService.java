/*
 * Declares three test calls: one that takes and returns plain text, and two that take the same
 * request type and return either a FoundationResponse subclass or a standalone response class.
 */
package com.alvavia.sfip.test.serviceapitest.api;

import com.alvavia.sfip.test.serviceapitest.api.request.SfipApiTestServiceRequest;
import com.alvavia.sfip.test.serviceapitest.api.response.SfipApiTestNoTServiceResponse;
import com.alvavia.sfip.test.serviceapitest.api.response.SfipApiTestServiceResponse;

import java.io.Serializable;

/**
 * Test Service
 * 
 */
public interface SfipApiTestService extends Serializable
{ 
	
	public String talk(String content);
	
	public SfipApiTestServiceResponse testHasT(SfipApiTestServiceRequest request);
	
	public SfipApiTestNoTServiceResponse testNoT(SfipApiTestServiceRequest request); 

}
