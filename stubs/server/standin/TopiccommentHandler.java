/*
 * Part of the stand-in for the Wenyi backend: topiccommenthandler.ashx, the answers to a topic and
 * the replies among them: a topic's answers newest first (older after a timeline cursor), answering
 * or replying, and deleting one's own answer.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopiccommentHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request request) throws Exception {
		String action = request.action();
		if ("list".equals(action)) {
			int psize = 20;
			try {
				psize = Integer.parseInt(request.param("psize"));
			} catch (Exception e) {
				// no size given: 20
			}
			String timeline = "0".equals(request.param("op")) ? request.param("timeline") : null;
			List<JSONObject> answers = answers(request.param("tgid"), timeline);
			JSONArray datas = new JSONArray();
			for (int i = 0; i < answers.size() && i < psize; i++) {
				datas.put(item(answers.get(i)));
			}
			return new JSONObject().put("datas", datas).toString();
		} else if ("new".equals(action)) {
			JSONObject topic = Store.find("topics", "Guid", request.param("tgid"));
			JSONObject user = Store.user(request.param("ugid"));
			String content = request.param("content");
			if (topic == null || user == null || content == null || content.trim().length() == 0) {
				// The app reads only the status: anything but 200 is a refusal.
				return null;
			}
			String comto = request.param("comto");
			JSONArray comments = Store.list("topiccomments");
			comments.put(new JSONObject().put("ID", TopicHandler.nextId(comments)).put("Guid", Store.guid())
					.put("UserGuid", user.getString("Guid")).put("ToUserGuid", comto == null ? "" : comto)
					.put("TargetGuid", topic.getString("Guid")).put("Text", content).put("Time", Store.now())
					.put("Read", false));
			return Store.flag("t", null);
		} else if ("del".equals(action)) {
			JSONObject comment = Store.find("topiccomments", "Guid", request.param("cgid"));
			JSONObject user = Store.user(request.param("ugid"), request.param("pwd"));
			if (comment == null || user == null || !comment.getString("UserGuid").equals(user.getString("Guid"))) {
				return Store.flag("f", null);
			}
			Store.remove("topiccomments", "Guid", comment.getString("Guid"));
			return Store.flag("t", null);
		}
		return null;
	}

	/** The answers to topic tgid, newest first; with a timeline only those older than it. */
	static List<JSONObject> answers(String tgid, String timeline) throws Exception {
		JSONArray array = Store.list("topiccomments");
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject c = array.getJSONObject(i);
			if (c.getString("TargetGuid").equals(tgid)
					&& (timeline == null || c.getString("Time").compareTo(timeline) < 0)) {
				answers.add(c);
			}
		}
		Collections.sort(answers, (a, b) -> b.optString("Time").compareTo(a.optString("Time")));
		return answers;
	}

	/** An answer as the app reads it, with its author's name and face. */
	static JSONObject item(JSONObject c) throws Exception {
		JSONObject user = Store.user(c.getString("UserGuid"));
		return new JSONObject().put("ID", c.getString("ID")).put("Guid", c.getString("Guid"))
				.put("TopicGuid", c.getString("TargetGuid")).put("Comment", c.getString("Text"))
				.put("ImageUrl", user == null ? "" : user.getString("Image50"))
				.put("NickName", user == null ? "" : user.getString("NickName")).put("TimeLine", c.getString("Time"))
				.put("UserGuid", c.getString("UserGuid"));
	}
}
