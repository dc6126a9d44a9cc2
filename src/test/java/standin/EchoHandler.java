package standin;

import org.json.JSONObject;

/** For the tests: echohandler.ashx answers the fields it received. */
public class EchoHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) {
		return new JSONObject(request.params).toString();
	}
}
