/*
 * Answers a registry query with the app names held by DefaultSfipRegistry, success code
 * MAN0000000000, an empty request IP and this host's address as the response IP, logging both the
 * request and the response.
 */
package com.alvavia.sfip.management.service.impl;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.management.service.SfipRegistryManagerService;
import com.alvavia.sfip.management.service.request.SfipRegistryManagerServiceRequest;
import com.alvavia.sfip.management.service.response.SfipRegistryManagerServiceResponse;
import com.alvavia.sfip.module.util.SystemUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipRegistryManagerServiceImpl implements SfipRegistryManagerService {
	private static final long serialVersionUID = -2372000380961540787L;
	private Logger logger;
	public SfipRegistryManagerServiceImpl() {
		// Named after the runtime class, so a subclass logs under its own name.
		logger=LoggerFactory.getLogger(this.getClass().getName());
	}

	@Override
	public SfipRegistryManagerServiceResponse getAppNameList(SfipRegistryManagerServiceRequest request) {
		// A null request throws here, before the registry is read.
		logger.info("request="+request.toString());
		ArrayList appNameList=DefaultSfipRegistry.getAppNameList();
		SfipRegistryManagerServiceResponse response=new SfipRegistryManagerServiceResponse();
		response.setResult(appNameList);
		response.setRequestIp("");
		response.setResponseCode("MAN0000000000");
		response.setResponseIp(SystemUtil.getLocalHostAddress());
		logger.info("response="+response.toString());
		return response;
	}
}
