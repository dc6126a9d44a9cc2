/*
 * Part of the stand-in for the Wenyi backend: topichandler.ashx, the questions (topics) that users
 * ask: the newest and the most answered lists with the pinned topics, a user's own topics, search,
 * asking, one topic with its first answers, and deleting one's own topic.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicHandler implements StandInServer.Handler {

	/** Topics a list page, and answers that action=topic sends with its topic. */
	static final int PAGE = 10;

	public Object handle(StandInServer.Request request) throws Exception {
		String action = request.action();
		if ("list".equals(action)) {
			return list(request);
		} else if ("search".equals(action)) {
			String keyword = request.param("keyword");
			JSONArray datas = new JSONArray();
			if (keyword != null && keyword.trim().length() > 0) {
				for (JSONObject t : sorted(false, null)) {
					if (t.getString("MainContent").toLowerCase().contains(keyword.trim().toLowerCase())) {
						datas.put(item(t));
					}
				}
			}
			return new JSONObject().put("datas", datas).toString();
		} else if ("new".equals(action)) {
			String content = request.param("content");
			JSONObject user = Store.user(request.param("ugid"));
			if (user == null || content == null || content.trim().length() == 0) {
				return Store.flag("f", null);
			}
			JSONArray topics = Store.list("topics");
			topics.put(new JSONObject().put("ID", nextId(topics)).put("Guid", Store.guid())
					.put("UserGuid", user.getString("Guid")).put("MainContent", content).put("TimeLine", Store.now())
					.put("IsOnTop", false).put("SetScore", "0"));
			return Store.flag("t", null);
		} else if ("topic".equals(action)) {
			JSONArray data = new JSONArray();
			JSONObject topic = Store.find("topics", "Guid", request.param("tgid"));
			if (topic != null) {
				List<JSONObject> answers = TopiccommentHandler.answers(topic.getString("Guid"), null);
				JSONArray commentList = new JSONArray();
				for (int i = 0; i < answers.size() && i < PAGE; i++) {
					commentList.put(TopiccommentHandler.item(answers.get(i)));
				}
				data.put(item(topic).put("CommentList", commentList));
			}
			return new JSONObject().put("data", data).toString();
		} else if ("del".equals(action)) {
			JSONObject topic = Store.find("topics", "Guid", request.param("tgid"));
			JSONObject user = Store.user(request.param("ugid"), request.param("pwd"));
			if (topic == null || user == null || !topic.getString("UserGuid").equals(user.getString("Guid"))) {
				return Store.flag("f", null);
			}
			Store.remove("topics", "Guid", topic.getString("Guid"));
			Store.remove("topiccomments", "TargetGuid", topic.getString("Guid"));
			return Store.flag("t", null);
		}
		return null;
	}

	/**
	 * Page pi (from 1) of the topics, newest first (sort=date) or most answered first
	 * (sort=comment); with ugid only that user's topics. The pinned topics come apart in ontop, on
	 * the first page of the whole list only; ontop is null otherwise.
	 */
	private String list(StandInServer.Request request) throws Exception {
		String ugid = request.param("ugid");
		boolean own = ugid != null && ugid.length() > 0;
		int pi = 1;
		try {
			pi = Math.max(1, Integer.parseInt(request.param("pi")));
		} catch (Exception e) {
			// no page given: the first
		}
		List<JSONObject> topics = sorted("comment".equals(request.param("sort")), own ? ugid : null);
		List<JSONObject> pinned = new ArrayList<JSONObject>();
		if (!own) {
			for (JSONObject t : topics) {
				if (t.optBoolean("IsOnTop")) {
					pinned.add(t);
				}
			}
			topics.removeAll(pinned);
		}
		JSONArray datas = new JSONArray();
		for (int i = (pi - 1) * PAGE; i < topics.size() && i < pi * PAGE; i++) {
			datas.put(item(topics.get(i)));
		}
		JSONObject result = new JSONObject().put("datas", datas);
		if (!own && pi == 1 && !pinned.isEmpty()) {
			JSONArray ontop = new JSONArray();
			for (JSONObject t : pinned) {
				ontop.put(item(t));
			}
			result.put("ontop", ontop);
		} else {
			result.put("ontop", JSONObject.NULL);
		}
		return result.toString();
	}

	/** The topics (of ugid, or everybody's when null), newest first or most answered first. */
	private static List<JSONObject> sorted(final boolean byAnswers, String ugid) throws Exception {
		JSONArray array = Store.list("topics");
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject t = array.getJSONObject(i);
			if (ugid == null || ugid.equals(t.getString("UserGuid"))) {
				topics.add(t);
			}
		}
		final java.util.Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		for (JSONObject t : topics) {
			counts.put(t.getString("Guid"), TopiccommentHandler.answers(t.getString("Guid"), null).size());
		}
		Collections.sort(topics, (a, b) -> {
			try {
				int c = byAnswers ? counts.get(b.getString("Guid")) - counts.get(a.getString("Guid")) : 0;
				return c != 0 ? c : b.getString("TimeLine").compareTo(a.getString("TimeLine"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return topics;
	}

	/** A topic as the app reads it, with its poster's name and face and its number of answers. */
	static JSONObject item(JSONObject t) throws Exception {
		JSONObject user = Store.user(t.getString("UserGuid"));
		return new JSONObject().put("ID", t.getString("ID")).put("Guid", t.getString("Guid"))
				.put("MainContent", t.getString("MainContent"))
				.put("Comment", String.valueOf(TopiccommentHandler.answers(t.getString("Guid"), null).size()))
				.put("TimeLine", t.getString("TimeLine")).put("UserGuid", t.getString("UserGuid"))
				.put("NickName", user == null ? "" : user.getString("NickName"))
				.put("ImageUrl", user == null ? "" : user.getString("Image50")).put("SetScore", t.optString("SetScore", "0"))
				.put("IsOnTop", t.optBoolean("IsOnTop"));
	}

	/** One more than the greatest ID of the list. */
	static String nextId(JSONArray array) throws Exception {
		int id = 0;
		for (int i = 0; i < array.length(); i++) {
			id = Math.max(id, array.getJSONObject(i).optInt("ID"));
		}
		return String.valueOf(id + 1);
	}}
