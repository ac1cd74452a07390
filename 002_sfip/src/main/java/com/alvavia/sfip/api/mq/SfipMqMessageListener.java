/*
 * Callback that is handed an MQ message as a json-lib JSONObject.
 */
package com.alvavia.sfip.api.mq;

import net.sf.json.JSONObject;

public interface SfipMqMessageListener {

	public void onMessage(JSONObject message);
	
}
