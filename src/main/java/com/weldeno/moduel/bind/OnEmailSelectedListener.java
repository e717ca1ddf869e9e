/*
 * Callback that receives the email of the history row the user picked.
 */
package com.weldeno.moduel.bind;

public interface OnEmailSelectedListener {
	void onEmailSelected(String email);
}
