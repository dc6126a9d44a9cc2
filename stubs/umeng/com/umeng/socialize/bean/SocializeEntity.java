/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.bean;

/** The descriptor of a social session. */
public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
