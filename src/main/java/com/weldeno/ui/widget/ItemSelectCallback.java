/*
 * Callback that receives one string when an item is selected.
 */
package com.weldeno.ui.widget;

public interface ItemSelectCallback {
    public void onItemSelect(String user);
}
