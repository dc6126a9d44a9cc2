/*
 * Part of the stand-in for the Wenyi backend: confighandler.ashx, the app's versions, adverts and
 * food catalogue time stamp, and the users' feedback.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers ver with the stored food time stamp, each advert wrapped in its own adv entry, and the
 * versions for plat; feed stores a non-blank remark; other actions get null.
 */
public class ConfigHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		if ("ver".equals(request.action())) {
			JSONObject result = new JSONObject();
			result.put("foodtimestamp", Store.db.getString("foodtimestamp"));
			JSONArray adv = new JSONArray();
			JSONArray adverts = Store.list("adverts");
			for (int i = 0; i < adverts.length(); i++) {
				adv.put(new JSONObject().put("hasadv", true).put("advs", new JSONArray().put(adverts.get(i))));
			}
			result.put("adv", adv);
			JSONArray datas = new JSONArray();
			JSONArray versions = Store.list("versions");
			for (int i = 0; i < versions.length(); i++) {
				if (versions.getJSONObject(i).getString("PlatCode").equals(request.param("plat"))) {
					datas.put(versions.getJSONObject(i));
				}
			}
			result.put("datas", datas);
			return result.toString();
		}
		if ("feed".equals(request.action())) {
			String remark = request.param("remark");
			if (remark == null || remark.trim().length() == 0) {
				return new JSONObject().put("flag", "f").put("msg", "请输入您的意见").toString();
			}
			Store.list("feedbacks").put(new JSONObject().put("Guid", Store.guid()).put("Remark", remark)
					.put("Time", Store.now()));
			return new JSONObject().put("flag", "t").put("msg", "").toString();
		}
		return null;
	}
}
