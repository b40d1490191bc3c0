/*
 * Android Handler that receives the messages CheckOrderListener posts. Of its message codes,
 * handleMessage acts only on BILL_FINISH: it stores the message's OrderInfoBean in the public bean
 * field for callers to read after billing. Messages are handled on the looper thread the handler
 * was created on, so bean is written on that thread. The context is kept only for the toast
 * helper.
 */
package com.meltavex.games.pay.bussiness;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meltavex.games.pay.bean.OrderInfoBean;

/**
 * 消息通知类 主要作用：关联数据与页面
 *
 */
public class NotifyHandler extends Handler {

	/**
	 * 消息类型码：初始化返回码
	 */
	public static final int INIT_FINISH = 10000;

	/**
	 * 消息类型：计费返回码
	 */
	public static final int BILL_FINISH = 10001;

	/**
	 * 消息类型：查询返回码
	 */
	public static final int QUERY_FINISH = 10002;

	/**
	 * 消息类型：退订返回码
	 */
	public static final int UNSUB_FINISH = 10003;
	
	/**
	 * 消息类型：取消授权
	 */
	public static final int AUTH_CANCEL = 10004;
	/**
	 * 消息类型：支付取消通知
	 */
	public static final int BILL_CANCEL_FAIL = 10005;
	
	/**
	 * 消息类型：支付成功通知
	 */
	public static final int BILL_SUCCEED = 10006;
	/**
	 * 应用上下文:所需对象为NotifyHanelder的使用者时，应在其构造函数中对其进行赋值
	 */
	private Context context;

	/**
	 * 构造函数
	 *
	 * @param context           应用的上下文
	 */
	public NotifyHandler(Context context) {
		this.context = context;
	}

	/**
	 * 计费完成时收到的订单信息
	 */
	public OrderInfoBean bean;

	/**
	 * 消息接收器，保存计费结果
	 * 
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BILL_FINISH:
			bean = (OrderInfoBean) msg.obj;
			break;
		default:
			break;
		}
	}
	
	/** 提示信息 */
	private void initShow(String info) {
		Toast.makeText(context, "初始化：" + info, Toast.LENGTH_LONG).show();
	}
}
