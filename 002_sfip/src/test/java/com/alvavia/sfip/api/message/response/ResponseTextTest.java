/*
 * Pins the exact text layout that response classes produce from toString, and checks that a
 * forwarding proxy fails at construction. The expected strings include the CRLF and quoting, so
 * any change to the printing format has to change these literals too.
 */
package com.alvavia.sfip.api.message.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvavia.sfip.api.message.ForwardingResponse;
import com.alvavia.sfip.api.service.ForwardingConsumerProxy;
import com.alvavia.sfip.management.service.response.SfipRegistryManagerServiceResponse;
import com.alvavia.sfip.test.serviceapitest.api.response.SfipApiTestNoTServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ResponseTextTest {

	@Test
	public void responsesPrintWellFormedText() {
		assertTrue(new ForwardingResponse().toString().contains("payload=null"));

		SfipRegistryManagerServiceResponse registry = new SfipRegistryManagerServiceResponse();
		registry.setResponseIp("h");
		// With no result set, the text goes straight from responseContent to responseIp, with no
		// result entry between them.
		assertTrue(registry.toString(), registry.toString().endsWith("\"responseContent\":\"null\",\"responseIp\":\"h\"}"));
		registry.setResult(new ArrayList<String>(Arrays.asList("a", "b")));
		// A list result is printed as its items joined by commas inside braces, followed by CRLF
		// before the next entry.
		assertTrue(registry.toString(), registry.toString().endsWith("\"result\":\"{a,b}\",\r\n\"responseIp\":\"h\"}"));

		SfipApiTestNoTServiceResponse noResult = new SfipApiTestNoTServiceResponse();
		// toStringU yields the opening brace and the code and content entries only, ending with a
		// trailing comma and no closing brace.
		assertEquals("{\r\n\"responseCode\":\"null\",\r\n\"responseContent\":\"null\",", noResult.toStringU());
	}

	/**
	 * The proxy throws IllegalStateException from its constructor rather than on first use.
	 */
	@Test(expected = IllegalStateException.class)
	public void aProxyWhoseConsumerCannotLoadFailsAtOnce() {
		new ForwardingConsumerProxy();
	}
}
