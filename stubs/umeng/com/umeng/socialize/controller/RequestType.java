/* Stand-in for the umeng social SDK (a sign-in and share service that is not rebuilt): only the members the app calls. */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
