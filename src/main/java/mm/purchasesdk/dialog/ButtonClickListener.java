/*
 * Handles clicks on the purchase dialog's buttons by view id: id 4 cancels a pending request, id 5
 * dismisses the dialog and posts result code 222 with a null result through the dialog's handler,
 * and id 3 starts submission of a valid form.
 */
package mm.purchasesdk.dialog;

import android.os.Message;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final PurchaseDialog dialog;

    ButtonClickListener(final PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case 4:
                // With no pending request, the click does nothing.
                if (this.dialog.hasPendingRequest()) {
                    this.dialog.cancelPurchase();
                    return;
                }
                return;
            case 5:
                GlobalState.state = 0;
                this.dialog.dismiss();
                this.dialog.callback.setResultCode(222);
                this.dialog.callback.setResult(null);
                // The callback is queued to the handler as message 5, so it is handled after this
                // click returns.
                final Message obtainMessage = this.dialog.handler.obtainMessage();
                obtainMessage.what = 5;
                obtainMessage.obj = this.dialog.callback;
                obtainMessage.sendToTarget();
                return;
            case 3:
                // An invalid form falls through to default and is ignored.
                if (this.dialog.isFormValid()) {
                    this.dialog.disableButtons();
                    new ActionThread(this).start();
                    this.dialog.submit(view);
                    return;
                }
            default:
                return;
        }
    }
}
