// Stand-in for the China Mobile MM billing SDK's shared order state.
package mm.purchasesdk.dialog;

public class GlobalState {
	/** 1 while an order dialog awaits its answer, 0 once the answer is handed to the listener. */
	public static volatile int state = 0;
}
