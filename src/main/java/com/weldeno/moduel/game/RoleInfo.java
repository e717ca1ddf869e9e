package com.weldeno.moduel.game;

/**
 * The player's role in the game and the server values that enterGame returns for it.
 */
public class RoleInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String level;
    public String paySort;
    public String sessionId;
    public String payName;
    public String coinName;
    public String extInfo;
}
