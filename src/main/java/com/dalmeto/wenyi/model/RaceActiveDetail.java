/*
 * A plain holder for one detail block; textType, textDetail, width and height are stored and
 * returned as the strings given, with no parsing or checks.
 */
package com.dalmeto.wenyi.model;

/** One text or picture block of an activity's detail. */
public class RaceActiveDetail {

	private String ID;
	private String guid;
	private String textType;
	private String textDetail;
	private String width;
	private String height;
	private String actGuid;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getTextDetail() {
		return textDetail;
	}

	public void setTextDetail(String textDetail) {
		this.textDetail = textDetail;
	}

	/**
	 * width comes back as text, so a caller sizing a picture must parse it and cope with null or
	 * non-numeric values.
	 */
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setActGuid(String actGuid) {
		this.actGuid = actGuid;
	}
}
