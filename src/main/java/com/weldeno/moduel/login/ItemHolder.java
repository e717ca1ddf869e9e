/*
 * Holds one account row's text and delete icon views, tied to the adapter that owns it.
 */
package com.weldeno.moduel.login;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
    final AccountListAdapter owner;
    TextView accountText;
    ImageView deleteIcon;

    ItemHolder(AccountListAdapter owner) {
        this.owner = owner;
    }
}
