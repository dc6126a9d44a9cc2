/*
 * Message record extending BaseModel, with sender and receiver guids, comment text and the same
 * object and header field groups (O and Top prefixes) as CaipuComments. All fields are strings
 * with no conversion. The accessor spelling sets it apart from the similar types: getTimeline
 * here, getTimeLine in CookTopic and TopicComments.
 */
package com.dalmeto.wenyi.model;

public class MyMessages extends BaseModel {
	//-----id本地
	private String ID;
	private String guid;
	private String commentContent;
	/**
	 * SenderGuid and userGuid are separate fields; nothing here requires them to differ or match.
	 */
	private String SenderGuid;
	private String nickName;
	private String ImageUrl;
	private String userGuid;
	private String OGuid;
	private String OContent;
	/**
	 * OType is held as text, so any type code is compared as a string.
	 */
	private String OType;
	private String Timeline;
	private String TopGuid;
	private String TopContent;
	private String TopImage;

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

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getSenderGuid() {
		return SenderGuid;
	}

	public void setSenderGuid(String senderGuid) {
		SenderGuid = senderGuid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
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

	public String getTimeline() {
		return Timeline;
	}

	/**
	 * The assignment has no this prefix and depends on the lower-case parameter not shadowing the
	 * field Timeline.
	 */
	public void setTimeline(String timeline) {
		Timeline = timeline;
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

}
