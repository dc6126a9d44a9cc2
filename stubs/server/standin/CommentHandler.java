/*
 * Part of the stand-in for the Wenyi backend: commenthandler.ashx, the user centre's messages.
 * reclist: the comments written to a user (ToUserGuid), newest first; senlist: the comments a user
 * wrote (UserGuid); both across the four comment stores and paged by a Timeline cursor. del: the
 * recipient takes a received message out of their list (recgid, with their guid and password).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentHandler implements StandInServer.Handler {

	/** Each comment store with the OType of what its comments are on, and where that lives. */
	static final String[][] STORES = {
			{ "notecomments", "note", "notes", "Guid", "Title", "IConUrl" },
			{ "recipecomments", "recipe", "recipes", "RecipeGuid", "RecipeName", "MainImageUrl" },
			{ "topiccomments", "topic", "topics", "Guid", "MainContent", "ImageUrl" },
			{ "homeworkcomments", "homework", "homework", "Guid", "Description", "ImageUrl" } };

	public Object handle(StandInServer.Request request) throws Exception {
		String action = request.action();
		String ugid = request.param("ugid");
		if ("reclist".equals(action) || "senlist".equals(action)) {
			boolean received = "reclist".equals(action);
			List<JSONObject[]> found = new ArrayList<JSONObject[]>();
			for (String[] store : STORES) {
				JSONArray comments = Store.list(store[0]);
				for (int i = 0; i < comments.length(); i++) {
					JSONObject c = comments.getJSONObject(i);
					boolean mine = ugid != null && !ugid.isEmpty() && (received
							? c.optString("ToUserGuid").equals(ugid) && !c.optBoolean("RecDeleted")
							: c.optString("UserGuid").equals(ugid));
					if (mine) {
						found.add(new JSONObject[] { c, new JSONObject().put("type", store[1]) });
					}
				}
			}
			found.sort((a, b) -> b[0].optString("Time").compareTo(a[0].optString("Time")));
			String timeline = "0".equals(request.param("op")) ? request.param("timeline") : null;
			int size = request.param("pagesize") != null ? Integer.parseInt(request.param("pagesize")) : 10;
			JSONArray datas = new JSONArray();
			for (JSONObject[] f : found) {
				if (datas.length() < size && (timeline == null || f[0].optString("Time").compareTo(timeline) < 0)) {
					datas.put(item(f[0], f[1].getString("type")));
				}
			}
			return new JSONObject().put("datas", datas).toString();
		}
		if ("del".equals(action)) {
			JSONObject c = Store.user(ugid, request.param("pwd")) == null ? null : received(request.param("recgid"), ugid);
			if (c == null) {
				return new JSONObject().put("flag", "f").put("msg", "删除失败").toString();
			}
			c.put("RecDeleted", true);
			return new JSONObject().put("flag", "t").put("msg", "删除成功").toString();
		}
		return null;
	}

	/** The comment with that guid written to ugid, in whichever store holds it, or null. */
	private static JSONObject received(String guid, String ugid) throws Exception {
		for (String[] store : STORES) {
			JSONArray comments = Store.list(store[0]);
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				if (c.optString("Guid").equals(guid) && c.optString("ToUserGuid").equals(ugid)) {
					return c;
				}
			}
		}
		return null;
	}

	private static JSONObject item(JSONObject c, String type) throws Exception {
		String[] store = null;
		for (String[] s : STORES) {
			store = type.equals(s[1]) ? s : store;
		}
		JSONObject author = Store.user(c.optString("UserGuid"));
		JSONObject target = Store.find(store[2], store[3], c.optString("TargetGuid"));
		return new JSONObject().put("ID", c.optString("ID", c.optString("Guid"))).put("Guid", c.optString("Guid"))
				.put("OContent", c.optString("Text")).put("UserGuid", c.optString("UserGuid"))
				.put("NickName", author == null ? "" : author.optString("NickName"))
				.put("ImageUrl", author == null ? "" : author.optString("Image50"))
				.put("Timeline", c.optString("Time")).put("OGuid", c.optString("Guid")).put("OType", type)
				.put("TopGuid", c.optString("TargetGuid"))
				.put("TopContent", target == null ? "" : target.optString(store[4]))
				.put("TopImage", target == null ? "" : target.optString(store[5]));
	}
}
