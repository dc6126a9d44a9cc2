/*
 * Holds a homework contest with its recipe, date range, description, flags and a list of detail
 * entries. It does not extend BaseModel. The dates are strings and nothing checks that EndDate
 * comes after BeginDate. The HasDetail flag and raceActiveDetailList are set separately, so one
 * can say there are details while the list is null or empty.
 */
package com.dalmeto.wenyi.model;

import java.util.List;

public class HomewrokRaceActive {
	private String ID;
	private String Guid;
	private String ActiveName;
	private String RecipeName;
	private String RecipeGuid;
	private String BeginDate;
	private String EndDate;
	private String RecipeImage;
	private String Description;
	/**
	 * Boolean field names start with Is and Has, so the generated accessors read isIsPublish and
	 * isHasDetail.
	 */
	private boolean IsPublish;//是否已经发布提交作业
	private boolean HasDetail;
	private List<RaceActiveDetail> raceActiveDetailList;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getGuid() {
		return Guid;
	}
	public void setGuid(String guid) {
		Guid = guid;
	}
	public String getActiveName() {
		return ActiveName;
	}
	public void setActiveName(String activeName) {
		ActiveName = activeName;
	}
	public String getRecipeName() {
		return RecipeName;
	}
	public void setRecipeName(String recipeName) {
		RecipeName = recipeName;
	}
	public String getRecipeGuid() {
		return RecipeGuid;
	}
	public void setRecipeGuid(String recipeGuid) {
		RecipeGuid = recipeGuid;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getRecipeImage() {
		return RecipeImage;
	}
	public void setRecipeImage(String recipeImage) {
		RecipeImage = recipeImage;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public boolean isIsPublish() {
		return IsPublish;
	}
	public void setIsPublish(boolean isPublish) {
		IsPublish = isPublish;
	}
	public boolean isHasDetail() {
		return HasDetail;
	}
	public void setHasDetail(boolean hasDetail) {
		HasDetail = hasDetail;
	}
	public List<RaceActiveDetail> getRaceActiveDetailList() {
		return raceActiveDetailList;
	}
	/**
	 * Stores the caller's list by reference, so later changes to that list show up here.
	 */
	public void setRaceActiveDetailList(
			List<RaceActiveDetail> raceActiveDetailList) {
		this.raceActiveDetailList = raceActiveDetailList;
	}
	
	
}
