package com.weldeno.moduel.login;

/**
 * A stored account: the user_info columns of UserDbHelper and what the login code reads.
 */
public class AccountInfo {
    public String account;
    public String password;
    public String token;
    public String alias;
    public String bindEmail;
    public int count;
    /**
     * 0 password account, 1 Facebook, 2 guest.
     */
    public int loginType;
    public String guestAccount;
}
