/*
 * Caches one history row's views so recycled rows skip lookups; filled once when the row is
 * inflated.
 */
package com.weldeno.moduel.bind;

import android.widget.Button;
import android.widget.TextView;

class HistoryViewHolder {
	final LoginHistoryAdapter adapter;
	
	Button selectButton;
    TextView emailView;
    TextView gameView;
    TextView timeView;
    
    HistoryViewHolder(LoginHistoryAdapter adapter) {
    	this.adapter = adapter;
    }
}
