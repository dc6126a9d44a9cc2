/*
 * Sends requests through SyncHttp to an echo handler and checks that the server reads each
 * parameter as sent. One is a GET query with spaces, Chinese text, colons and a percent-encoded
 * pipe. The other is a POST form whose value holds & and = and must arrive intact as UTF-8.
 */
package com.dalmeto.wenyi.encapsulation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import com.dalmeto.wenyi.AppTest;

public class SyncHttpTest extends AppTest {

	private static final String ECHO = "http://api.example/services/app/echohandler.ashx";

	@Test
	public void aQueryReachesTheServerAsSent() throws Exception {
		JSONObject got = new JSONObject(new SyncHttp().httpGet(ECHO,
				"action=query&keywords=红烧 肉&timeline=2014-03-14T12:30:00&kw=a%7Cb"));
		assertEquals("query", got.getString("action"));
		assertEquals("红烧 肉", got.getString("keywords"));
		assertEquals("2014-03-14T12:30:00", got.getString("timeline"));
		assertEquals("a|b", got.getString("kw"));
	}

	@Test
	public void aPostIsAUtf8Form() throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter p = new Parameter();
		p.setName("content");
		p.setValue("回复小厨: 好吃&再来=1");
		params.add(p);
		// httpPost2 answers with a map holding the status code and the response body as strings.
		Map<String, String> result = new SyncHttp().httpPost2(ECHO, params);
		assertEquals("200", result.get("statusCode"));
		assertEquals("回复小厨: 好吃&再来=1", new JSONObject(result.get("response")).getString("content"));
	}
}
