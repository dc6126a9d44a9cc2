/*
 * Part of the stand-in for the Wenyi backend: recipecommenthandler.ashx, the comments on recipes
 * (key "recipecomments"): list, comment (also answered as new) and del.
 */
package standin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipecommentHandler implements StandInServer.Handler {

	/** Comments a page of action=list. */
	static final int PAGE = 10;

	public Object handle(StandInServer.Request request) throws Exception {
		switch (String.valueOf(request.action())) {
		case "list":
			return list(request);
		case "comment":
		case "new":
			return comment(request);
		case "del":
			return del(request);
		default:
			return null;
		}
	}

	/** op=1 (or no timeline): the newest page; op=0: the page older than timeline. */
	private String list(StandInServer.Request request) throws Exception {
		String timeline = request.param("timeline");
		boolean first = "1".equals(request.param("op")) || timeline == null || timeline.isEmpty();
		JSONArray datas = new JSONArray();
		for (JSONObject c : RecipeHandler.comments(String.valueOf(request.param("recipeguid")))) {
			if (datas.length() < PAGE && (first || c.getString("Time").compareTo(timeline) < 0)) {
				datas.put(reply(c));
			}
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/** A stored comment as the app reads it, the author's name and face looked up. */
	static JSONObject reply(JSONObject c) throws Exception {
		JSONObject user = Store.user(c.getString("UserGuid"));
		return new JSONObject().put("ID", c.getString("ID")).put("Guid", c.getString("Guid"))
				.put("CommentContent", c.getString("Text")).put("RecipeGuid", c.getString("TargetGuid"))
				.put("UserGuid", c.getString("UserGuid")).put("NickName", user == null ? "" : user.getString("NickName"))
				.put("UserSmallImg", user == null ? "" : user.getString("Image30")).put("DateCreated", c.getString("Time"));
	}

	/**
	 * recipeguid, userguid, comment and, on a reply, comto. The app sends no password here; a
	 * comment by an unknown user or on an unknown recipe is refused with a status other than 200,
	 * which is what the app reads.
	 */
	private String comment(StandInServer.Request request) throws Exception {
		String recipeguid = request.param("recipeguid");
		String text = request.param("comment");
		if (Store.user(request.param("userguid")) == null || Store.find("recipes", "RecipeGuid", recipeguid) == null
				|| text == null || text.trim().isEmpty()) {
			return null;
		}
		JSONArray all = Store.list("recipecomments");
		int id = 0;
		for (int i = 0; i < all.length(); i++) {
			id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("ID")));
		}
		String comto = request.param("comto");
		all.put(new JSONObject().put("ID", String.valueOf(id + 1)).put("Guid", Store.guid())
				.put("UserGuid", request.param("userguid")).put("ToUserGuid", comto == null ? "" : comto)
				.put("TargetGuid", recipeguid).put("Text", text).put("Time", Store.now()).put("Read", false));
		return new JSONObject().put("flag", "t").put("msg", "评论成功").toString();
	}

	/** cgid (the comment), userguid and pwd: only the author with the right password deletes. */
	private String del(StandInServer.Request request) throws Exception {
		JSONObject c = Store.find("recipecomments", "Guid", request.param("cgid"));
		if (c == null || !c.getString("UserGuid").equals(request.param("userguid"))
				|| Store.user(request.param("userguid"), request.param("pwd")) == null) {
			return new JSONObject().put("flag", "f").put("msg", "删除失败").toString();
		}
		Store.remove("recipecomments", "Guid", c.getString("Guid"));
		return new JSONObject().put("flag", "t").put("msg", "删除成功").toString();
	}
}
