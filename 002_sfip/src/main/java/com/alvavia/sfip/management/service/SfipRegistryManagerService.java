package com.alvavia.sfip.management.service;

import com.alvavia.sfip.management.service.request.SfipRegistryManagerServiceRequest;
import com.alvavia.sfip.management.service.response.SfipRegistryManagerServiceResponse;

import java.io.Serializable;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * AppName Service
 *
 */
@Path("sfip-management/SfipRegistryManagerService")
@Consumes(value = { MediaType.APPLICATION_JSON })
@Produces(value = { MediaType.APPLICATION_JSON })
public interface SfipRegistryManagerService extends Serializable
{
	/**
	 * getAppNameList
	 *
	 * @param pRequest
	 */
	@POST
	@Path("getAppNameList")
	public SfipRegistryManagerServiceResponse getAppNameList(SfipRegistryManagerServiceRequest pRequest);

}
