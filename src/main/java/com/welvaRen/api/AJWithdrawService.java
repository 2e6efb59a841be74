/*
 * Queries the user's balance and runs a withdrawal in steps, reporting each outcome to a static
 * IWithdrawServiceCallBack. WithdrawBalance first queries the balance, then asks for a
 * pre-withdrawal of that whole amount, and its success gives the delegate a bill number and
 * amount. The caller passes those to ConfirmWithdraw, which sends the confirmation and saves the
 * bill locally through AJWithdrawSqlite until a successful confirmation deletes it. Every failure
 * path sends a map with errno 1.
 */
package com.welvaRen.api;

import com.welvaRen.db.AJWithdrawSqlite;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceRes;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawRes;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmRes;
import com.welvaRen.network.requests.AJWithdrawRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

/**
 * Balance 相关服务
 */
public class AJWithdrawService {
	/**
	 * 代理
	 */
	static private IWithdrawServiceCallBack m_delegate = null;

	/**
	 * 设置代理
	 */
	static public void SetDelegate(IWithdrawServiceCallBack delegate) {
		m_delegate = delegate;
	}

	/**
	 * 查询用户余额
	 */
	static public void QueryBalance() {
		AJWithdrawRequest.RequestQueryBalance(0, 0,
				new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						AJWithdrawService.HandleQueryBalance(retMap);
					}
				});
	}

	/**
	 * 提现
	 */
	public static void WithdrawBalance() {
		// Starts with the same balance query as QueryBalance; a failure at this stage reaches
		// QueryBalanceFailed, not WithdrawBalanceFailed.
		AJWithdrawRequest.RequestQueryBalance(0, 0,
				new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						AJWithdrawService.HandleQueryBalanceForWithdraw(retMap);
					}
				});
	}

	/**
	 * 确认提现
	 * @param billNo
	 */
	public static void ConfirmWithdraw(String billNo, long money) {
		// The bill is saved locally after the request is handed off. It stays stored if
		// confirmation fails, and HandleConfirmWithdraw deletes it by the bill number in the
		// reply.
		AJWithdrawRequest.RequestConfirmWithdrawBy(1, money, billNo,
				new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleConfirmWithdraw(retMap);
					}
				});
		
		// 保存账单
		AJWithdrawSqlite.GetInstance().SaveBill(billNo, money);
	}

	private static void HandleQueryBalance(HashMap<String, Object> retMap) {
		TIgamePlusGetBalanceRes stGetBalanceRes = new TIgamePlusGetBalanceRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBalanceRes);

		if (ret == 0) {
			if (m_delegate != null) {
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("balance", stGetBalanceRes.dwBalance);
				m_delegate.QueryBalanceSuccess(info);
			}
		} else {
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				m_delegate.QueryBalanceFailed(errorInfo);
			}
		}
	}

	private static void HandleQueryBalanceForWithdraw(
			HashMap<String, Object> retMap) {
		TIgamePlusGetBalanceRes stGetBalanceRes = new TIgamePlusGetBalanceRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBalanceRes);

		if (ret == 0) {
			// The whole reported balance is requested, with a fixed description string.
			AJWithdrawRequest.RequestPreWithdraw(
					stGetBalanceRes.dwBalance, "AppleJuice Get Balance",
					new IRequestCallBack() {
						@Override
						public void RequestFinished(HashMap<String, Object> retMap) {
							HandleWithdrawBalance(retMap);
						}
					});
		} else {
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				m_delegate.QueryBalanceFailed(errorInfo);
			}
		}
	}

	private static void HandleWithdrawBalance(HashMap<String, Object> retMap) {
		TIgamePlusPreWithdrawRes stPreWithdrawRes = new TIgamePlusPreWithdrawRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stPreWithdrawRes);

		if (ret == 0) {
			if (m_delegate != null) {
				HashMap<String, Object> info = new HashMap<String, Object>();
				// The billNo and money put here are the values ConfirmWithdraw expects next.
				info.put("billNo", stPreWithdrawRes.szBillNo);
				info.put("money", stPreWithdrawRes.dwAmt);
				m_delegate.WithdrawBalanceSuccess(info);
			}
		} else {
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				m_delegate.WithdrawBalanceFailed(errorInfo);
			}
		}
	}

	private static void HandleConfirmWithdraw(HashMap<String, Object> retMap) {
		TIgamePlusWithdrawComfirmRes stWithdrawComfirmRes = new TIgamePlusWithdrawComfirmRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stWithdrawComfirmRes);

		// The bill deleted is the one named in the server reply, so a failed confirmation leaves
		// the saved bill in place. ConfirmWithdrawSuccess receives null rather than a map.
		if (ret == 0) {
			// 删除账单
			AJWithdrawSqlite.GetInstance().DeleteBill(
					stWithdrawComfirmRes.szBillNo);
			if (m_delegate != null) {
				m_delegate.ConfirmWithdrawSuccess(null);
			}
		} else {
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				m_delegate.ConfirmWithdrawFailed(errorInfo);
			}
		}
	}
}
