/*
 * Part of the stand-in for the Wenyi backend: recipehandler.ashx's kitchen actions, food (the
 * ingredient catalogue) and search (the recipes made with the ingredients picked), which
 * RecipeHandler answers through these methods.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class KitchenFoods {

	/** action=food: the catalogue's categories, in the order of the kitchen's buttons. */
	public static String food(StandInServer.Request request) throws Exception {
		return new JSONObject().put("datas", new JSONObject().put("Datas", Store.list("foods"))).toString();
	}

	/**
	 * action=search&keywords=a|b|c: the recipes whose ingredients hold them all, pre "True"; when
	 * none does, pre "False" and the recipes that hold some of them. Newest first, each whole as
	 * the detail gives it, IsCollect for userguid.
	 */
	public static String search(StandInServer.Request request) throws Exception {
		String[] keywords = request.param("keywords") == null ? new String[0] : request.param("keywords").split("\\|");
		JSONArray all = new JSONArray();
		JSONArray some = new JSONArray();
		for (JSONObject recipe : RecipeHandler.recipes()) {
			int held = 0;
			for (String keyword : keywords) {
				if (keyword.trim().length() > 0 && recipe.optString("Ingredients").contains(keyword.trim())) {
					held++;
				}
			}
			if (held > 0) {
				(held == keywords.length ? all : some).put(RecipeHandler.recipe(recipe, request.param("userguid")));
			}
		}
		boolean found = all.length() > 0;
		return new JSONObject().put("pre", found ? "True" : "False").put("datas", found ? all : some).toString();
	}
}
