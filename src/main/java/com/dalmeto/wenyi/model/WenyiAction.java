/*
 * A plain holder for one activity: names, guids, dates and the image source are strings stored as
 * given, and publish and hasDetail are booleans that read false until set.
 */
package com.dalmeto.wenyi.model;

/** The current activity (活动) of the homework plaza. */
public class WenyiAction {

	private String ID;
	private String guid;
	private String activeName;
	private String recipeGuid;
	private String beginDate;
	private String endDate;
	private String recipeImage;
	private String description;
	private boolean publish;
	private boolean hasDetail;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getActiveName() {
		return activeName;
	}

	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

	public String getRecipeGuid() {
		return recipeGuid;
	}

	public void setRecipeGuid(String recipeGuid) {
		this.recipeGuid = recipeGuid;
	}

	/**
	 * beginDate and endDate are kept as text; nothing here parses them or checks that one comes
	 * before the other.
	 */
	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRecipeImage() {
		return recipeImage;
	}

	public void setRecipeImage(String recipeImage) {
		this.recipeImage = recipeImage;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPublish() {
		return publish;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	/**
	 * Returns false both for an action whose hasDetail was never set and for one set to false.
	 */
	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}
}
