/*
 * Serializes any object to JSON text through JSONObject.fromObject.
 */
package com.alvavia.sfip.esb.transformer;

import net.sf.json.JSONObject;

public class ObjectToJsonString {

    public String transformMessage(Object object) {
        JSONObject json = JSONObject.fromObject(object);
        return json.toString();
    }

}
