/*
 * Part of the stand-in for the Wenyi backend: notecommenthandler.ashx, the comments on a note:
 * a page of them by time (action=list), a new comment or reply (action=new) and deleting one's own
 * (action=del).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotecommentHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		if ("list".equals(request.action())) {
			String psize = request.param("psize");
			return list(request.param("ngid"), psize == null ? 10 : Integer.parseInt(psize),
					"1".equals(request.param("op")), request.param("timeline"));
		}
		if ("new".equals(request.action())) {
			return add(request.param("ngid"), request.param("ugid"), request.param("comto"), request.param("content"));
		}
		if ("del".equals(request.action())) {
			return del(request.param("cgid"), request.param("ugid"), request.param("pwd"));
		}
		return null;
	}

	/** The note's comments newest first: from the newest (op=1) or older than timeline. */
	private String list(String ngid, int psize, boolean first, String timeline) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray comments = Store.list("notecomments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.getString("TargetGuid").equals(ngid)
					&& (first || timeline == null || c.getString("Time").compareTo(timeline) < 0)) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("Time").compareTo(a.optString("Time"));
			}
		});
		JSONArray datas = new JSONArray();
		for (JSONObject c : found.subList(0, Math.min(psize, found.size()))) {
			JSONObject user = Store.user(c.getString("UserGuid"));
			datas.put(new JSONObject().put("ID", c.getString("ID")).put("Guid", c.getString("Guid"))
					.put("NoteGuid", ngid).put("Comment", c.getString("Text")).put("TimeLine", c.getString("Time"))
					.put("UserGuid", c.getString("UserGuid"))
					.put("NickName", user == null ? "" : user.getString("NickName"))
					.put("ImageUrl", user == null ? "" : user.getString("Image50")));
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/**
	 * Stores the comment, a reply when comto names the user replied to. The app reads only the HTTP
	 * status, so an unknown user or note is refused as not found (null: 404).
	 */
	private String add(String ngid, String ugid, String comto, String content) throws Exception {
		if (Store.user(ugid) == null || Store.find("notes", "Guid", ngid) == null) {
			return null;
		}
		JSONArray comments = Store.list("notecomments");
		JSONObject c = new JSONObject().put("ID", String.valueOf(comments.length() + 1)).put("Guid", Store.guid())
				.put("UserGuid", ugid).put("ToUserGuid", comto == null ? "" : comto).put("TargetGuid", ngid)
				.put("Text", content == null ? "" : content).put("Time", Store.now()).put("Read", false);
		comments.put(c);
		return new JSONObject().put("flag", "t").put("Guid", c.getString("Guid")).toString();
	}

	/** Deletes the comment cgid when it is the user's and the password is theirs. */
	private String del(String cgid, String ugid, String pwd) throws Exception {
		JSONObject c = Store.find("notecomments", "Guid", cgid);
		if (Store.user(ugid, pwd) == null || c == null || !c.getString("UserGuid").equals(ugid)) {
			return new JSONObject().put("flag", "f").put("msg", "不能删除这条评论").toString();
		}
		Store.remove("notecomments", "Guid", cgid);
		return new JSONObject().put("flag", "t").toString();
	}
}
