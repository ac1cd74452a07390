/*
 * Runs service API test cases read from a case folder tree against a bean in a small Spring
 * context and checks the status each case gets. Each case file is named service-method-number with
 * an optional expected code, and its content is the request; the request and response types come
 * from the param definitions set up before each test. Status 0 means as expected, 1 not as
 * expected, 2 the call threw.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvavia.sfip.api.message.request.HelloWordRequest;
import com.alvavia.sfip.api.message.response.HelloWordResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

public class ServiceApiTestRunnerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rebuilt before every test, so cases always run against a fresh bean.
	 */
	private GenericApplicationContext ctx;

	/** The service the cases call; each method answers in one of the forms execute() checks. */
	public static class DemoService {
		/**
		 * Answers with a code and a result, so a case can be checked against an expected code.
		 */
		public HelloWordResponse hello(HelloWordRequest request) {
			HelloWordResponse response = new HelloWordResponse();
			response.setResponseCode("MAN0000000000");
			response.setResult("hi " + request.getMsg());
			return response;
		}

		/**
		 * Answers with plain text, which is checked by substring.
		 */
		public String text(String request) {
			return "code=" + request;
		}

		/**
		 * Offers only getResponseCode, with no success flag.
		 */
		public Coded coded(String code) {
			return new Coded(code);
		}

		/**
		 * Offers only isSuccess, which decides the status whatever the expected code says.
		 */
		public Flagged flagged(String ok) {
			return new Flagged(Boolean.parseBoolean(ok));
		}

		/**
		 * Throws, which gives status 2 and no response.
		 */
		public String broken() {
			throw new IllegalStateException("down");
		}
	}

	public static class Coded {
		private final String code;

		Coded(String code) {
			this.code = code;
		}

		public String getResponseCode() {
			return code;
		}
	}

	public static class Flagged {
		private final boolean ok;

		Flagged(boolean ok) {
			this.ok = ok;
		}

		public boolean isSuccess() {
			return ok;
		}
	}

	/**
	 * Service-level types say every demoService method takes a String and returns an Object, and
	 * the module-level keys override this for hello and broken before appendSystemServiceParamDef
	 * merges them.
	 */
	@Before
	public void context() {
		ctx = new GenericApplicationContext();
		ctx.registerBean("demoService", DemoService.class);
		ctx.refresh();
		Properties service = new Properties();
		service.setProperty("demoService.request", "java.lang.String");
		service.setProperty("demoService.response", "java.lang.Object");
		new SfipServiceParamDef().setParamTypeList(service);
		SfipModuleServiceParamDef module = new SfipModuleServiceParamDef();
		Properties moduleTypes = new Properties();
		moduleTypes.setProperty("demoService.hello.request", HelloWordRequest.class.getName());
		moduleTypes.setProperty("demoService.hello.response", HelloWordResponse.class.getName());
		// An empty value still wins over the service-level String, as the last test shows.
		moduleTypes.setProperty("demoService.broken.request", "");
		module.setParamTypeList(moduleTypes);
		module.appendSystemServiceParamDef();
	}

	/**
	 * Arguments come as name and content pairs; the first file goes into the cases folder, the
	 * rest into cases/sub, and the loader is given cases, so it must read both levels.
	 */
	private Map<String, TestResult> runCases(String... files) throws Exception {
		File sub = tmp.newFolder("cases", "sub");
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(i == 0 ? sub.getParentFile() : sub, files[i]).toPath(), files[i + 1].getBytes());
		}
		LoadTestUseCasesArray loader = new LoadTestUseCasesArray();
		loader.load(sub.getParent(), ctx);
		Map<String, TestResult> results = new HashMap<String, TestResult>();
		ArrayList<TestUseCases> cases = loader.getTestUseCasesArry();
		for (TestUseCases c : cases) {
			// Results are keyed by case file name.
			results.put(c.getName(), c.execute(ctx));
		}
		return results;
	}

	@Test
	public void casesLoadedFromFoldersRunAgainstTheSpringBean() throws Exception {
		Map<String, TestResult> r = runCases(
				"demoService-hello-01-MAN0000000000.json", "{\"msg\":\"sfip\"}",
				"demoService-hello-02.json", "{\"msg\":\"sfip\"}",
				"demoService-broken-01-X.json", "",
				"no_dash.json", "{}");
		// no_dash.json lacks the service-method form and is not loaded, leaving 3 cases.
		assertEquals(3, r.size());
		TestResult hello = r.get("demoService-hello-01-MAN0000000000.json");
		// The response code equals the code in the file name, so the status is 0.
		assertEquals(0, hello.getResponseStatus());
		assertEquals("hi sfip", ((HelloWordResponse) hello.getResponse()).getResult());
		// no expected code: getStatusCompletion decides
		assertEquals(0, r.get("demoService-hello-02.json").getResponseStatus());
		TestResult broken = r.get("demoService-broken-01-X.json");
		// The bean threw, so the status is 2 and no response is kept.
		assertEquals(2, broken.getResponseStatus());
		assertNull(broken.getResponse());
	}

	@Test
	public void statusRulesForStringCodeAndSuccessResults() throws Exception {
		Map<String, TestResult> r = runCases(
				"demoService-text-01-abc.json", "xabcx",
				"demoService-text-02-zzz.json", "xabcx",
				"demoService-text-03.json", "anything",
				"demoService-coded-01-E1.json", "E1",
				"demoService-coded-02-E1.json", "E2",
				"demoService-coded-03.json", "PAY000000",
				"demoService-coded-04.json", "PAY000001",
				"demoService-flagged-01-IGNORED.json", "true",
				"demoService-flagged-02.json", "false");
		// A String result passes when it contains the expected code: "code=xabcx" contains abc but
		// not zzz.
		assertEquals(0, r.get("demoService-text-01-abc.json").getResponseStatus());
		assertEquals(1, r.get("demoService-text-02-zzz.json").getResponseStatus());
		// With no expected code, a String result passes.
		assertEquals(0, r.get("demoService-text-03.json").getResponseStatus());
		assertEquals(0, r.get("demoService-coded-01-E1.json").getResponseStatus());
		assertEquals(1, r.get("demoService-coded-02-E1.json").getResponseStatus());
		// Without an expected code, PAY000000 passes and PAY000001 fails.
		assertEquals(0, r.get("demoService-coded-03.json").getResponseStatus());
		assertEquals(1, r.get("demoService-coded-04.json").getResponseStatus());
		// IGNORED is not compared; isSuccess true gives 0 and false gives 1.
		assertEquals(0, r.get("demoService-flagged-01-IGNORED.json").getResponseStatus());
		assertEquals(1, r.get("demoService-flagged-02.json").getResponseStatus());
	}

	@Test
	public void paramDefFallsBackFromMethodKeyToServiceKey() {
		// The method-level key is used when present; otherwise the service-level key decides.
		assertEquals(HelloWordRequest.class.getName(), SfipServiceParamDef.getRequest("demoService", "hello"));
		assertEquals("java.lang.String", SfipServiceParamDef.getRequest("demoService", "text"));
		assertEquals("", SfipServiceParamDef.getRequest("demoService", "broken"));
		assertEquals("java.lang.Object", SfipServiceParamDef.getResponse("demoService", "broken"));
		// An unknown service gives an empty string, not null.
		assertEquals("", SfipServiceParamDef.getResponse("otherService", "x"));
	}
}
