/*
 * Success and failure pairs for three steps: querying a balance, requesting a withdrawal and
 * confirming it. Each receives a string-keyed result map.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IWithdrawServiceCallBack
{
	public void QueryBalanceSuccess(HashMap<String, Object> info);
	public void QueryBalanceFailed(HashMap<String, Object> info);
	public void WithdrawBalanceSuccess(HashMap<String, Object> info);
	public void WithdrawBalanceFailed(HashMap<String, Object> info);
	public void ConfirmWithdrawSuccess(HashMap<String, Object> info);
	public void ConfirmWithdrawFailed(HashMap<String, Object> info);
}
