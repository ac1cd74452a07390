/*
 * Empty bean whose only shown use is loading by ClassLoaderTest.
 */
package com.alvavia.sfip.module.util.test;

public class TestBean {
	public TestBean() {
		super();
	}
	
}
