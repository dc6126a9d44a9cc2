/*
 * Favourite-recipe record extending BaseModel, so each entry also carries a slideView. Getters
 * return exactly what the setters stored, including null for the recipe fields.
 */
package com.dalmeto.wenyi.model;

/**
* @Title: MyCollection.java 
* @Package com.dalmeto.wenyi.model 
* @Description: 我的收藏信息
*/
public class MyCollection extends BaseModel {
	/**
	 * ID and Guid are separate values with separate setters; nothing here links them.
	 */
	private String ID;// 本地的
	private String Guid;// "收藏guid",
	private String RecipeGuid;// "菜谱guid",
	private String UserGuid;// "该用户的guid",
	private String DateCreated;
	/**
	 * RecipeEntity is a plain string with the same accessor pattern as the other fields.
	 */
	private String RecipeEntity;// "菜谱图片", //不一定有
	private String RecipeName;// null, //不一定有
	private String RecipeTag;// null //不一定有

	public String getID() {
		return ID;
	}

	/**
	 * Capitalised fields are assigned without this, which relies on the parameter name differing
	 * in case.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getRecipeGuid() {
		return RecipeGuid;
	}

	public void setRecipeGuid(String recipeGuid) {
		RecipeGuid = recipeGuid;
	}

	public String getUserGuid() {
		return UserGuid;
	}

	public void setUserGuid(String userGuid) {
		UserGuid = userGuid;
	}

	public String getDateCreated() {
		return DateCreated;
	}

	public void setDateCreated(String dateCreated) {
		DateCreated = dateCreated;
	}

	public String getRecipeEntity() {
		return RecipeEntity;
	}

	public void setRecipeEntity(String recipeEntity) {
		RecipeEntity = recipeEntity;
	}

	public String getRecipeName() {
		return RecipeName;
	}

	public void setRecipeName(String recipeName) {
		RecipeName = recipeName;
	}

	public String getRecipeTag() {
		return RecipeTag;
	}

	public void setRecipeTag(String recipeTag) {
		RecipeTag = recipeTag;
	}

	

}
