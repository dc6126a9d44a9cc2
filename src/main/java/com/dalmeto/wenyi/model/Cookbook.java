/*
 * A plain holder of a recipe's title, picture source, guid and time line, each stored and returned
 * as given with no checks; every field starts null.
 */
package com.dalmeto.wenyi.model;

/** One recipe of the recipes tab's list. */
public class Cookbook {

	private String title;
	private String imgsrc;
	private String guid;
	private String timeLine;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
	}
}
