/*
 * Mutable holder for the game-center account fields of one login, every field null until set.
 * Token and email have setters but no getters, so only the other five fields can be read back.
 */
package com.prilelor.oppo.plugin;

/** The game-center account of the current login. */
public class OPPOBean {
	private String adid;
	private String channel;
	private String token;
	private String ssoid;
	private String mobile;
	private String userName;
	private String email;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
