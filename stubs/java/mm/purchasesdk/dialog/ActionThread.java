// Stand-in for the China Mobile MM billing SDK's payment worker: answers the pay button off the
// UI thread. No money can be taken here, so it answers BILL_NOT_PAID unless a test has called
// Purchase.setPaidForTest(true).
package mm.purchasesdk.dialog;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

class ActionThread extends Thread {
	private final ButtonClickListener listener;

	ActionThread(ButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		PurchaseDialog dialog = listener.dialog;
		HashMap<String, String> result = null;
		if (Purchase.isPaidForTest()) {
			result = new HashMap<String, String>();
			result.put("OrderId", dialog.orderId);
			result.put("Paycode", dialog.payCode);
			dialog.callback.setResultCode(Purchase.BILL_ORDER_OK);
		} else {
			dialog.callback.setResultCode(Purchase.BILL_NOT_PAID);
		}
		dialog.callback.setResult(result);
		dialog.handler.obtainMessage(3, dialog.callback).sendToTarget();
	}
}
