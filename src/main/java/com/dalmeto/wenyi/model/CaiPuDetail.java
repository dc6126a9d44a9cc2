/*
 * Recipe detail holder: plain strings, flags and three child lists with no validation or derived
 * values. Counts such as collectors, comments, likes and submitted homework stay strings, so any
 * arithmetic or sorting needs parsing first. Each getter returns exactly what its setter stored,
 * including null for anything never set.
 */
package com.dalmeto.wenyi.model;

import java.util.List;

/**
* @Title: CaiPuDetail.java 
* @Package com.dalmeto.wenyi.model 
* @Description:菜谱详情
*/
public class CaiPuDetail {
	/**
	 * The id and recipeGuid fields are separate, and nothing copies one into the other or keeps
	 * them equal.
	 */
	private String id;//菜谱guid
	private String recipeGuid;
	private String recipeName;//菜谱名称
	private String recipeContent;//菜谱介绍
	private String recipeNotes;//作者点滴
	private String mainImageUrl;
	private String thumbnailUrl;
	private String recipeTag;//用逗号隔开
	private String ingredients;//原料
	private String seasoning;//调料
	private String timeLine;//时间
	/**
	 * The setCollect name is overloaded: setCollect(String) writes this count, while
	 * setCollect(boolean) writes isCollect, so the argument type decides which field changes.
	 */
	private String collect;//收藏人数
	private String comment;//评论数
	private String good;//点赞数
	private String submit;//提交作业数
	/**
	 * Boolean fields default to false until their setters run; their accessors drop the "is"
	 * prefix, as in isPublish() and setPublish().
	 */
	private boolean isPublish;//是否发布
	private boolean isCollect;//是否登录用户收藏的
	private boolean isLogin;//判断用户是否登录
	/**
	 * The three lists are stored by reference as given, so changes made through the caller's list
	 * also show up here; they stay null until set.
	 */
	private List<CaipuZuofaPicture> graphsList;//制作菜谱中的图文说明
	private List<CaipuComments> recipeCommentList;//评论
	private List<CaiPuHomeWork> homeWorkList;//完成作业
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRecipeGuid() {
		return recipeGuid;
	}
	public void setRecipeGuid(String recipeGuid) {
		this.recipeGuid = recipeGuid;
	}
	public String getRecipeName() {
		return recipeName;
	}
	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}
	public String getRecipeContent() {
		return recipeContent;
	}
	public void setRecipeContent(String recipeContent) {
		this.recipeContent = recipeContent;
	}
	public String getRecipeNotes() {
		return recipeNotes;
	}
	public void setRecipeNotes(String recipeNotes) {
		this.recipeNotes = recipeNotes;
	}
	public String getMainImageUrl() {
		return mainImageUrl;
	}
	public void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getRecipeTag() {
		return recipeTag;
	}
	public void setRecipeTag(String recipeTag) {
		this.recipeTag = recipeTag;
	}
	public String getIngredients() {
		return ingredients;
	}
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}
	public String getSeasoning() {
		return seasoning;
	}
	public void setSeasoning(String seasoning) {
		this.seasoning = seasoning;
	}
	
	public String getTimeLine() {
		return timeLine;
	}
	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getSubmit() {
		return submit;
	}
	public void setSubmit(String submit) {
		this.submit = submit;
	}
	public boolean isPublish() {
		return isPublish;
	}
	public void setPublish(boolean isPublish) {
		this.isPublish = isPublish;
	}
	
	/**
	 * Returns the stored list itself, so changing it changes this object's content.
	 */
	public List<CaipuZuofaPicture> getGraphsList() {
		return graphsList;
	}
	public void setGraphsList(List<CaipuZuofaPicture> graphsList) {
		this.graphsList = graphsList;
	}
	public List<CaipuComments> getRecipeCommentList() {
		return recipeCommentList;
	}
	public void setRecipeCommentList(List<CaipuComments> recipeCommentList) {
		this.recipeCommentList = recipeCommentList;
	}
	public List<CaiPuHomeWork> getHomeWorkList() {
		return homeWorkList;
	}
	public void setHomeWorkList(List<CaiPuHomeWork> homeWorkList) {
		this.homeWorkList = homeWorkList;
	}
	public boolean isCollect() {
		return isCollect;
	}
	/**
	 * Writes the boolean isCollect field, not the collect count string of the same accessor name.
	 */
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

}
