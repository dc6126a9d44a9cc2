/*
 * Part of the stand-in for the Wenyi backend: noteshandler.ashx, the notes tab's catalogues
 * (action=catalog), a catalogue's notes paged by time (action=list) and one note's blocks
 * (action=note).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesHandler implements StandInServer.Handler {

	/** Notes a page: the app sends no page size. */
	static final int PAGE = 10;

	public Object handle(StandInServer.Request request) throws Exception {
		if ("catalog".equals(request.action())) {
			return catalog();
		}
		if ("list".equals(request.action())) {
			return list(request.param("cgid"), "1".equals(request.param("op")), request.param("timeline"));
		}
		if ("note".equals(request.action())) {
			return note(request.param("ngid"));
		}
		return null;
	}

	/** Every catalogue with its picture, its published notes' count and latest time, and its advert if any. */
	private String catalog() throws Exception {
		JSONArray datas = new JSONArray();
		JSONArray catalogs = Store.list("catalogs");
		for (int i = 0; i < catalogs.length(); i++) {
			JSONObject c = catalogs.getJSONObject(i);
			List<JSONObject> notes = notes(c.getString("Guid"), null);
			datas.put(new JSONObject().put("ID", c.getInt("ID")).put("Guid", c.getString("Guid"))
					.put("CatalogName", c.getString("CatalogName")).put("Count", notes.size())
					.put("LastDate", notes.isEmpty() ? "" : notes.get(0).getString("TimeLine"))
					.put("ImageList", c.getJSONArray("ImageList"))
					.put("AdvEntity", c.has("AdvEntity") ? c.get("AdvEntity") : JSONObject.NULL));
		}
		return new JSONObject().put("datas", datas).toString();
	}

	/**
	 * A page of the catalogue's notes, newest first: the first page (op=1) from the newest, with the
	 * pinned notes in toplist; a later page those older than timeline, with no toplist.
	 */
	private String list(String cgid, boolean first, String timeline) throws Exception {
		JSONArray datas = new JSONArray();
		for (JSONObject note : notes(cgid, false)) {
			if (datas.length() < PAGE && (first || timeline == null || note.getString("TimeLine").compareTo(timeline) < 0)) {
				datas.put(row(note));
			}
		}
		JSONObject result = new JSONObject().put("datas", datas);
		if (first) {
			JSONArray toplist = new JSONArray();
			for (JSONObject note : notes(cgid, true)) {
				toplist.put(row(note));
			}
			result.put("toplist", toplist);
		} else {
			result.put("toplist", JSONObject.NULL);
		}
		return result.toString();
	}

	/** The note's blocks in order, each carrying the note's Guid; an unknown note has none. */
	private String note(String ngid) throws Exception {
		JSONArray datas = new JSONArray();
		JSONObject note = Store.find("notes", "Guid", ngid);
		if (note != null) {
			JSONArray blocks = note.getJSONArray("Blocks");
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject b = blocks.getJSONObject(i);
				datas.put(new JSONObject().put("NoteType", b.getString("NoteType"))
						.put("IConUrl", note.getString("IConUrl")).put("ID", note.getString("ID") + "-" + (i + 1))
						.put("Guid", ngid).put("NoteContent", b.getString("NoteContent"))
						.put("TimeLine", note.getString("TimeLine")).put("Comment", comments(ngid))
						.put("CatalogGuid", note.getString("CatalogGuid")).put("IsPublish", true)
						.put("Width", b.optInt("Width", 0)).put("Height", b.optInt("Height", 0)));
			}
		}
		return new JSONObject().put("datas", datas).toString();
	}

	private static JSONObject row(JSONObject note) throws Exception {
		return new JSONObject().put("NoteType", "title").put("ID", note.getString("ID"))
				.put("Guid", note.getString("Guid")).put("NoteContent", note.getString("Title"))
				.put("TimeLine", note.getString("TimeLine")).put("Comment", comments(note.getString("Guid")))
				.put("CatalogGuid", note.getString("CatalogGuid")).put("IsPublish", true)
				.put("IConUrl", note.getString("IConUrl")).put("Width", 0).put("Height", 0)
				.put("OnTop", note.optBoolean("OnTop"));
	}

	/** The catalogue's published notes, the pinned ones or the others (null: all), newest first. */
	private static List<JSONObject> notes(String cgid, Boolean onTop) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray notes = Store.list("notes");
		for (int i = 0; i < notes.length(); i++) {
			JSONObject note = notes.getJSONObject(i);
			if (note.getString("CatalogGuid").equals(cgid) && note.getBoolean("IsPublish")
					&& (onTop == null || note.optBoolean("OnTop") == onTop)) {
				found.add(note);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("TimeLine").compareTo(a.optString("TimeLine"));
			}
		});
		return found;
	}

	private static int comments(String ngid) throws Exception {
		int count = 0;
		JSONArray comments = Store.list("notecomments");
		for (int i = 0; i < comments.length(); i++) {
			if (ngid.equals(comments.getJSONObject(i).getString("TargetGuid"))) {
				count++;
			}
		}
		return count;
	}
}
