/*
 * Stores each value as given and returns it unchanged; fields start null and nothing is validated.
 */
package com.dalmeto.wenyi.model;

/** One picture of the recipe waterfall. */
public class DuitangInfo {

	private String albid;
	private String isrc;
	private String msg;

	public void setAlbid(String albid) {
		this.albid = albid;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
