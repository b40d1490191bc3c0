/*
 * Exercises in-app billing end to end: a ShopServer serving stubs/shop-items.json answers the
 * bridge's HTTP requests, PurchaseDialog buttons are clicked under Robolectric, and results are
 * read back as native calls. Purchase and restore results travel through KarismaBridge.pairList
 * and reach the log only when a GameRenderer frame drains them, so engine(expect) pumps the main
 * looper and renders frames until the expected call shows up. Verification results and early
 * failures are logged directly. The static state (pairList, PayReport.reports, Purchase's paid
 * flag and GlobalState.state) is shared across tests and reset in tearDown. A request reaches the
 * server only after useShop.
 */
package com.quanonia.application;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.quanonia.application.billing.MobileMMPayment;
import com.renrengame.pay.log.PayReport;
import com.sun.net.httpserver.HttpServer;

import enginestub.EngineLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.dialog.GlobalState;
import mm.purchasesdk.dialog.PurchaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** MM billing as the engine drives it: KarismaBridge's entry points, the shop server and MM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MobileMMBillingTest
{
	/**
	 * The user id the bridge reports, quoted as it appears in the logged login calls.
	 */
	static final String USER = "\"CHINAMOBILE_MM_SESSION_ID_NULL\"";
	ActivityController<MainActivity> controller;
	ShopServer shop;

	@Before
	public void setUp() throws Exception
	{
		controller = AppHost.launch();
		// Port 0 lets the server pick a free port, which is read back with port().
		shop = new ShopServer(new File("stubs/shop-items.json"), 0);
		shop.start();
		// Drops the start-up calls so each test sees only its own.
		EngineLog.take();
	}

	@After
	public void tearDown()
	{
		shop.stop();
		Purchase.setPaidForTest(false);
		GlobalState.state = 0;
		KarismaBridge.pairList.clear();
		PayReport.reports.clear();
	}

	static void useShop(int port)
	{
		// Points the bridge at the local shop server on port; every test that needs the server
		// calls this first.
		KarismaBridge.variableMethod9("http://127.0.0.1", port, "");
	}

	/** What the engine is handed until it has `expect` (pairs drained by the renderer's frame), and a moment more */
	static String engine(String expect) throws Exception
	{
		StringBuilder got = new StringBuilder();
		// Polls for at most 500 rounds of 10 ms. Once expect has been seen, ten more rounds (about
		// 100 ms) still collect, so an unexpected extra call would show in the result. For
		// example, if expect arrives in round 3, rounds 4 to 13 count more down to 0 and the loop
		// stops.
		for (int i = 0, more = 10; i < 500 && more > 0; i++)
		{
			if (got.toString().contains(expect))
				more--;
			shadowOf(getMainLooper()).idle();
			// A frame is rendered only when pairs are waiting, since the frame is what moves them
			// into the log.
			if (!KarismaBridge.pairList.isEmpty())
				new GameRenderer(null).onDrawFrame(null);
			got.append(EngineLog.take());
			Thread.sleep(10);
		}
		return got.toString();
	}

	/**
	 * Waits up to about 5 s for the latest dialog to be a showing PurchaseDialog, and fails the
	 * test otherwise.
	 */
	static Dialog mmDialog() throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof PurchaseDialog && d.isShowing())
				return d;
			Thread.sleep(10);
		}
		throw new AssertionError("no MM order dialog");
	}

	/**
	 * Starts a purchase of id, clicks the given button of the order dialog, and returns the native
	 * calls up to the purchase result.
	 */
	static String buy(String id, int button) throws Exception
	{
		KarismaBridge.variableMethod(id);
		mmDialog().findViewById(button).performClick();
		return engine("nativeFacebookApp(");
	}

	@Test
	public void productListReachesTheEngineWithPricesInYuan() throws Exception
	{
		KarismaBridge.variableMethod5("coins_small");
		KarismaBridge.variableMethod5("WEAPON_PACK");
		useShop(shop.port());
		// Requests made before useShop wait and are answered once the shop is set. The id asked
		// for as WEAPON_PACK arrives in lower case, with its price formatted in yuan and currency
		// CNY.
		String calls = engine("\"weapon_pack\", \"\u00a515.00\"");
		assertTrue(calls, calls.contains("nativeSendInAppProduct(\"coins_small\", \"coins_small\", \"coins_small\", \"\u00a52.00\", \"CNY\")\n"));
		assertTrue(calls, calls.contains("nativeSendInAppProduct(\"weapon_pack\", \"weapon_pack\", \"weapon_pack\", \"\u00a515.00\", \"CNY\")\n"));
		// Counting the split pieces confirms that each product is sent exactly once.
		assertEquals(calls, 2, calls.split("nativeSendInAppProduct").length - 1);
	}

	@Test
	public void purchaseIsChargedThroughTheMmOrderAndAnswersUnpaid() throws Exception
	{
		useShop(shop.port());
		// Button 3 with the paid flag off ends with result 2, and a click report for the product
		// is logged.
		assertEquals("nativeFacebookApp(2, \"coins_medium\")\n", buy("coins_medium", 3));
		assertTrue(PayReport.reports.toString(), PayReport.reports.toString().contains("click http://stats.example/tlog/clickpay product_id=2"));
	}

	@Test
	public void orderAnswersPaidCancelAndClose() throws Exception
	{
		useShop(shop.port());
		// Button 4 ends with 1 and button 5 with 2; once Purchase's paid flag is set, button 3
		// ends with 0.
		assertEquals("nativeFacebookApp(1, \"coins_small\")\n", buy("coins_small", 4));
		assertEquals("nativeFacebookApp(2, \"coins_small\")\n", buy("coins_small", 5));
		Purchase.setPaidForTest(true);
		assertEquals("nativeFacebookApp(0, \"vip_pass\")\n", buy("vip_pass", 3));
		// The pay report is written after the result reaches the engine, so it is polled for up to
		// about 5 s.
		for (int i = 0; i < 500 && !PayReport.reports.toString().contains("pay "); i++)
			Thread.sleep(10);
		assertTrue(PayReport.reports.toString(), PayReport.reports.toString().contains("pay "));
	}

	@Test
	public void verificationMarksTheItemBoughtAndItThenSucceedsAtOnce() throws Exception
	{
		useShop(shop.port());
		KarismaBridge.variableMethod7("weapon_pack");
		// Successful verification reports 0 and records the item as bought, so the next purchase
		// of it reports 0 without showing an order dialog.
		assertEquals("nativeInappVerification(0, \"weapon_pack\")\n", engine("nativeInappVerification"));
		KarismaBridge.variableMethod("weapon_pack");
		assertEquals("nativeFacebookApp(0, \"weapon_pack\")\n", engine("nativeFacebookApp"));
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PurchaseDialog).count());
	}

	@Test
	public void restoreSendsEachBoughtItemThenAnEmptyOne() throws Exception
	{
		useShop(shop.port());
		KarismaBridge.variableMethod2("");
		// With nothing verified, a restore sends only the empty end marker with code 3.
		assertEquals("nativeFacebookApp(3, \"\")\n", engine("nativeFacebookApp"));
		KarismaBridge.variableMethod7("vip_pass");
		KarismaBridge.variableMethod7("coins_large");
		// Drains the verification calls so that the restore assertion sees only restore calls.
		engine("\"coins_large\"");
		KarismaBridge.variableMethod3();
		// Waits for the end marker to be queued, which shows the restore has finished listing
		// items before the frames drain them.
		for (int i = 0; i < 500 && !KarismaBridge.pairList.contains(Pair.create(3, "")); i++)
			Thread.sleep(10);
		// Only vip_pass is listed even though coins_large was verified too; the list ends with an
		// empty id.
		assertEquals("nativeFacebookApp(3, \"vip_pass\")\nnativeFacebookApp(3, \"\")\n", engine("(3, \"\")"));
	}

	@Test
	public void loginAndBillingState() throws Exception
	{
		KarismaBridge.variableMethod8("LIVE", 0);
		KarismaBridge.InAppLogin();
		KarismaBridge.SetMongoId("mongo1");
		// The three calls log two login-complete calls, with 0 then 1, directly and without
		// renderer frames.
		assertEquals("InAppLoginComplete(0, " + USER + ")\nInAppLoginComplete(1, " + USER + ")\n", EngineLog.take());
		assertEquals(0, KarismaBridge.InAppGetLoginStatus());
		assertEquals(0, KarismaBridge.inAppAvailable());
		assertEquals("CHINAMOBILE_MM_SESSION_ID_NULL", KarismaBridge.GetInAppUserId());
	}

	@Test
	public void lifecycleIsReportedToThePayReport() throws Exception
	{
		PayReport.reports.clear();
		// Waiting 300 ms before pausing gives the onpause report an active time of at least 300.
		Thread.sleep(300);
		controller.pause().stop();
		controller.restart();
		controller.get().quitGame();
		String reports = "";
		// Reports arrive asynchronously, so they are re-read every 10 ms for up to 500 rounds
		// until all three kinds appear.
		for (int i = 0; i < 500 && !(reports.contains("onpause") && reports.contains("onresume") && reports.contains("gameexit")); i++, Thread.sleep(10))
			reports = String.join("\n", PayReport.reports);
		Matcher pause = Pattern.compile("data http://stats.example/tlog/onpause product_id=\\S+ activeTime=(\\d+)").matcher(reports);
		assertTrue(reports, pause.find() && Long.parseLong(pause.group(1)) >= 300);
		assertTrue(reports, reports.contains("data http://stats.example/tlog/onresume"));
		assertTrue(reports, reports.contains("data http://stats.example/tlog/gameexit"));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void purchaseFailsAtOnceBeforeServerParamsOrWithoutDeviceId()
	{
		// Before useShop, the purchase fails at once through pairList with code 2, and the
		// verification logs 1 directly, with no server round-trip.
		KarismaBridge.variableMethod("coins_small");
		KarismaBridge.variableMethod7("coins_small");
		shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// A fresh MobileMMPayment reads the null device id, so the purchase fails at once even
		// with the shop set.
		controller.get().billing = new MobileMMPayment();
		useShop(shop.port());
		KarismaBridge.variableMethod("vip_pass");
		// No frame has run, so both failures are still queued in pairList.
		assertEquals("[Pair{2 coins_small}, Pair{2 vip_pass}]", KarismaBridge.pairList.toString());
		assertEquals("nativeInappVerification(1, \"coins_small\")\n", EngineLog.take());
	}

	@Test
	public void serverRefusalAndBadAnswersFailOnce() throws Exception
	{
		useShop(shop.port());
		KarismaBridge.variableMethod("sword");
		// An id the shop doesn't know fails both the purchase (2) and the verification (1).
		assertEquals("nativeFacebookApp(2, \"sword\")\n", engine("nativeFacebookApp"));
		KarismaBridge.variableMethod7("sword");
		assertEquals("nativeInappVerification(1, \"sword\")\n", engine("nativeInappVerification"));

		// A one-element array lets the handler read whichever answer the loop set last. Each entry
		// is a three-digit status, a space, then the body: "500 {}" sends status 500 with body {}.
		String[] answer = { "200 {}" };
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] body = answer[0].substring(4).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(answer[0].substring(0, 3)), body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		try
		{
			useShop(bad.getAddress().getPort());
			// missing itemExists, missing product_id, HTTP error: the purchase fails once
			for (String a : new String[] { "200 {}", "200 {\"itemExists\":false}", "500 {}" })
			{
				answer[0] = a;
				KarismaBridge.variableMethod("coins_small");
				assertEquals(a, "nativeFacebookApp(2, \"coins_small\")\n", engine("nativeFacebookApp"));
			}
			// missing userId, another user, HTTP error: verification fails once
			for (String a : new String[] { "200 {}", "200 {\"userId\":\"mobilemm0\"}", "500 {}" })
			{
				answer[0] = a;
				KarismaBridge.variableMethod7("coins_small");
				assertEquals(a, "nativeInappVerification(1, \"coins_small\")\n", engine("nativeInappVerification"));
			}
		}
		finally
		{
			bad.stop(0);
		}
	}
}
