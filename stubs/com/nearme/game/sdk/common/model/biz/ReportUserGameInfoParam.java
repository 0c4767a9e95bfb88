// Stand-in for the game-center SDK (a sign-in and billing service): the called members only.
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

/** One role report, kept as it was given. */
public class ReportUserGameInfoParam {
	public final String roleId;
	public final String roleName;
	public final String roleLevel;
	public final String realmId;
	public final String realmName;
	public final String chapter;
	public final Map<String, Number> pointValue;

	public ReportUserGameInfoParam(String roleId, String roleName, String roleLevel, String realmId,
			String realmName, String chapter, Map<String, Number> pointValue) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.realmId = realmId;
		this.realmName = realmName;
		this.chapter = chapter;
		this.pointValue = pointValue;
	}
}
