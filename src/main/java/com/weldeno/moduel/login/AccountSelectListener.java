package com.weldeno.moduel.login;

/**
 * Receives a deleted account and a flag for whether the list is now empty.
 */
public interface AccountSelectListener {

    void onAccountDeleted(String account, boolean listEmpty);
}
