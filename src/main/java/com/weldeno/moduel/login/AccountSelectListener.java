package com.weldeno.moduel.login;

/**
 * Receives a chosen account and a flag for whether the user made the choice.
 */
public interface AccountSelectListener {

    void onAccountSelected(String account, boolean isUserSelect);
}
