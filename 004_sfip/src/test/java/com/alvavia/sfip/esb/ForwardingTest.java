/*
 * Checks the forwarding proxy and the invoker message processor against forwarding rows kept in a
 * spreadsheet. A fresh Spring context per test holds the greeter and suffix beans that rows name
 * as services and transformers. The row helper builds one row, and forward writes a header plus
 * the given rows to a sheet named after the root consumer, then calls the proxy starting at
 * consumer A with history R. The other tests call accept and process directly with run variables
 * built by vars, so no sheet is read.
 */
package com.alvavia.sfip.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvavia.sfip.api.message.ForwardingRequest;
import com.alvavia.sfip.api.message.ForwardingResponse;
import com.alvavia.sfip.api.message.SfipInvokerProcessorExceptionMessage;
import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;
import com.alvavia.sfip.api.message.transformer.SfipBeanTransformerInf;
import com.alvavia.sfip.api.service.ForwardingConsumerProxy;
import com.alvavia.sfip.esb.processor.InvokerMessageProcessor;
import com.alvavia.sfip.esb.service.DefaultForwardingConsumer;
import com.regaltec.nma.collector.common.ExcelUtil;

import esbtest.Invoice;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

public class ForwardingTest {
	/**
	 * Class names that rows put in their payload class, request class and response class columns.
	 */
	private static final String REQ = HelloWordRequest.class.getName();
	private static final String RESP = HelloWordResponse.class.getName();
	private static final String STR = "java.lang.String";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GenericApplicationContext ctx;

	/**
	 * Service bean: helloWord throws on the text fail so the error path can be tested, and echo
	 * returns its input unchanged so a row's transforms alone shape the output.
	 */
	public static class Greeter {
		public HelloWordResponse helloWord(HelloWordRequest request) {
			if (request.getMsg().equals("fail")) {
				throw new IllegalArgumentException("no fail please");
			}
			HelloWordResponse response = new HelloWordResponse();
			response.setResponseCode("MAN0000000000");
			response.setResult("greeted " + request.getMsg());
			return response;
		}

		public String echo(String text) {
			return text;
		}
	}

	/**
	 * Not registered in the context; a row reaches it by putting its class name in the service
	 * column.
	 */
	public static class Shouter {
		public String shout(String text) {
			return text.toUpperCase() + "!";
		}
	}

	/**
	 * Joins its arguments with bars, so a test can see which value lands in direction and which in
	 * prefix.
	 */
	public static class Suffix implements SfipBeanTransformerInf {
		public Object doTransform(String direction, Object request, Hashtable param, String prefix) {
			return request + "|" + direction + "|" + prefix;
		}
	}

	@Before
	public void context() {
		// Each test gets a new context; refresh must run before the beans can be looked up.
		ctx = new GenericApplicationContext();
		ctx.registerBean("greeter", Greeter.class);
		ctx.registerBean("suffix", Suffix.class);
		ctx.refresh();
	}

	/** A forwarding row: columns 0 and 1 are the row's id and note. */
	private static String[] row(String consumers, String next, String payloadClass, String and1, String and2, String or1,
			String or2, String service, String method, String reqClass, String respClass, String reqTransform, String respTransform) {
		// Columns 2 to 14 hold the consumers, the next consumer, the payload class, two AND
		// conditions, two OR conditions, service, method, request class, response class and the
		// request and response transform chains, matching the header row forward writes.
		return new String[] { "1", "note", consumers, next, payloadClass, and1, and2, or1, or2, service, method, reqClass,
				respClass, reqTransform, respTransform };
	}

	/**
	 * Builds the run variables that accept and process read.
	 */
	private static Hashtable vars(String consumer, String history, Object payload) {
		Hashtable vars = new Hashtable();
		vars.put("ESBCurrentConsumerName", consumer);
		vars.put("ESBHistoryConsumerLocus", history);
		vars.put("ESBCurrentConsumerClass", payload.getClass().getName());
		vars.put("ESBForwardingRequestPayload", payload);
		// For consumer A and history R this is R_PASS_A_msg set to hello; the acceptance test
		// expects PAYLOAD_msg == 'hello' to hold even when the payload is the plain string text,
		// which has no msg property.
		vars.put(history + "_PASS_" + consumer + "_msg", "hello");
		return vars;
	}

	private ForwardingResponse forward(String table, Object payload, String[]... rows) throws Exception {
		// Each call rewrites the file, so rows from an earlier forward call are not kept.
		String file = tmp.getRoot() + "/t_alvavia_esb_forwarding.xls";
		ExcelUtil.write(file, table, row("consumers", "next", "class", "and1", "and2", "or1", "or2", "service", "method", "req", "resp", "reqT", "respT"));
		for (String[] r : rows) {
			ExcelUtil.append(file, table, r);
		}
		ForwardingConsumerProxy proxy = new ForwardingConsumerProxy();
		proxy.setBootCtx(ctx);
		proxy.setConfigFilePath(file);
		proxy.setConfigFileRootPath(tmp.getRoot() + "/");
		ForwardingRequest request = new ForwardingRequest();
		// The root consumer names the sheet to read; routing starts at A, and R begins the history
		// locus.
		request.setRootConsumer(table);
		request.setCurrentConsumer("A");
		request.setHistoryConsumerLocus("R");
		request.setPayload(payload);
		return proxy.call(request);
	}

