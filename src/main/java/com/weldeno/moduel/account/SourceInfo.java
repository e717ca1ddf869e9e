package com.weldeno.moduel.account;

/**
 * Values parsed from the SourceInfo.xml asset and stored as the session's source info.
 */
public class SourceInfo {
    public int userId;
    public int sourceId;
    public float version;
}
