// Stand-in for the China Mobile MM billing SDK's entry point: order() shows a PurchaseDialog and the
// answer comes through the caller's OnPurchaseListener. No money can be taken here, so paying
// answers BILL_NOT_PAID; only a test's own call to setPaidForTest(true) makes it answer
// BILL_ORDER_OK.
package mm.purchasesdk;

import android.content.Context;

import java.util.UUID;

import mm.purchasesdk.dialog.GlobalState;
import mm.purchasesdk.dialog.PurchaseDialog;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int BILL_ORDER_OK = 102;
	public static final int BILL_NOT_PAID = 203;
	public static final int INIT_NO_APP_INFO = 204;
	public static final int BILL_NOT_INITIALISED = 205;
	/** Set by the dialog's close button. */
	public static final int BILL_CLOSED = 222;
	public static final int BILL_CANCEL = 401;

	private static Purchase instance;
	private static volatile boolean paidForTest;
	private String appId;
	private String appKey;
	private boolean initialised;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** Test hook: while true, the pay button answers BILL_ORDER_OK instead of BILL_NOT_PAID. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static boolean isPaidForTest() {
		return paidForTest;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case BILL_ORDER_OK:
			return "paid";
		case BILL_NOT_PAID:
			return "not paid";
		case INIT_NO_APP_INFO:
			return "app id or app key missing";
		case BILL_NOT_INITIALISED:
			return "not initialised";
		case BILL_CLOSED:
			return "dialog closed";
		case BILL_CANCEL:
			return "cancelled by the user";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Answers at once: the SDK is ready when setAppInfo gave a non-empty id and key. */
	public void init(Context context, OnPurchaseListener listener) {
		initialised = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		listener.onInitFinish(initialised ? INIT_OK : INIT_NO_APP_INFO);
	}

	/**
	 * Must run on the UI thread. Returns the new order's id at once; the result follows through
	 * the listener once the user answers the dialog.
	 */
	public String order(Context context, String payCode, OnPurchaseListener listener) {
		String orderId = UUID.randomUUID().toString().replace("-", "");
		if (!initialised) {
			listener.onBillingFinish(BILL_NOT_INITIALISED, null);
			return orderId;
		}
		GlobalState.state = 1;
		new PurchaseDialog(context, orderId, payCode, listener).show();
		return orderId;
	}
}
