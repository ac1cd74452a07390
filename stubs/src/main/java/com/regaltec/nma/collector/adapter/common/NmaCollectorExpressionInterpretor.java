/*
 * Stand-in for outside code (com.regaltec, served by no registry): the members this project calls,
 * written from its callers. Evaluates the expression over the variables with Apache Commons JEXL.
 */
package com.regaltec.nma.collector.adapter.common;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class NmaCollectorExpressionInterpretor {
	private static final JexlEngine ENGINE = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED).strict(false).silent(false).create();

	private final Hashtable vars;
	private final String expression;
	private final StringBuffer debugBuf = new StringBuffer();

	public NmaCollectorExpressionInterpretor(Hashtable vars, String expression) {
		this.vars = vars;
		this.expression = expression;
	}

	/**
	 * The value of the expression, with each variable read by its name.
	 */
	public Object operation() throws Exception {
		debugBuf.append("expression=[").append(expression).append("],vars=").append(vars);
		try {
			Object result = ENGINE.createExpression(expression).evaluate(new MapContext((Map<String, Object>) vars));
			debugBuf.append(",result=[").append(result).append("]");
			return result;
		} catch (Exception e) {
			debugBuf.append(",exception=").append(e);
			throw e;
		}
	}

	public StringBuffer getDebugBuf() {
		return debugBuf;
	}
}
