/*
 * One login history record: email, game name and last-login time text.
 */
package com.weldeno.moduel.bind;

public class LoginHistoryItem {
	public String email;
	public String gameName;
	public String lastLoginTime;
}
