/*
 * Part of the stand-in for the Wenyi backend: the uploader (httphandlers/uploader/mobilehandler.ashx),
 * which takes a user's new face as a multipart "pic" and keeps it as the user's avatar.
 */
package standin;

import org.json.JSONObject;

public class MobileHandler implements StandInServer.Handler {

	public Object handle(StandInServer.Request r) throws Exception {
		if (!"submit".equals(r.action())) {
			return null;
		}
		JSONObject u = Store.user(r.param("userguid"));
		byte[] pic = r.files.get("pic");
		if (u == null || pic == null || pic.length == 0) {
			return new JSONObject().put("reval", "f").toString();
		}
		String name = u.getString("Guid") + "-" + Store.guid().substring(0, 8);
		String url = Store.saveImage(pic, name + ".jpg");
		u.put("Image30", url).put("Image50", url).put("Image180", url);
		return new JSONObject().put("reval", "t").put("image30", url).put("image50", url).put("image180", url)
				.toString();
	}
}
