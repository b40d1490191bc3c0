/*
 * Static fields, shared by the whole app, hold the latest order's details;
 * CheckOrderListener.saveData fills them from billing results, and blank values never overwrite
 * them.
 */
package com.meltavex.games.pay.bean;

public class OrderInfoBean {
    /**
     * 订单号
     */
    public static String orderId = "";
    /**
     * 计费点
     */
    public static String payCode = "";

    
    /**
     * 剩余时间
     */
    public static String leftday = "";
    /**
     * 话单id
     */
    public static String tradeId = "";
    /**
     * 订单类型
     */
    public static String orderType = "";

}
