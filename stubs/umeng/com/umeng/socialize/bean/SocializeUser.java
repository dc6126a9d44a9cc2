/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.bean;

/** The signed-in user of a platform. */
public class SocializeUser {

	public SnsAccount mLoginAccount;
}
