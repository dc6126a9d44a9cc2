/*
 * A plain holder for one comment: every field is a string stored exactly as given, starting null,
 * and each getter returns it unchanged.
 */
package com.dalmeto.wenyi.model;

/** One comment on a note or an activity. */
public class SuibiComments {

	private String id;
	private String guid;
	private String noteGuid;
	private String comment;
	private String timeLine;
	private String userGuid;
	private String nickName;
	private String imageUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The raw time text; nothing here parses or formats it.
	 */
	public String getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
	}

	/**
	 * userGuid and nickName are separate fields; setting one leaves the other as it was.
	 */
	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Null until setImageUrl is called.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
