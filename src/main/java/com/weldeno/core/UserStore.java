/*
 * Static facade over UserDbHelper: each call builds a helper, runs one operation and closes the
 * database, so no connection is held between calls. Callers therefore need no setup or teardown.
 */
package com.weldeno.core;

import android.content.Context;

import com.weldeno.moduel.login.AccountInfo;

import java.util.List;

/**
 * 用户信息缓存工具类，对用户信息进行入库操作
 */
public class UserStore {

    /**
     * Owned by this short-lived instance and closed by close once its single operation ends.
     */
    private UserDbHelper dbHelper;

    /**
     * Adds the account only if its name is new; use updateUser to change an existing one.
     */
    public static void saveUser(Context c, AccountInfo userInfo) {
        UserStore userStore = new UserStore(c);
        userStore.insertUser(userInfo);
        userStore.close();
    }

    public static AccountInfo loadUser(Context c,String name) {
        UserStore userStore = new UserStore(c);
        AccountInfo user = userStore.queryUser(name);
        userStore.close();
        return user;
    }

    /**
     * May return null rather than an empty list, as queryAllUsers does when there are no rows or
     * an error.
     */
    public static List<AccountInfo> loadAllUsers(Context c) {
        UserStore userStore = new UserStore(c);
        List<AccountInfo> users = userStore.queryAllUsers();
        userStore.close();
        return users;
    }

    public static void deleteUser(Context c,String name) {
        UserStore userStore = new UserStore(c);
        userStore.removeUser(name);
        userStore.close();
    }

    public static void updateUser(Context c, AccountInfo user) {
        UserStore userStore = new UserStore(c);
        userStore.updateUser(user);
        userStore.close();
    }

    private UserStore(Context c) {
        dbHelper = new UserDbHelper(UserStore.this, c);
    }

    private void updateUser(AccountInfo userInfo) {
        dbHelper.updateUser(userInfo);
    }

    private void insertUser(AccountInfo userInfo) {
        dbHelper.insertUser(userInfo);
    }


    private AccountInfo queryUser(String userName) {
        return dbHelper.queryUser(userName);
    }


    private List<AccountInfo> queryAllUsers() {
        return dbHelper.queryAllUsers();
    }

    private void removeUser(String userName) {
        dbHelper.deleteUser(userName);
    }

    private void close() {
        dbHelper.close();
    }

}
