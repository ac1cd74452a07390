/*
 * JAX-RS contract that serves helloWord as a JSON POST at
 * sfip-management/HellWordBeanSfipDubboInterface/helloWord, taking a HelloWordRequest and
 * returning a HelloWordResponse.
 */
package com.alvavia.sfip.api.service;

import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;

import java.io.Serializable;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("sfip-management/HellWordBeanSfipDubboInterface")
@Consumes("application/json")
@Produces("application/json")
public interface HellWordBeanInterface extends Serializable {

    @POST
    @Path("helloWord")
    @Consumes("application/json")
    public HelloWordResponse helloWord(HelloWordRequest request);

}
