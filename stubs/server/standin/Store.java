/*
 * Part of the stand-in for the Wenyi backend: the one in-memory store that every handler reads and
 * changes, seeded from stubs/server/data.json (or the file the property standin.data names).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	/** Where every picture URL of the store points; the server answers for it as for any host. */
	public static final String IMAGE_HOST = "http://img.example";
	public static JSONObject db;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static long clock;

	static synchronized void reset() throws Exception {
		String file = System.getProperty("standin.data", "stubs/server/data.json");
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		images.clear();
		clock = 0;
	}

	/** The array kept under key, made empty when absent. */
	public static JSONArray list(String key) throws Exception {
		if (!db.has(key)) {
			db.put(key, new JSONArray());
		}
		return db.getJSONArray(key);
	}

	/** The first object of list key whose field equals value, or null. */
	public static JSONObject find(String key, String field, String value) throws Exception {
		JSONArray array = list(key);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (value != null && value.equals(o.optString(field, null))) {
				return o;
			}
		}
		return null;
	}

	/** Removes the objects of list key whose field equals value; true when one was there. */
	public static boolean remove(String key, String field, String value) throws Exception {
		JSONArray array = list(key);
		boolean removed = false;
		for (int i = array.length() - 1; i >= 0; i--) {
			if (value != null && value.equals(array.getJSONObject(i).optString(field, null))) {
				array.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	/** The user with that guid, or null. */
	public static JSONObject user(String guid) throws Exception {
		return find("users", "Guid", guid);
	}

	/** The user with that guid when the password is theirs, or null. */
	public static JSONObject user(String guid, String password) throws Exception {
		JSONObject u = user(guid);
		return u != null && u.getString("Password").equals(password) ? u : null;
	}

	/** The answer {"flag": flag, "msg": msg}, without msg when it is null. */
	public static String flag(String flag, String msg) throws Exception {
		return new JSONObject().put("flag", flag).put("msg", msg).toString();
	}

	public static String guid() {
		return UUID.randomUUID().toString();
	}

	/** Now as the services write times (yyyy-MM-ddTHH:mm:ss), a second later than any time given before. */
	public static synchronized String now() {
		clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(clock * 1000));
	}

	/** Keeps an uploaded picture and gives its URL. */
	public static String saveImage(byte[] bytes, String name) {
		String path = "/uploads/" + name;
		images.put(path, bytes);
		return IMAGE_HOST + path;
	}

	static byte[] image(String path) {
		byte[] bytes = images.get(path);
		return bytes != null ? bytes : StandInServer.placeholder(path);
	}
}
