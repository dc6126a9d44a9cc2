/*
 * Part of the stand-in for the Wenyi backend: collecthandler.ashx, the recipes users collect.
 * list: a user's collected recipes, newest first, older than the timeline cursor when one is given.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		if ("list".equals(request.action())) {
			String timeline = request.param("timeline");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray collects = Store.list("collects");
			for (int i = 0; i < collects.length(); i++) {
				JSONObject c = collects.getJSONObject(i);
				if (c.optString("UserGuid").equals(request.param("userguid"))
						&& (timeline == null || timeline.isEmpty() || c.optString("DateCreated").compareTo(timeline) < 0)) {
					mine.add(c);
				}
			}
			mine.sort((a, b) -> b.optString("DateCreated").compareTo(a.optString("DateCreated")));
			JSONArray datas = new JSONArray();
			for (JSONObject c : mine.subList(0, Math.min(10, mine.size()))) {
				JSONObject recipe = Store.find("recipes", "RecipeGuid", c.optString("RecipeGuid"));
				datas.put(new JSONObject().put("ID", c.optString("ID", c.optString("Guid"))).put("Guid", c.optString("Guid"))
						.put("RecipeGuid", c.optString("RecipeGuid")).put("UserGuid", c.optString("UserGuid"))
						.put("DateCreated", c.optString("DateCreated"))
						.put("RecipeEntity", recipe == null ? "" : recipe.optString("RecipeContent"))
						.put("RecipeName", recipe == null ? "" : recipe.optString("RecipeName"))
						.put("RecipeTag", recipe == null ? "" : recipe.optString("RecipeTag")));
			}
			return new JSONObject().put("datas", datas).toString();
		}
		return null;
	}
}
