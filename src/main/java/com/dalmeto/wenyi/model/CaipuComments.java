/*
 * Comment record that extends BaseModel and so also carries its slideView. It mixes plain comment
 * fields (guid, content, creation date, recipe, author) with a second group of object and header
 * fields (the O and Top prefixes) plus a homework guid. All values are strings with no checks or
 * conversions.
 */
package com.dalmeto.wenyi.model;

public class CaipuComments extends BaseModel {
//	评论列表
//	id	string	X
//	guid	string	X
//	commentContent	string	X
//	dateCreated	string	X
//	recipeguid	string	X
//	userguid	string	X
//	nickname	string	X
//	usersmallimg	string	X	
//	字段	类型	说明
//	HomeWorkGuid	string	作业guid
	//自动完成的作业
	private String ImageUrl;// 作业图片
	/**
	 * The capitalised fields are set with a bare assignment such as ImageUrl = imageUrl, which
	 * works only because the parameter differs in case; a parameter with the same spelling would
	 * shadow the field and make the assignment a no-op.
	 */
	private String OGuid;// (String) 对象GUID{作业/食材}
	private String OContent;// (String)详细内容{内容}
	/**
	 * OType is a string, so its codes are compared as text, not as numbers.
	 */
	private String OType;/* 对象状态 {
		做菜完成4 ,
		同意做朋友5 ,
		评论作业3 ,*/
	private String TopGuid;// (String)头部对象GUID{菜谱GUID/作业GUID}
	private String TopContent;// (String)头部描述
	private String TopImage;// (String)头部图片
	/**
	 * The header comment spells several names in lower case (recipeguid, userguid, nickname,
	 * usersmallimg), while these fields and their accessors use camelCase.
	 */
	private String id;
	private String guid;
	private String commentContent;
	private String dateCreated;
	private String recipeGuid;
	private String userGuid;
	private String nickName;
	private String userSmallImg;
	private String homeWorkGuid;

	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getOGuid() {
		return OGuid;
	}
	public void setOGuid(String oGuid) {
		OGuid = oGuid;
	}
	public String getOContent() {
		return OContent;
	}
	public void setOContent(String oContent) {
		OContent = oContent;
	}
	public String getOType() {
		return OType;
	}
	public void setOType(String oType) {
		OType = oType;
	}
	public String getTopGuid() {
		return TopGuid;
	}
	public void setTopGuid(String topGuid) {
		TopGuid = topGuid;
	}
	public String getTopContent() {
		return TopContent;
	}
	public void setTopContent(String topContent) {
		TopContent = topContent;
	}
	public String getTopImage() {
		return TopImage;
	}
	public void setTopImage(String topImage) {
		TopImage = topImage;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getRecipeGuid() {
		return recipeGuid;
	}
	public void setRecipeGuid(String recipeGuid) {
		this.recipeGuid = recipeGuid;
	}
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
	public String getUserSmallImg() {
		return userSmallImg;
	}
	public void setUserSmallImg(String userSmallImg) {
		this.userSmallImg = userSmallImg;
	}
	public String getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
	public String getHomeWorkGuid() {
		return homeWorkGuid;
	}
	public void setHomeWorkGuid(String homeWorkGuid) {
		this.homeWorkGuid = homeWorkGuid;
	}

}
