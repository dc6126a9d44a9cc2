/*
 * Part of the stand-in for the Wenyi backend: collecthandler.ashx, the recipes users collect
 * (key "collects", each {UserGuid, RecipeGuid, Time}): collect, cancel and a user's list; and ver,
 * the app's versions for the version check, in the rows of a collection.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		switch (String.valueOf(request.action())) {
		case "collect":
			return collect(request, true);
		case "cancel":
			return collect(request, false);
		case "list":
			return list(request);
		case "ver":
			return versions(request);
		default:
			return null;
		}
	}

	/** plat: the versions of that platform, the version in RecipeTag and its description in RecipeName. */
	private String versions(StandInServer.Request request) throws Exception {
		JSONArray datas = new JSONArray();
		JSONArray versions = Store.list("versions");
		for (int i = 0; i < versions.length(); i++) {
			JSONObject v = versions.getJSONObject(i);
			if (v.getString("PlatCode").equals(request.param("plat"))) {
				datas.put(new JSONObject().put("ID", v.getString("ID")).put("Guid", v.getString("Guid"))
						.put("RecipeGuid", v.getString("Guid")).put("UserGuid", "").put("DateCreated", v.getString("SubmitDate"))
						.put("RecipeEntity", v.getString("LinkUrl")).put("RecipeName", v.getString("Description"))
						.put("RecipeTag", v.getString("Version")));
			}
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/** userguid, pwd and recipeguid: {"flag":"t"} once done, "f" for a wrong user or password. */
	private String collect(StandInServer.Request request, boolean collect) throws Exception {
		String userguid = request.param("userguid");
		String recipeguid = request.param("recipeguid");
		if (Store.user(userguid, request.param("pwd")) == null) {
			return Store.flag("f", "用户名或密码错误");
		}
		if (Store.find("recipes", "RecipeGuid", recipeguid) == null) {
			return Store.flag("f", "没有这个菜谱");
		}
		JSONArray collects = Store.list("collects");
		int at = -1;
		for (int i = 0; i < collects.length(); i++) {
			JSONObject c = collects.getJSONObject(i);
			if (userguid.equals(c.getString("UserGuid")) && recipeguid.equals(c.getString("RecipeGuid"))) {
				at = i;
			}
		}
		if (collect && at < 0) {
			collects.put(new JSONObject().put("UserGuid", userguid).put("RecipeGuid", recipeguid).put("Time", Store.now()));
		} else if (!collect && at >= 0) {
			collects.remove(at);
		}
		return Store.flag("t", collect ? "收藏成功" : "已取消收藏");
	}

	/** userguid, timeline: the user's collected recipes, newest first, 10 older than timeline. */
	private String list(StandInServer.Request request) throws Exception {
		String timeline = request.param("timeline");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray collects = Store.list("collects");
		for (int i = 0; i < collects.length(); i++) {
			JSONObject c = collects.getJSONObject(i);
			if (c.getString("UserGuid").equals(request.param("userguid"))
					&& (timeline == null || timeline.isEmpty() || c.getString("Time").compareTo(timeline) < 0)) {
				mine.add(c);
			}
		}
		mine.sort((a, b) -> b.optString("Time").compareTo(a.optString("Time")));
		JSONArray datas = new JSONArray();
		for (JSONObject c : mine.subList(0, Math.min(10, mine.size()))) {
			JSONObject recipe = Store.find("recipes", "RecipeGuid", c.getString("RecipeGuid"));
			datas.put(new JSONObject().put("ID", String.valueOf(datas.length() + 1))
					.put("Guid", c.getString("RecipeGuid")).put("RecipeGuid", c.getString("RecipeGuid"))
					.put("UserGuid", c.getString("UserGuid")).put("DateCreated", c.getString("Time"))
					.put("RecipeEntity", recipe == null ? "" : recipe.optString("RecipeContent"))
					.put("RecipeName", recipe == null ? "" : recipe.optString("RecipeName"))
					.put("RecipeTag", recipe == null ? "" : recipe.optString("RecipeTag")));
		}
		return new JSONObject().put("datas", datas).toString();
	}}
