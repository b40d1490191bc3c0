// Stand-in for the China Mobile MM billing SDK's result holder: carries one order's result code
// and result map to the caller's OnPurchaseListener.
package mm.purchasesdk.dialog;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

class PurchaseCallback {
	private final OnPurchaseListener listener;
	private int resultCode;
	private HashMap<String, String> result;

	PurchaseCallback(OnPurchaseListener listener) {
		this.listener = listener;
	}

	void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	void setResult(HashMap<String, String> result) {
		this.result = result;
	}

	void deliver() {
		listener.onBillingFinish(resultCode, result);
	}
}
