/*
 * Checks how ObjectTransformerUtil flattens maps, arrays and beans into one Hashtable whose keys
 * are the given prefix joined to each path step by underscores. Only leaf values become entries,
 * and null leaves and a null root add nothing.
 */
package com.alvavia.sfip.api.message.transformer;

import static org.junit.Assert.assertEquals;

import com.alvavia.sfip.api.message.request.HelloWordRequest;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class ObjectTransformerUtilTest {

	@Test
	public void mapsArraysAndBeansFlattenUnderThePrefix() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("a", 1);
		map.put(7, "seven");
		// Map keys are turned into text, so the Integer key 7 ends up under R_PASS_A_7.
		Hashtable fromMap = ObjectTransformerUtil.object2Hashtable(map, "R_PASS_A");
		assertEquals(1, fromMap.get("R_PASS_A_a"));
		assertEquals("seven", fromMap.get("R_PASS_A_7"));

		// Each array level adds its index to the key: element 1 of element 0 becomes req_0_1; the
		// inner array itself gets no entry, which is why the size is 3.
		Hashtable fromArray = ObjectTransformerUtil.object2Hashtable(new Object[] { new Object[] { "x", "y" }, "z" }, "req");
		assertEquals("x", fromArray.get("req_0_0"));
		assertEquals("y", fromArray.get("req_0_1"));
		assertEquals("z", fromArray.get("req_1"));
		assertEquals(3, fromArray.size());

		HelloWordRequest bean = new HelloWordRequest();
		bean.setAppName("app");
		// Bean properties are keyed by property name; msg keeps the value HelloWordRequest starts
		// with, and the static serialVersionUID field is not taken.
		Hashtable fromBean = ObjectTransformerUtil.object2Hashtable(bean, "p");
		assertEquals("app", fromBean.get("p_appName"));
		assertEquals("helloWord", fromBean.get("p_msg"));
		assertEquals(null, fromBean.get("p_serialVersionUID"));

		assertEquals(0, ObjectTransformerUtil.object2Hashtable(null, "p").size());
	}

	@Test
	public void nullValuesAreLeftOut() {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("a", null);
		map.put("b", 2);
		// A Hashtable cannot hold null values, so null map values and null array elements must be
		// skipped; here only b remains.
		assertEquals(1, ObjectTransformerUtil.object2Hashtable(map, "m").size());
		Hashtable fromArray = ObjectTransformerUtil.object2Hashtable(new Object[] { new Object[] { null, "y" }, null }, "req");
		assertEquals(1, fromArray.size());
		assertEquals("y", fromArray.get("req_0_1"));
	}
}
