/*
 * A plain data holder for one homework entry: every value, counts and creation time included, is
 * kept as the text it was given, and each accessor only stores or returns its field, so nothing is
 * checked, parsed or defaulted here.
 */
package com.dalmeto.wenyi.model;

import java.util.List;

/** One homework photo (作业) of a recipe, with its comments. */
public class CaiPuHomeWork {

	private String ID;
	private String guid;
	private String recipeGuid;
	private String userGuid;
	private String nickName;
	private String userImageUrl;
	private String userLevel;
	private String description;
	private String imageUrl;
	/**
	 * collect, good and comment are held as strings, so a caller that needs a number must parse
	 * them itself and cope with null or non-numeric text.
	 */
	private String collect;
	private String good;
	private String comment;
	/**
	 * Kept as the raw time text; nothing here parses or formats it.
	 */
	private String dateCreated;
	private String originate;
	private String recipeName;
	private List<CaipuComments> recipeCommentList;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getRecipeGuid() {
		return recipeGuid;
	}

	public void setRecipeGuid(String recipeGuid) {
		this.recipeGuid = recipeGuid;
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

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setOriginate(String originate) {
		this.originate = originate;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	/**
	 * The list itself is returned, not a copy, so changes a caller makes to it show up in this
	 * entry; it is null until set.
	 */
	public List<CaipuComments> getRecipeCommentList() {
		return recipeCommentList;
	}

	/**
	 * Keeps the caller's list as is, so a later change to that list changes this entry's comments
	 * too.
	 */
	public void setRecipeCommentList(List<CaipuComments> recipeCommentList) {
		this.recipeCommentList = recipeCommentList;
	}
}
