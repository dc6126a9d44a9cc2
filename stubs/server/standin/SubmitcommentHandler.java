/*
 * Part of the stand-in for the Wenyi backend: submitcommenthandler.ashx, the comments on homework
 * photos ("homeworkcomments"). Actions: list (a photo's comments, oldest first), comment (a known
 * user's comment, or a reply to comto's; refused with 404 and flag f, as the app reads a refusal,
 * for an unknown user or photo) and del (the author's comment cgid, with the password).
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitcommentHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request r) throws Exception {
		String action = r.action();
		if ("list".equals(action)) {
			return new JSONObject().put("datas", comments(r.param("submitguid"))).toString();
		} else if ("comment".equals(action)) {
			String text = r.param("comment");
			if (Store.user(r.param("userguid")) == null
					|| Store.find("homework", "Guid", r.param("submitguid")) == null || text == null || text.isEmpty()) {
				return null;
			}
			JSONObject c = new JSONObject();
			c.put("ID", String.valueOf(SubmitHandler.nextId("homeworkcomments")));
			c.put("Guid", Store.guid());
			c.put("UserGuid", r.param("userguid"));
			c.put("ToUserGuid", r.param("comto") == null ? "" : r.param("comto"));
			c.put("TargetGuid", r.param("submitguid"));
			c.put("Text", text);
			c.put("Time", Store.now());
			c.put("Read", false);
			Store.list("homeworkcomments").put(c);
			return Store.flag("t", "评论成功");
		} else if ("del".equals(action)) {
			JSONObject c = Store.find("homeworkcomments", "Guid", r.param("cgid"));
			if (c == null || Store.user(r.param("userguid"), r.param("pwd")) == null
					|| !c.getString("UserGuid").equals(r.param("userguid"))) {
				return Store.flag("f", "删除失败");
			}
			Store.remove("homeworkcomments", "Guid", c.getString("Guid"));
			return Store.flag("t", "删除成功");
		}
		return null;
	}

	/** The comments of one photo, oldest first, as the app reads them. */
	static JSONArray comments(String submitguid) throws Exception {
		JSONArray all = Store.list("homeworkcomments");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("TargetGuid").equals(submitguid)) {
				found.add(all.getJSONObject(i));
			}
		}
		found.sort(Comparator.comparing(c -> c.optString("Time")));
		JSONArray datas = new JSONArray();
		for (JSONObject c : found) {
			JSONObject user = Store.user(c.getString("UserGuid"));
			JSONObject o = new JSONObject();
			o.put("ID", c.getString("ID"));
			o.put("Guid", c.getString("Guid"));
			o.put("HomeWorkGuid", c.getString("TargetGuid"));
			o.put("CommentContent", c.getString("Text"));
			o.put("UserGuid", c.getString("UserGuid"));
			o.put("NickName", user == null ? "" : user.getString("NickName"));
			o.put("UserImage", user == null ? "" : user.getString("Image30"));
			o.put("DateCreated", c.getString("Time"));
			datas.put(o);
		}
		return datas;
	}
}
