package com.alvavia.sfip.esb.transformer;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：以XSLT文件转换xml文本
 */
public class AsipXsltTransformer {
	private static final Logger logger = LoggerFactory.getLogger(AsipXsltTransformer.class);

	/**
	 * Applies the stylesheet file to the xml text and returns the result text; the run variables
	 * with String values are passed as stylesheet parameters. Null when the transform fails.
	 */
	public Object doTransform(String xml, String xsltFile, Hashtable runVarSet, String sfipAppName) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xsltFile)));
			for (Iterator it = runVarSet == null ? null : runVarSet.entrySet().iterator(); it != null && it.hasNext();) {
				Map.Entry var = (Map.Entry) it.next();
				if (var.getValue() instanceof String) {
					transformer.setParameter(var.getKey().toString(), var.getValue());
				}
			}
			StringWriter out = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			logger.error("doTransform(" + xsltFile + ") failed", e);
			return null;
		}
	}
}
