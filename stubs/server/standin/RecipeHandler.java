/*
 * Part of the stand-in for the Wenyi backend: recipehandler.ashx, the recipes (key "recipes") and
 * their catalogue (key "recipecatalogs"): list, catalog, query and detail, one case an action; and
 * the kitchen's food and search (KitchenFoods).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeHandler implements StandInServer.Handler {

	/** Rows a page of action=query. */
	static final int QUERY_PAGE = 10;

	public Object handle(StandInServer.Request request) throws Exception {
		switch (String.valueOf(request.action())) {
		case "list":
			return list(request);
		case "catalog":
			return Store.list("recipecatalogs").toString();
		case "query":
			return query(request);
		case "detail":
			return detail(request);
		case "food":
			return KitchenFoods.food(request);
		case "search":
			return KitchenFoods.search(request);
		default:
			return null;
		}
	}

	/** The published recipes, newest first. */
	static List<JSONObject> recipes() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray recipes = Store.list("recipes");
		for (int i = 0; i < recipes.length(); i++) {
			all.add(recipes.getJSONObject(i));
		}
		all.sort((a, b) -> b.optString("TimeLine").compareTo(a.optString("TimeLine")));
		return all;
	}

	/**
	 * op=1: the first page; op=0: the page after the recipe whose TimeLine is timeline. catalog is
	 * a position in the catalogue, 0 (its first entry) being every recipe.
	 */
	private String list(StandInServer.Request request) throws Exception {
		int catalog = intParam(request, "catalog", 0);
		int pagesize = intParam(request, "pagesize", 16);
		String timeline = request.param("timeline");
		boolean first = !"0".equals(request.param("op")) || timeline == null || timeline.isEmpty();
		JSONArray catalogs = Store.list("recipecatalogs");
		String value = catalog > 0 && catalog < catalogs.length()
				? catalogs.getJSONObject(catalog).getString("ConfigValue") : null;
		JSONArray datas = new JSONArray();
		for (JSONObject r : recipes()) {
			if (datas.length() == pagesize || catalog < 0 || catalog >= catalogs.length()) {
				break;
			}
			if ((value == null || value.equals(r.getString("Catalog")))
					&& (first || r.getString("TimeLine").compareTo(timeline) < 0)) {
				datas.put(new JSONObject().put("ID", r.getString("ID")).put("RecipeGuid", r.getString("RecipeGuid"))
						.put("RecipeName", r.getString("RecipeName")).put("ThumbnailUrl", r.getString("ThumbnailUrl"))
						.put("TimeLine", r.getString("TimeLine")));
			}
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/** Recipes holding every keyword ('|' between them) in their name, text, tags or ingredients. */
	private String query(StandInServer.Request request) throws Exception {
		String keywords = request.param("keywords") == null ? "" : request.param("keywords");
		int pageindex = Math.max(1, intParam(request, "pageindex", 1));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : recipes()) {
			String text = r.getString("RecipeName") + " " + r.getString("RecipeContent") + " "
					+ r.getString("RecipeTag") + " " + r.getString("Ingredients");
			boolean all = true;
			boolean any = false;
			for (String k : keywords.split("[|\\s]+")) {
				if (!k.isEmpty()) {
					any = true;
					all &= text.contains(k);
				}
			}
			if (any && all) {
				found.add(r);
			}
		}
		JSONArray datas = new JSONArray();
		for (int i = (pageindex - 1) * QUERY_PAGE; i < Math.min(found.size(), pageindex * QUERY_PAGE); i++) {
			JSONObject r = found.get(i);
			datas.put(new JSONObject().put("ID", r.getString("ID")).put("RecipeGuid", r.getString("RecipeGuid"))
					.put("RecipeName", r.getString("RecipeName")).put("RecipeContent", r.getString("RecipeContent"))
					.put("Comment", String.valueOf(comments(r.getString("RecipeGuid")).size()))
					.put("TimeLine", r.getString("TimeLine")).put("ThumbnailUrl", r.getString("ThumbnailUrl"))
					.put("MainImageUrl", r.getString("MainImageUrl")));
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/** {"datas":[the whole recipe]}, or an empty datas for an unknown guid. */
	private String detail(StandInServer.Request request) throws Exception {
		JSONObject r = Store.find("recipes", "RecipeGuid", request.param("recipeguid"));
		JSONArray datas = new JSONArray();
		if (r != null) {
			datas.put(recipe(r, request.param("userguid")));
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/**
	 * The whole recipe as the app reads it: its fields and step pictures, the counts, IsCollect and
	 * IsLogin for userguid, its five latest comments (CommentList) and homework (HomeWorkList).
	 */
	static JSONObject recipe(JSONObject r, String userguid) throws Exception {
		String guid = r.getString("RecipeGuid");
		JSONObject o = new JSONObject(r.toString());
		o.remove("Catalog");
		int collect = 0;
		boolean isCollect = false;
		JSONArray collects = Store.list("collects");
		for (int i = 0; i < collects.length(); i++) {
			JSONObject c = collects.getJSONObject(i);
			if (guid.equals(c.getString("RecipeGuid"))) {
				collect++;
				isCollect |= c.getString("UserGuid").equals(userguid);
			}
		}
		List<JSONObject> comments = comments(guid);
		JSONArray commentList = new JSONArray();
		for (int i = 0; i < Math.min(5, comments.size()); i++) {
			commentList.put(RecipecommentHandler.reply(comments.get(i)));
		}
		List<JSONObject> homework = new ArrayList<JSONObject>();
		JSONArray all = Store.list("homework");
		for (int i = 0; i < all.length(); i++) {
			if (guid.equals(all.getJSONObject(i).optString("RecipeGuid"))) {
				homework.add(all.getJSONObject(i));
			}
		}
		homework.sort((a, b) -> b.optString("DateCreated").compareTo(a.optString("DateCreated")));
		JSONArray homeWorkList = new JSONArray();
		for (int i = 0; i < Math.min(5, homework.size()); i++) {
			JSONObject h = homework.get(i);
			homeWorkList.put(new JSONObject().put("Guid", h.optString("Guid")).put("ImageUrl", h.optString("ImageUrl"))
					.put("NickName", h.optString("NickName")).put("Description", h.optString("Description")));
		}
		int submit = homework.size();
		return o.put("Collect", String.valueOf(collect)).put("Comment", String.valueOf(comments.size()))
				.put("Submit", String.valueOf(submit)).put("IsCollect", isCollect ? "true" : "false")
				.put("IsLogin", Store.user(userguid) != null).put("CommentList", commentList)
				.put("HomeWorkList", homeWorkList);
	}

	/** The recipe's comments, newest first. */
	static List<JSONObject> comments(String recipeguid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = Store.list("recipecomments");
		for (int i = 0; i < all.length(); i++) {
			if (recipeguid.equals(all.getJSONObject(i).getString("TargetGuid"))) {
				list.add(all.getJSONObject(i));
			}
		}
		list.sort((a, b) -> b.optString("Time").compareTo(a.optString("Time")));
		return list;
	}

	static int intParam(StandInServer.Request request, String name, int otherwise) {
		try {
			return Integer.parseInt(request.param(name).trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}
