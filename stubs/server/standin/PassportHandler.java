/*
 * Part of the stand-in for the Wenyi backend: passporthandler.ashx, the users (log in with e-mail and
 * password, register, sign in through QQ or Sina, and "my", the user's profile with the unread count).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportHandler implements StandInServer.Handler {

	/** The stores whose comments are the users' messages. */
	static final String[] COMMENT_STORES = { "notecomments", "recipecomments", "topiccomments", "homeworkcomments" };

	public Object handle(StandInServer.Request r) throws Exception {
		String action = r.action();
		if ("login".equals(action)) {
			JSONObject u = Store.find("users", "Email", r.param("email"));
			if (u == null || !u.getString("Password").equals(r.param("password"))) {
				return refuse("邮箱或密码错误");
			}
			return answer(u);
		}
		if ("new".equals(action)) {
			String email = r.param("email"), nickname = r.param("nickname"), password = r.param("password");
			if (empty(email) || empty(nickname) || empty(password)) {
				return refuse("请填写邮箱、昵称和密码");
			}
			if (Store.find("users", "Email", email) != null) {
				return refuse("该邮箱已被注册");
			}
			return answer(newUser(email, password, nickname, Store.IMAGE_HOST + "/face/default.png", ""));
		}
		if ("social".equals(action)) {
			String uid = r.param("uid"), plat = r.param("plat");
			if (empty(uid) || !("qq".equals(plat) || "sina".equals(plat))) {
				return refuse("登录失败");
			}
			JSONObject u = Store.find("users", "Social", plat + ":" + uid);
			if (u == null) {
				String image = empty(r.param("image")) ? Store.IMAGE_HOST + "/face/default.png" : r.param("image");
				u = newUser("", "password", empty(r.param("nickname")) ? uid : r.param("nickname"),
						image, plat + ":" + uid);
			}
			return answer(u);
		}
		if ("my".equals(action)) {
			JSONObject u = Store.user(r.param("ugid"));
			return u == null ? refuse("用户不存在") : answer(u);
		}
		return null;
	}

	private static JSONObject newUser(String email, String password, String nickname, String image, String social)
			throws Exception {
		JSONObject u = new JSONObject().put("Guid", Store.guid()).put("Email", email).put("Password", password)
				.put("NickName", nickname).put("Score", "0").put("Level", "1").put("Exp", "0")
				.put("Image30", image).put("Image50", image).put("Image180", image).put("Social", social);
		Store.list("users").put(u);
		return u;
	}

	/** The user as every passport action reports it, every field a string. */
	private static String answer(JSONObject u) throws Exception {
		return new JSONObject().put("_flag", true).put("_message", "").put("_userguid", u.getString("Guid"))
				.put("_nickname", u.getString("NickName")).put("_uimage30", u.getString("Image30"))
				.put("_uimage50", u.getString("Image50")).put("_uimage180", u.getString("Image180"))
				.put("_password", u.getString("Password")).put("_score", u.getString("Score"))
				.put("_level", u.getString("Level")).put("_exp", u.getString("Exp"))
				.put("_msgcount", String.valueOf(unread(u.getString("Guid")))).toString();
	}

	/** The comments to the user that are not read yet. */
	static int unread(String guid) throws Exception {
		int count = 0;
		for (String key : COMMENT_STORES) {
			JSONArray comments = Store.list(key);
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				if (guid.equals(c.optString("ToUserGuid")) && !c.optBoolean("Read", true)) {
					count++;
				}
			}
		}
		return count;
	}

	private static String refuse(String message) throws Exception {
		return new JSONObject().put("_flag", false).put("_message", message).toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