	@Test
	public void requestIsRoutedToABeanAndThenToAClass() throws Exception {
		HelloWordRequest hello = new HelloWordRequest();
		hello.setMsg("hello");
		// Row A takes the HelloWordRequest and its result text greeted hello; row B matches on the
		// regex and shouts it to GREETED HELLO!; row C's only AND condition fails, so routing
		// stops with C current and history R_PASS_A_PASS_B.
		ForwardingResponse response = forward("ROOT", hello,
				row("X,A", "B", REQ, "PAYLOAD_msg == 'hello'", "", "", "", "greeter", "helloWord", REQ, STR, "ObjectToJson", "expression:PAYLOAD.result"),
				row("B", "C", STR, "", "", "ESBForwardingRequestPayload =~ '.*greeted.*'", "", Shouter.class.getName(), "shout", STR, STR, "", ""),
				row("C", "D", STR, "ESBCurrentConsumerName == 'nobody'", "", "", "", "greeter", "echo", STR, STR, "", ""));
		assertEquals("GREETED HELLO!", response.getPayload());
		assertEquals("C", response.getCurrentConsumer());
		assertEquals("R_PASS_A_PASS_B", response.getHistoryConsumerLocus());
		assertEquals("ROOT", response.getRootConsumer());
	}

	@Test
	public void errorsBecomeAResponseCodeOrAnExceptionPayload() throws Exception {
		HelloWordRequest hello = new HelloWordRequest();
		hello.setMsg("fail");
		// The service throws, so the payload becomes an exception message whose exception's cause
		// is the IllegalArgumentException from Greeter.
		ForwardingResponse thrown = forward("T1", hello, row("A", "B", "", "", "", "true", "", "greeter", "helloWord", REQ, RESP, "", ""));
		assertTrue(thrown.getPayload() instanceof SfipInvokerProcessorExceptionMessage);
		assertEquals("no fail please", ((SfipInvokerProcessorExceptionMessage) thrown.getPayload()).getException().getCause().getMessage());

		// An unknown method gives the exception's simple class name as the response code and a
		// null payload.
		ForwardingResponse missing = forward("T2", hello, row("A", "B", "", "", "", "true", "", "greeter", "absent", REQ, RESP, "", ""));
		assertEquals("NoSuchMethodException", missing.getResponseCode());
		assertNull(missing.getPayload());
	}

	@Test
	public void rowAcceptanceByConsumerClassAndConditions() {
		InvokerMessageProcessor p = new InvokerMessageProcessor();
		Hashtable v = vars("A", "R", "text");
		// Each form lists A as a whole entry, and a blank column accepts any consumer.
		String[] consumerForms = { "A", "A,B", "B,A", "B,A,C", " " };
		for (String consumers : consumerForms) {
			assertTrue(consumers, p.accept(row(consumers, "N", "", "true", "", "", "", "", "", "", "", "", ""), v));
		}
		// AA is a different name from A, so matching is not by substring.
		assertFalse(p.accept(row("B,AA", "N", "", "true", "", "", "", "", "", "", "", "", ""), v));
		// A String payload fails a row that asks for HelloWordRequest.
		assertFalse(p.accept(row("A", "N", REQ, "true", "", "", "", "", "", "", "", "", ""), v));
		assertTrue(p.accept(row("A", "N", STR, "PAYLOAD_msg == 'hello'", "ESBCurrentConsumerName == 'A'", "", "", "", "", "", "", "", ""), v));
		// Both AND conditions must hold; a failing AND condition rejects the row even when an OR
		// condition is true.
		assertFalse(p.accept(row("A", "N", "", "true", "1 == 2", "", "", "", "", "", "", "", ""), v));
		assertFalse(p.accept(row("A", "N", "", "1 == 2", "", "true", "", "", "", "", "", "", ""), v));
		// One true OR condition is enough, but OR conditions that are all false, or no conditions
		// at all, reject the row.
		assertTrue(p.accept(row("A", "N", "", "", "", "1 == 2", "PAYLOAD_msg == 'hello'", "", "", "", "", "", ""), v));
		assertFalse(p.accept(row("A", "N", "", "", "", "1 == 2", "", "", "", "", "", "", ""), v));
		assertFalse(p.accept(row("A", "N", "", "", "", "", "", "", "", "", "", "", ""), v));
	}

