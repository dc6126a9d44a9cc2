/*
 * Part of the stand-in for the Wenyi backend: imhandler.ashx, the user's message state.
 * del: marks every comment written to the user (ToUserGuid) read, so the unread count goes to 0.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		if ("del".equals(request.action())) {
			String ugid = request.param("ugid");
			for (String[] store : CommentHandler.STORES) {
				JSONArray comments = Store.list(store[0]);
				for (int i = 0; i < comments.length(); i++) {
					if (comments.getJSONObject(i).optString("ToUserGuid").equals(ugid)) {
						comments.getJSONObject(i).put("Read", true);
					}
				}
			}
			return new JSONObject().put("flag", "t").toString();
		}
		return null;
	}
}
