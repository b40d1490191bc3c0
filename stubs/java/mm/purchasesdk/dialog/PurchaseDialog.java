// Stand-in for the China Mobile MM billing SDK's order dialog: shows the pay code with buttons
// pay (id 3), cancel (id 4) and close (id 5), all run through ButtonClickListener. Each answer is
// posted to the handler, which hands the first one to the caller's listener on the UI thread.
package mm.purchasesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PurchaseDialog extends Dialog {
	final String orderId;
	final String payCode;
	final PurchaseCallback callback;
	final Handler handler;
	private final Button[] buttons = new Button[3];
	private boolean submitted;
	private boolean answered;

	public PurchaseDialog(Context context, String orderId, String payCode, OnPurchaseListener listener) {
		super(context);
		this.orderId = orderId;
		this.payCode = payCode;
		this.callback = new PurchaseCallback(listener);
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer((PurchaseCallback) msg.obj);
			}
		};
		// Back would leave the order unanswered: only the buttons end it.
		setCancelable(false);
		setTitle("Purchase");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText("Pay code " + payCode);
		layout.addView(text);
		String[] labels = { "Pay", "Cancel", "Close" };
		ButtonClickListener clicks = new ButtonClickListener(this);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(context);
			buttons[i].setId(3 + i);
			buttons[i].setText(labels[i]);
			buttons[i].setOnClickListener(clicks);
			layout.addView(buttons[i]);
		}
		setContentView(layout);
	}

	/** The order awaits the user's choice: neither answered nor sent for payment. */
	boolean hasPendingRequest() {
		return !answered && !submitted;
	}

	/** The form is the order on show: it can be paid while pending and naming a pay code. */
	boolean isFormValid() {
		return hasPendingRequest() && payCode != null && payCode.length() > 0;
	}

	void cancelPurchase() {
		GlobalState.state = 0;
		dismiss();
		callback.setResultCode(Purchase.BILL_CANCEL);
		callback.setResult(null);
		handler.obtainMessage(4, callback).sendToTarget();
	}

	void disableButtons() {
		for (Button button : buttons) {
			button.setEnabled(false);
		}
	}

	/** Marks the order as sent for payment (ActionThread answers it) and says so on the pay button. */
	void submit(View view) {
		submitted = true;
		((Button) view).setText("Paying...");
	}

	private void answer(PurchaseCallback result) {
		if (answered) {
			return;
		}
		answered = true;
		GlobalState.state = 0;
		dismiss();
		result.deliver();
	}
}
