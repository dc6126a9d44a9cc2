/*
 * Topic record extending BaseModel, filled either through the twelve-argument constructor or field
 * by field after the no-argument one. Every value except the isOnTop flag is a string, including
 * the reply count held in comment and the commentList field.
 */
package com.dalmeto.wenyi.model;

/**
* @Title: CookTopic.java 
* @Package com.dalmeto.wenyi.model
* @Description: 水厨题目comment（回复数）
*/
public class CookTopic extends BaseModel {
	/**
	 * ID and guid are separate fields with separate setters; nothing here derives one from the
	 * other.
	 */
	private String ID;/* 本地数据库选项*/

	private String guid;
	private String mainContent;
	/**
	 * The reply count is a string, so numeric use needs parsing.
	 */
	private String comment;
	private String timeLine;
	private String userGuid;
	private String nickName;
	private String imageUrl;
	private String setScore;
	private boolean isOnTop;
	private String tags;//分类标签

	//我的话题
	private String commentList;
	
	/**
	 * Parameters are assigned strictly by position, and several neighbours share the String type,
	 * so swapped arguments such as comment and timeLine still compile.
	 */
	public CookTopic(String iD, String guid, String mainContent,
			String comment, String timeLine, String userGuid,
			String nickName, String imageUrl, String setScore, boolean isOnTop, String tags,String commentList) {
		super();
		ID = iD;
		this.guid = guid;
		this.mainContent = mainContent;
		this.comment = comment;
		this.timeLine = timeLine;
		this.userGuid = userGuid;
		this.nickName = nickName;
		this.imageUrl = imageUrl;
		this.setScore = setScore;
		this.isOnTop = isOnTop;
		this.tags = tags;
		this.commentList = commentList;
		
	}
	
	//我的话题
	public CookTopic() {
		super();
	}

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getMainContent() {
		return mainContent;
	}
	public void setMainContent(String mainContent) {
		this.mainContent = mainContent;
	}
	
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTimeLine() {
		return timeLine;
	}
	public void setTimeLine(String timeLine) {
		this.timeLine = timeLine;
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
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * The getSetScore name comes from the field being called setScore.
	 */
	public String getSetScore() {
		return setScore;
	}
	public void setSetScore(String setScore) {
		this.setScore = setScore;
	}
	
	public boolean isOnTop() {
		return isOnTop;
	}
	public void setOnTop(boolean isOnTop) {
		this.isOnTop = isOnTop;
	}

	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCommentList() {
		return commentList;
	}

	public void setCommentList(String commentList) {
		this.commentList = commentList;
	}

	
	
}
