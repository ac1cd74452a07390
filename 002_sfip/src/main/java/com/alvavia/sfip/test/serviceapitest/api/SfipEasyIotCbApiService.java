/*
 * Declares three JAX-RS POST endpoints under the cbapi path. Each takes the raw JSON body as a
 * String and returns a String sent as UTF-8 JSON. Each method maps to one sub-path, and the body
 * arrives unparsed, so the implementation decides how to read it.
 */
package com.alvavia.sfip.test.serviceapitest.api;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("cbapi")
public interface SfipEasyIotCbApiService
{
	@POST
	@Path("dev-batch-reg-result")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON + "; charset=UTF-8")
	public String devBatchRegResult(String pContent);
	
	@POST
	@Path("report-dev-callback")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON + "; charset=UTF-8")
	public String reportDevCallback(String pContent);
	
	@POST
	@Path("cmd-response-callback")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON + "; charset=UTF-8")
	public String cmdResponseCallback(String pContent);
	
}
