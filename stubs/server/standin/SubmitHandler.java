/*
 * Part of the stand-in for the Wenyi backend: submithandler.ashx, the users' homework photos of
 * recipes ("homework") and the plaza's activities ("activities"). Actions: list (query=recipe or
 * query=user, newest first, op=1 for the first page, op=0 with timeline for older ones), kitt (the
 * plaza wall, sort=date or good, pages by pi), get (one photo with its CommentList), upd (type=good,
 * once a user), submit (multipart, file part pic), detail (an activity with its DetailList) and del
 * (the owner's photo, with the password). A photo's RecipeName comes from the "recipes" store.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitHandler implements StandInServer.Handler {

	private static final int PAGE_SIZE = 10;

	public Object handle(StandInServer.Request r) throws Exception {
		String action = r.action();
		if ("list".equals(action)) {
			return list(r);
		} else if ("kitt".equals(action)) {
			return kitt(r);
		} else if ("get".equals(action)) {
			JSONArray data = new JSONArray();
			JSONObject h = Store.find("homework", "Guid", r.param("submitguid"));
			if (h != null) {
				data.put(reply(h, true));
			}
			return new JSONObject().put("data", data).toString();
		} else if ("upd".equals(action) && "good".equals(r.param("type"))) {
			return good(r);
		} else if ("submit".equals(action)) {
			return submit(r);
		} else if ("detail".equals(action)) {
			JSONObject act = Store.find("activities", "Guid", r.param("agid"));
			if (act == null) {
				return Store.flag("f", "活动不存在");
			}
			return new JSONObject().put("data", act).toString();
		} else if ("del".equals(action)) {
			return del(r);
		}
		return null;
	}

	/** A recipe's photos or a user's, newest first, pagesize (10 when not sent) a page. */
	private String list(StandInServer.Request r) throws Exception {
		String field;
		String value;
		if ("recipe".equals(r.param("query"))) {
			field = "RecipeGuid";
			value = r.param("recipeguid");
		} else if ("user".equals(r.param("query"))) {
			field = "UserGuid";
			value = r.param("userguid");
		} else {
			return null;
		}
		String timeline = "0".equals(r.param("op")) ? r.param("timeline") : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : sorted("date")) {
			if (h.getString(field).equals(value)
					&& (timeline == null || timeline.isEmpty() || h.getString("DateCreated").compareTo(timeline) < 0)) {
				found.add(h);
			}
		}
		int size = r.param("pagesize") == null ? PAGE_SIZE : Integer.parseInt(r.param("pagesize"));
		JSONArray datas = new JSONArray();
		for (int i = 0; i < found.size() && i < size; i++) {
			datas.put(reply(found.get(i), true));
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/** The plaza wall: page pi (from 1) of every photo by date or by praise, and the activities. */
	private String kitt(StandInServer.Request r) throws Exception {
		int pi = Math.max(1, Integer.parseInt(r.param("pi") == null ? "1" : r.param("pi")));
		int size = r.param("psize") == null ? PAGE_SIZE : Integer.parseInt(r.param("psize"));
		List<JSONObject> all = sorted("good".equals(r.param("sort")) ? "good" : "date");
		JSONArray datas = new JSONArray();
		for (int i = (pi - 1) * size; i < all.size() && i < pi * size; i++) {
			datas.put(reply(all.get(i), false));
		}
		JSONArray act = new JSONArray();
		JSONArray activities = Store.list("activities");
		for (int i = 0; i < activities.length(); i++) {
			JSONObject a = new JSONObject(activities.getJSONObject(i).toString());
			a.remove("DetailList");
			act.put(a);
		}
		return new JSONObject().put("datas", datas).put("act", act).toString();
	}

	/** One praise a user; an unknown user or a second praise is refused with its msg. */
	private String good(StandInServer.Request r) throws Exception {
		JSONObject h = Store.find("homework", "Guid", r.param("submitguid"));
		if (h == null) {
			return Store.flag("f", "作品不存在");
		}
		if (Store.user(r.param("userguid")) == null) {
			return Store.flag("f", "请先登录");
		}
		JSONArray praised = h.getJSONArray("Praised");
		for (int i = 0; i < praised.length(); i++) {
			if (praised.getString(i).equals(r.param("userguid"))) {
				return Store.flag("f", "您已经赞过了");
			}
		}
		praised.put(r.param("userguid"));
		h.put("Good", String.valueOf(Integer.parseInt(h.getString("Good")) + 1));
		return Store.flag("t", "赞成功");
	}

	/** A new photo of recipeguid by a known user; refused (404, flag f) otherwise. */
	private String submit(StandInServer.Request r) throws Exception {
		byte[] pic = r.files.get("pic");
		JSONObject user = Store.user(r.param("userguid"));
		if (pic == null || user == null || r.param("recipeguid") == null) {
			return null;
		}
		String guid = Store.guid();
		JSONObject recipe = Store.find("recipes", "RecipeGuid", r.param("recipeguid"));
		if (recipe == null) {
			recipe = Store.find("homework", "RecipeGuid", r.param("recipeguid"));
		}
		JSONObject h = new JSONObject();
		h.put("ID", String.valueOf(nextId("homework")));
		h.put("Guid", guid);
		h.put("RecipeGuid", r.param("recipeguid"));
		h.put("RecipeName", recipe == null ? "" : recipe.optString("RecipeName"));
		h.put("UserGuid", user.getString("Guid"));
		h.put("NickName", user.getString("NickName"));
		h.put("Description", r.param("description") == null ? "" : r.param("description"));
		h.put("ImageUrl", Store.saveImage(pic, guid + ".jpg"));
		h.put("Collect", "0");
		h.put("Good", "0");
		h.put("DateCreated", Store.now());
		h.put("Originate", "android");
		h.put("Praised", new JSONArray());
		Store.list("homework").put(h);
		return new JSONObject().put("flag", "t").put("msg", "上传成功").put("guid", guid).toString();
	}

	/** The owner's photo and its comments go, when the password is the owner's. */
	private String del(StandInServer.Request r) throws Exception {
		JSONObject h = Store.find("homework", "Guid", r.param("submitguid"));
		if (h == null || Store.user(r.param("userguid"), r.param("pwd")) == null
				|| !h.getString("UserGuid").equals(r.param("userguid"))) {
			return Store.flag("f", "删除失败");
		}
		Store.remove("homework", "Guid", h.getString("Guid"));
		Store.remove("homeworkcomments", "TargetGuid", h.getString("Guid"));
		return Store.flag("t", "删除成功");
	}

	/** Every photo, newest first, or by praise (then newest) for "good". */
	private static List<JSONObject> sorted(String sort) throws Exception {
		JSONArray array = Store.list("homework");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			all.add(array.getJSONObject(i));
		}
		Comparator<JSONObject> byDate = Comparator.comparing(h -> h.optString("DateCreated"));
		Comparator<JSONObject> order = byDate.reversed();
		if ("good".equals(sort)) {
			order = Comparator.<JSONObject> comparingInt(h -> Integer.parseInt(h.optString("Good"))).reversed()
					.thenComparing(order);
		}
		all.sort(order);
		return all;
	}

	/** A photo as the app reads it: its author's name, face and level, counts, and its comments. */
	static JSONObject reply(JSONObject h, boolean withComments) throws Exception {
		JSONObject user = Store.user(h.getString("UserGuid"));
		JSONObject o = new JSONObject();
		for (String key : new String[] { "ID", "Guid", "RecipeGuid", "UserGuid", "Description", "ImageUrl",
				"Collect", "Good", "DateCreated", "Originate", "RecipeName" }) {
			o.put(key, h.getString(key));
		}
		o.put("NickName", user == null ? "" : user.getString("NickName"));
		o.put("UserImageUrl", user == null ? "" : user.getString("Image50"));
		o.put("UserEntity", new JSONObject().put("UserLevel", user == null ? "0" : user.getString("Level")));
		JSONArray comments = SubmitcommentHandler.comments(h.getString("Guid"));
		o.put("Comment", String.valueOf(comments.length()));
		if (withComments) {
			o.put("CommentList", comments);
		}
		return o;
	}

	static int nextId(String key) throws Exception {
		int id = 0;
		JSONArray array = Store.list(key);
		for (int i = 0; i < array.length(); i++) {
			id = Math.max(id, Integer.parseInt(array.getJSONObject(i).optString("ID", "0")));
		}
		return id + 1;
	}}
