/*
 * Part of the stand-in for the Wenyi backend: collecthandler.ashx, the recipes users collect
 * (key "collects", each {UserGuid, RecipeGuid, Time}).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		switch (String.valueOf(request.action())) {
		case "list":
			return list(request);
		default:
			return null;
		}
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
	}
}