	@Test
	public void transformChainsRunLeftToRight() throws Exception {
		// The stylesheet prints its ESBCurrentConsumerName parameter, a colon and the msg element
		// of the input.
		File xsl = tmp.newFile("msg.xsl");
		Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:param name='ESBCurrentConsumerName'/>"
				+ "<xsl:template match='/'><xsl:value-of select='$ESBCurrentConsumerName'/>:<xsl:value-of select='//msg'/></xsl:template>"
				+ "</xsl:stylesheet>").getBytes());
		InvokerMessageProcessor p = new InvokerMessageProcessor();
		p.setBootCtx(ctx);
		p.setConfigFileRootPath(tmp.getRoot() + "/");
		HelloWordRequest hello = new HelloWordRequest();
		hello.setMsg("hi");
		// The request chain turns the bean into XML, and the stylesheet turns that into A:hi,
		// which echo returns. The response chain then runs suffix with direction out and Suffix by
		// class with direction again, each with prefix R_PASS_A_.
		Object out = p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR,
				"ObjectToXml;xslt:msg.xsl", "bean:suffix:out;class:" + Suffix.class.getName() + ":again"), vars("A", "R", hello));
		assertEquals("A:hi|out|R_PASS_A_|again|R_PASS_A_", out);

		// XML and JSON text fall back to the request class; XmlToObject and JsonToObject parse on demand.
		String xml = (String) p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR, "ObjectToXml", ""), vars("A", "R", hello));
		// The XML text from echo is read back into the request class with no transform named.
		HelloWordResponse viaXml = (HelloWordResponse) p.process(row("A", "B", "", "", "", "", "", "greeter", "helloWord", REQ, RESP, "", ""), vars("A", "R", xml));
		assertEquals("greeted hi", viaXml.getResult());
		HelloWordResponse viaJson = (HelloWordResponse) p.process(row("A", "B", "", "", "", "", "", "greeter", "helloWord", REQ, RESP,
				"JsonToObject:" + REQ, ""), vars("A", "R", "{\"msg\":\"json\"}"));
		assertEquals("greeted json", viaJson.getResult());
		// The service returns JSON text, which is read into the response class.
		HelloWordResponse jsonResponse = (HelloWordResponse) p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, RESP, "", ""),
				vars("A", "R", "{\"responseCode\":\"MAN1\",\"result\":\"r\"}"));
		assertEquals("MAN1", jsonResponse.getResponseCode());
		assertEquals("hi", ((HelloWordRequest) p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR, "", "XmlToObject"),
				vars("A", "R", xml))).getMsg());
		// The table's own classes may lie outside the platform's packages.
		assertEquals(50, ((Invoice) p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, Invoice.class.getName(), "", "XmlToObject"),
				vars("A", "R", "<esbtest.Invoice><total>50</total></esbtest.Invoice>"))).total);
	}

	@Test
	public void blankColumnsNullPayloadsAndFailingPartsOfARow() throws Exception {
		InvokerMessageProcessor p = new InvokerMessageProcessor();
		p.setBootCtx(ctx);
		Hashtable v = vars("A", "R", "text");
		// Null consumer and payload class columns are accepted like blank ones.
		assertTrue(p.accept(row(null, "N", null, "true", "", "", "", "", "", "", "", "", ""), v));
		// A bean step with no third part passes an empty direction, which leaves two bars side by
		// side.
		assertEquals("text||R_PASS_A_", p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, "Ljava.lang.String;", "", "bean:suffix"), v));

		Logger logger = (Logger) LoggerFactory.getLogger(InvokerMessageProcessor.class);
		Level level = logger.getLevel();
		// DEBUG is turned on while the payload is missing, and the old level is put back in
		// finally so later tests are not affected.
		logger.setLevel(Level.DEBUG);
		try {
			v.remove("ESBForwardingRequestPayload");
			// With no payload, echo gets null and the row returns null; the expression transform
			// sees PAYLOAD as null and yields none.
			assertNull(p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR, "", ""), v));
			assertEquals("none", p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR, "expression:PAYLOAD == null ? 'none' : PAYLOAD", ""), v));
		} finally {
			logger.setLevel(level);
		}
		try {
			p.process(row("A", "B", "", "", "", "", "", "greeter", "echo", STR, STR, "expression:PAYLOAD +", ""), vars("A", "R", "text"));
			fail("a broken expression must fail the row");
		} catch (RuntimeException expected) {
		}
		try {
			p.process(row("A", "B", "", "", "", "", "", "no.such.Service", "echo", STR, STR, "", ""), v);
			fail("a service class that cannot load must fail the row");
		} catch (ClassNotFoundException expected) {
		}
	}

	@Test
	public void tableIsFoundByNameUnderTheRoot() throws Exception {
		ExcelUtil.write(tmp.getRoot() + "/t.xls", "T", row("consumers", "next", "class", "and1", "and2", "or1", "or2", "service", "method", "req", "resp", "reqT", "respT"));
		DefaultForwardingConsumer consumer = new DefaultForwardingConsumer();
		// The configured path does not exist, and the test expects the loader to find t.xls under
		// the root path instead.
		consumer.setConfigFilePath(tmp.getRoot() + "/missing/t.xls");
		consumer.setConfigFileRootPath(tmp.getRoot() + "/");
		assertNotNull(consumer.loadForwardingConfig("T"));
	}
}
