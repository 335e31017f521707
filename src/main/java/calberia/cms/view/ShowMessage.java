/*
 * Display callbacks for typed JSON messages and single-person text messages.
 */
package calberia.cms.view;

import org.json.JSONObject;

public interface ShowMessage {
	void messageDeal(JSONObject msg,int type);
	//处理单人消息
	void singleMessage(String from, String body);
}
