/*
 * A plain holder for one note: text fields stay as given, while comment, width and height are ints
 * and publish and onTop are booleans, so an unset one reads 0 or false rather than null.
 */
package com.dalmeto.wenyi.model;

/** One note (随笔) of the notes tab. */
public class EveryDayChart {

	private String id;
	private String guid;
	private String noteType;
	private String noteContent;
	private String timeLine;
	private int comment;
	private String catalogGuid;
	private boolean publish;
	private String iconUrl;
	private String icon;
	private int width;
	private int height;
	private boolean onTop;

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public String getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setCatalogGuid(String catalogGuid) {
		this.catalogGuid = catalogGuid;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	/**
	 * iconUrl is kept apart from icon; each setter changes only its own field.
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * width and height read 0 until set, so a caller that divides by either must check for zero
	 * first.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * False unless setOnTop(true) was called.
	 */
	public boolean isOnTop() {
		return onTop;
	}

	public void setOnTop(boolean onTop) {
		this.onTop = onTop;
	}
}
