/*
 * Callback that receives one string when an item is clicked.
 */
package com.weldeno.ui.widget;

public interface ItemClickCallback {
    public void onItemClick(String username);
}
