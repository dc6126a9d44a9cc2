/*
 * Topic comment record, filled either through the eight-argument constructor or by setters after
 * the no-argument one. Unlike CookTopic it does not extend BaseModel, so it carries no slideView.
 * All fields are strings, and topicGuid is the only field that points to another record.
 */
package com.dalmeto.wenyi.model;

/**
* @Title: TopicComments.java 
* @Package com.dalmeto.wenyi.model 
* @Description: 水厨评论详情
*/
public class TopicComments {
	
	private String ID;/* 本地数据库ID*/
	private String guid;
	private String topicGuid;
	private String comment;
	private String timeLine;
	private String userGuid;
	private String nickName;
	private String imageUrl;
	
	/**
	 * Arguments are assigned by position, and all eight are strings, so a swapped pair, such as
	 * userGuid and nickName, compiles without error.
	 */
	public TopicComments(String iD, String guid, String topicGuid,
			String comment, String timeLine, String userGuid, String nickName,
			String imageUrl) {
		super();
		ID = iD;
		this.guid = guid;
		this.topicGuid = topicGuid;
		this.comment = comment;
		this.timeLine = timeLine;
		this.userGuid = userGuid;
		this.nickName = nickName;
		this.imageUrl = imageUrl;
	}
	/**
	 * Leaves every field null until its setter runs.
	 */
	public TopicComments() {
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
	public String getTopicGuid() {
		return topicGuid;
	}
	public void setTopicGuid(String topicGuid) {
		this.topicGuid = topicGuid;
	}
	/**
	 * The comment field holds the text here, while in CookTopic the field of the same name holds
	 * the reply count.
	 */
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

	

	
}
