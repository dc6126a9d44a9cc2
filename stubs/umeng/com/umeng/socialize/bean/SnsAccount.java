/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.bean;

/** A platform account: its id, name and icon. */
public class SnsAccount {

	private final String usid;
	private final String userName;
	private final String accountIconUrl;

	public SnsAccount(String usid, String userName, String accountIconUrl) {
		this.usid = usid;
		this.userName = userName;
		this.accountIconUrl = accountIconUrl;
	}

	public String getUsid() {
		return usid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountIconUrl() {
		return accountIconUrl;
	}

	public String getBirthday() {
		return null;
	}
}
