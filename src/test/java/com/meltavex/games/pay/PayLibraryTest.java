/*
 * Robolectric tests that drive the pay library's RenRenCocosGame and RenRenUnityGame entry points
 * and CheckOrderListener on the main looper. setUp launches MainActivity, starts both entry points
 * and drains the engine log. tearDown resets every static the tests touch, because those statics
 * outlive a test and would carry orders, callbacks and recorded messages into the next one. click
 * sleeps as well as idling while it waits, so work finishing on other threads has time to land.
 */
package com.meltavex.games.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meltavex.games.pay.bean.OrderInfoBean;
import com.meltavex.games.pay.bussiness.CheckOrderListener;
import com.meltavex.games.pay.bussiness.NotifyHandler;
import com.meltavex.games.pay.utils.UnityInit;
import com.quanonia.application.AppHost;
import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;
import com.renrengame.pay.log.PayReport;
import com.unity3d.player.UnityPlayer;

import enginestub.EngineLog;

import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.dialog.GlobalState;
import mm.purchasesdk.dialog.PurchaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pay library's Cocos and Unity entry points and its handling of the MM SDK's answers. */
@RunWith(RobolectricTestRunner.class)
public class PayLibraryTest
{
	MainActivity activity;

	@Before
	public void setUp()
	{
		activity = AppHost.launch().get();
		RenRenCocosGame.startApp(activity);
		RenRenUnityGame.startApp(activity);
		// Idled before EngineLog.take so that startup output is drained and each test's take sees
		// only its own calls.
		shadowOf(getMainLooper()).idle();
		EngineLog.take();
	}

	@After
	public void tearDown()
	{
		Purchase.setPaidForTest(false);
		GlobalState.state = 0;
		RenRenCocosGame.activity = RenRenUnityGame.activity = null;
		RenRenCocosGame.mListener = RenRenUnityGame.mListener = null;
		RenRenCocosGame.iapHandler = RenRenUnityGame.iapHandler = null;
		RenRenCocosGame.purchase = RenRenUnityGame.purchase = null;
		UnityInit.callBackObject = UnityInit.callBackMethod = UnityInit.callBackCancelMethod = null;
		OrderInfoBean.orderId = OrderInfoBean.payCode = OrderInfoBean.tradeId = OrderInfoBean.orderType = "";
		UnityPlayer.sentMessages.clear();
		PayReport.reports.clear();
	}

	/** Clicks the showing MM order dialog's buttons, then waits for its answer */
	static void click(int... buttons) throws Exception
	{
		shadowOf(getMainLooper()).idle();
		// Fails unless the latest dialog is a showing PurchaseDialog, so clicks never land on a
		// stale or closed dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog && ShadowDialog.getLatestDialog().isShowing());
		for (int b : buttons)
			ShadowDialog.getLatestDialog().findViewById(b).performClick();
		// Polls up to 500 times at 10 ms, about five seconds, for GlobalState.state to return to
		// 0, idling the main looper on each pass so posted work runs.
		for (int i = 0; i < 500 && GlobalState.state != 0; i++)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		shadowOf(getMainLooper()).idle();
		// Fails if the state never returned to 0 within the wait.
		assertEquals(0, GlobalState.state);
	}

	@Test
	public void cocosAndUnityChargesAnswerTheirEngines() throws Exception
	{
		String order = RenRenCocosGame.chargeMoney(1);
		// A placed order gives a non-empty order id, while a refused one gives the empty string,
		// as the next test checks.
		assertFalse(order.isEmpty());
		click(3);
		// RenRenCocosGame answers through the engine log with one newline-terminated
		// chargeMoneyDone call that carries the order id and the code.
		assertEquals("chargeMoneyDone(\"" + order + "\", 1002)\n", EngineLog.take());

		order = RenRenUnityGame.chargeMoney(12, "Shop", "OnCharged");
		click(5);
		// RenRenUnityGame answers with a message to the object and method passed to chargeMoney,
		// formatted as object.method(order:code).
		assertEquals(List.of("Shop.OnCharged(" + order + ":1002)"), UnityPlayer.sentMessages);
	}

	@Test
	public void onlyPropIdsOneToFiveAndElevenToFifteenPlaceAnOrder() throws Exception
	{
		// Ids 6 and 16 lie just outside the ranges named by the test. They return the empty string
		// and open no PurchaseDialog.
		assertEquals("", RenRenCocosGame.chargeMoney(6));
		assertEquals("", RenRenCocosGame.chargeMoney(16));
		assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);

		RenRenCocosGame.chargeMoney(15);
		assertTrue(AppHost.screen(activity).contains("Pay code 30000654200910"));
		// cancel does nothing once the order is sent for payment
		click(3, 4);
		String calls = EngineLog.take();
		// The order id is generated, so it is matched loosely; only the code must be 1002.
		assertTrue(calls, calls.matches("chargeMoneyDone\\(.*, 1002\\)\n"));
	}

	@Test
	public void billingCodesAndSavedOrderFields() throws Exception
	{
		// Sets the callback object and method for charges; the cancel method is assigned
		// separately just after.
		UnityInit.initUnity("Shop", "OnCharged");
		UnityInit.callBackCancelMethod = "OnCancelled";
		NotifyHandler handler = new NotifyHandler(activity);
		CheckOrderListener listener = new CheckOrderListener(activity, handler, 2, "o1");
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("OrderId", "o1");
		order.put("Paycode", "p1");
		order.put("TradeID", "t1");
		order.put("OrderType", "1");
		// Posts a BILL_FINISH message to handler, which the assertion sees before the looper is
		// idled.
		listener.onBillingFinish(102, order);
		assertTrue(handler.hasMessages(NotifyHandler.BILL_FINISH));
		// OrderId becomes a blank and Paycode changes. The final assertion then shows the saved id
		// staying o1 while the pay code becomes p2.
		order.put("OrderId", " ");
		order.put("Paycode", "p2");
		listener.onBillingFinish(104, order);
		// Answers with no order map; the saved tradeId and orderType must come through them
		// unchanged.
		listener.onBillingFinish(401, null);
		listener.onBillingFinish(203, null);
		// Waits up to five seconds for a report starting with "pay ", then a further 100 ms so
		// that work after the report can finish before the looper is idled.
		for (int i = 0; i < 500 && !PayReport.reports.toString().contains("pay "); i++)
			Thread.sleep(10);
		Thread.sleep(100);
		shadowOf(getMainLooper()).idle();

		// Four answers give four messages in order: OnCharged with 1001 twice, OnCancelled with
		// 1003, then OnCharged with 1002. All of them carry o1, the listener's own order id, even
		// when the map's id is blank or absent.
		assertEquals("[Shop.OnCharged(o1:1001), Shop.OnCharged(o1:1001), Shop.OnCancelled(o1:1003), Shop.OnCharged(o1:1002)]", UnityPlayer.sentMessages.toString());
		assertFalse(handler.hasMessages(NotifyHandler.BILL_FINISH));
		// Exactly one pay report comes out of the four answers.
		assertEquals(1, PayReport.reports.stream().filter(r -> r.startsWith("pay ")).count());
		assertEquals("o1 p2 t1 1", OrderInfoBean.orderId + " " + OrderInfoBean.payCode + " " + OrderInfoBean.tradeId + " " + OrderInfoBean.orderType);
	}
}
