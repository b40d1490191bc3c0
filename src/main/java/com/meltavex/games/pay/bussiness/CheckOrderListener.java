/*
 * Receives the purchase SDK's callbacks and turns each billing result into a code sent to the
 * game: 1001 for success, 1002 for failure, 1003 for cancel. gameType picks the route:
 * ChargeMoneyCallBack (1), a Unity message (2), or the callback stored in JavaInit (3). On success
 * or a duplicate order, it copies order fields from the result map into OrderInfoBean's static
 * fields and posts a BILL_FINISH message to the NotifyHandler. Init results go to the handler as
 * text, while query and unsubscribe results are only printed. With the first constructor gameType
 * stays 0, so no game callback fires unless it is set afterwards.
 */
package com.meltavex.games.pay.bussiness;

import android.content.Context;
import android.os.Message;

import com.meltavex.games.pay.ChargeMoneyCallBack;
import com.meltavex.games.pay.bean.OrderInfoBean;
import com.meltavex.games.pay.utils.JavaInit;
import com.meltavex.games.pay.utils.UnityInit;
import com.renrengame.pay.log.AppInfo;
import com.renrengame.pay.log.PayReport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class CheckOrderListener implements OnPurchaseListener{
	/**
	 * 上下文对象
	 */
	public Context context;
	/**
	 * 消息通知
	 */
	public NotifyHandler iapHandler;
	/**
	 * 引擎类型,1 cocos , 2 unity ,3 java
	 */
	public int gameType;
	/**
	 * 回调的参数
	 */
	public String callBackPar;
	/**
	 * 订单信息
	 */
	public OrderInfoBean bean;
	/**
	 * 构造函数1 
	 *
	 * @param context
	 * @param iapHandler
	 */
	public CheckOrderListener(final Context context, final NotifyHandler iapHandler) {
		this.context = context;
		this.iapHandler = iapHandler;
	}
	
	/**
	 * 构造函数2
	 * 
	 * @param context
	 * @param iapHandler
	 */
	public CheckOrderListener(final Context context, final NotifyHandler iapHandler, final int gameType,
			final String callBackPar) {
		this.context = context;
		this.iapHandler = iapHandler;
		this.gameType = gameType;
		this.callBackPar = callBackPar;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
    public void onAfterDownload() {
		
	}

	@Override
    public void onBeforeApply() {
		
	}

	@Override
    public void onBeforeDownload() {
		
	}

	@Override
    public void onBillingFinish(int code, HashMap arg1) {
		// Both 102 and 104 count as success, and 104 means the item was already ordered, so there
		// is no new charge. 401 is a user cancel, and every other code is reported as a failure.
		switch (code) {
			case 401:
				// 用户撤销订购
				this.cancleCharge(gameType);
				break;
			case 104:
				// 订购关系重复。若您已订购此项，则不会重复扣费
				this.chargeSuccess(gameType);
				saveData(code, arg1);
				break;
			// Only a fresh charge (102) also files a payment report. The report runs on a new
			// thread, so onBillingFinish returns without waiting for it.
			case 102:
				this.chargeSuccess(gameType);
				saveData(code, arg1);
				// 上报支付
				new Thread(new Runnable() {
					@Override
					public void run() {
						PayReport.postDataPay(AppInfo.getInstance(context), "http://poly.iyouxi.mobi/tlog/paid", context);
					}
				}).start();
				break;
	
			default:
				this.chargeFail(gameType);
				break;
		}
	}

	/**
	 * 取消充值
	 * @param mode 要取消的引擎类型
	 */
    public void cancleCharge(int mode) {
    	switch (mode) {
		case 1:
			ChargeMoneyCallBack.chargeMoneyDone(callBackPar,1003);
			break;
		case 2:
			// A Unity cancel goes to callBackCancelMethod, while success and failure use
			// callBackMethod. The message is callBackPar, a colon and the code, e.g. "abc" becomes
			// "abc:1003".
			UnityPlayer.UnitySendMessage(UnityInit.callBackObject, UnityInit.callBackCancelMethod, callBackPar + ":1003");
			break;
		case 3:
			JavaInit.callBackObject.chargeMoneyDone(callBackPar, 1003);
			break;
		default:
			break;
		}
	}

	/**
	 * 充值失败
	 */
	public void chargeFail(int mode) {
		switch (mode) {
		case 1:
			ChargeMoneyCallBack.chargeMoneyDone (callBackPar,1002);
			break;
		case 2:
			UnityPlayer.UnitySendMessage(UnityInit.callBackObject, UnityInit.callBackMethod, callBackPar + ":1002");
			break;
		case 3:
			JavaInit.callBackObject.chargeMoneyDone(callBackPar, 1002);
			break;
		default:
			break;
		}
	}

	public void chargeSuccess(int mode) {
		switch (mode) {
		case 1:
			ChargeMoneyCallBack.chargeMoneyDone (callBackPar,1001);
			break;
		case 2:
			UnityPlayer.UnitySendMessage(UnityInit.callBackObject, UnityInit.callBackMethod, callBackPar + ":1001");
			break;
		case 3:
			JavaInit.callBackObject.chargeMoneyDone(callBackPar, 1001);
			break;
		default:
			break;
		}
	}
	

	@Override
    public void onInitFinish(int code) {
		// Purchase.getReason turns the code into readable text, which reaches NotifyHandler as
		// msg.obj under INIT_FINISH. handleMessage only keeps BILL_FINISH payloads, so this text
		// is not stored there.
		String result = "初始化结果：" + Purchase.getReason(code);
		android.os.Message msg = iapHandler.obtainMessage(NotifyHandler.INIT_FINISH);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
    public void onQueryFinish(int code, HashMap arg1) {
		String res = null;
		iapHandler.obtainMessage(NotifyHandler.QUERY_FINISH);
		// Code 101 means the item is already owned. LeftDay, OrderId and Paycode are appended only
		// when present and not blank, e.g. a LeftDay of "3" adds ",剩余时间 ： 3".
		if(code == 101 ){
			res = "查询成功,该商品已购买";
			
			String leftDay = (String) arg1.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				res = res + ",剩余时间 ： " + leftDay;
			}
			
			String orderId = (String) arg1.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0) {
				res = res + ",OrderID ： " + orderId;
			}
			
			String payCode = (String) arg1.get("Paycode");
			if (payCode != null && payCode.trim().length() != 0) {
				res = res + ",Paycode:" + payCode;
			}
		}else {
			res = "查询结果：" + Purchase.getReason(code);
		}
		
		System.out.println(res);
	}

	@Override
    public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
	}
	
	/**
	 * 保存数据
	 * @param code 
	 * @param arg1
	 */
	public void saveData(int code, HashMap arg1) {
		// Fields are copied only for the two success codes and a non-null map. A blank entry
		// leaves the earlier value in place, so each field keeps the last non-blank value seen
		// across purchases.
		if ((code == 102 || code == 104) && arg1 != null) {
			String orderId = (String) arg1.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0) {
				OrderInfoBean.orderId = orderId;
			}
			
			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				OrderInfoBean.payCode = paycode;
			}
			
			String tradeID = (String) arg1.get("TradeID");
			if (tradeID != null && tradeID.trim().length() != 0) {
				OrderInfoBean.tradeId = tradeID;
			}
			
			String orderType = (String) arg1.get("OrderType");
			if (orderType != null && orderType.trim().length() != 0) {
				OrderInfoBean.orderType = orderType;
			}
		}
		// The BILL_FINISH message is posted even when no field was copied.
		addOrderInfoBeanToHandler(bean);
	}

	/**
	 * 把OrderInfoBean发送给NotifyHandler
	 * 
	 * @param bean
	 */
	private void addOrderInfoBeanToHandler(OrderInfoBean bean) {
		// obtainMessage binds the message to iapHandler, so handleMessage runs later on that
		// handler's looper thread, not inside this call.
		android.os.Message msg = iapHandler
				.obtainMessage(NotifyHandler.BILL_FINISH);
		msg.obj = bean;
		msg.sendToTarget();
	}
}
