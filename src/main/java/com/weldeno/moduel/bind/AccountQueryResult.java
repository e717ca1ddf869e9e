/*
 * Account lookup reply: its login history entries and an optional customer-service email.
 */
package com.weldeno.moduel.bind;

import java.util.List;

public class AccountQueryResult {
	public List<LoginHistoryItem> accountHistory;
	public String customerServiceEmail;
}
