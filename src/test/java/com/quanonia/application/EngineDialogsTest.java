package com.quanonia.application;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.util.BillingConstants;

import enginestub.EngineLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the dialogs, text queries, toasts and exit that the engine raises through
 * KarismaBridge and MainActivity. Engine calls run on their own threads through engine, while
 * dialog work posted to the main looper runs only when idle drains it. So the helpers idle before
 * reading a dialog and after clicking, and until polls with idling. answer combines these pieces
 * to show that an engine call blocks until the user presses a button.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest
{
	MainActivity a;
	/**
	 * Tests switch this static, so its launch-time value is saved and put back afterwards.
	 */
	boolean debugLogging;

	/** Starts the activity as a fresh process would */
	@Before
	public void launch()
	{
		a = AppHost.launch().get();
		debugLogging = BillingConstants.debugLogging;
		// Drains the launch's engine calls so that only each test's own calls are seen later.
		EngineLog.take();
	}

	@After
	public void restore()
	{
		BillingConstants.debugLogging = debugLogging;
	}

	static void idle()
	{
		// Runs the tasks posted to the main looper; UI work requested from engine threads happens
		// only then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls into the program from a thread of its own, as the engine does */
	static <T> FutureTask<T> engine(Callable<T> call)
	{
		// A FutureTask lets the caller both wait with a timeout and check isDone without blocking.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	static void until(BooleanSupplier done) throws InterruptedException
	{
		// Up to 300 rounds of 10 ms, about three seconds, idling each time because the condition
		// usually waits on posted UI work.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
		{
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static AlertDialog latest()
	{
		// Idles first so that a dialog posted from another thread is already shown.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Title, message and positive button of a dialog */
	static String text(AlertDialog d)
	{
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage() + "|" + d.getButton(BUTTON_POSITIVE).getText();
	}

	static void click(Dialog d, int button)
	{
		((AlertDialog) d).getButton(button).performClick();
		idle();
	}

	String s(int id)
	{
		return a.getString(id);
	}

	/** The dialogs with texts of their own, keyed by type: title|message|OK */
	String[] expected()
	{
		// The entries follow dialog types 1, 2, 3 and 8, then generic error, whose title and
		// message use the same string.
		String ok = "|" + s(MainActivity.getOkId());
		return new String[] {
				s(MainActivity.getCannotConnectTitleId()) + "|" + s(MainActivity.getCannotConnectMessageId()) + ok,
				s(MainActivity.getBillingNotSupportedTitleId()) + "|" + s(MainActivity.getBillingNotSupportedMessageId()) + ok,
				"|" + s(MainActivity.getNoInternetStringId()) + ok,
				s(MainActivity.getNoBillingSupportedTitleId()) + "|" + s(MainActivity.getNoBillingSupportedId()) + ok,
				s(MainActivity.getGenericErrorId()) + "|" + s(MainActivity.getGenericErrorId()) + ok };
	}

	int indicators()
	{
		int n = 0;
		for (int i = 0; i < a.contentLayout.getChildCount(); i++)
			n += a.contentLayout.getChildAt(i) instanceof LoadingIndicatorView ? 1 : 0;
		return n;
	}

	@Test
	public void newTextQueryOpensTheEntryDialogAndOkStoresTheText() throws Exception
	{
		// Runs on an engine thread and returns a handle; the initial text keeps only its letters
		// and digits, so "ab-1 c" becomes "ab1c", and 10 and 20 become the window position.
		int handle = engine(() -> KarismaBridge.NewTextQuery("Your name", "Done", "ab-1 c", 10, 20, "name")).get(5, SECONDS);
		AlertDialog d = latest();
		EditText input = (EditText) shadowOf(d).getView();
		assertEquals("Your name||Done", text(d));
		assertEquals("ab1c", input.getText().toString());
		assertEquals(10, d.getWindow().getAttributes().x);
		assertEquals(20, d.getWindow().getAttributes().y);
		assertEquals(1, KarismaBridge.IsQueryActive(handle));
		// The stamp is the millisecond clock cast to int, so it is compared within a minute rather
		// than exactly.
		assertTrue(Math.abs((int) System.currentTimeMillis() - KarismaBridge.GetQueryTimeStamp(handle)) < 60000);

		// The filter holds for typed text too: appending "x y!" leaves "ab1cxy".
		input.getText().append("x y!");
		click(d, BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertEquals("ab1cxy", KarismaBridge.GetQueryText(handle));
		assertEquals(0, KarismaBridge.IsQueryActive(handle));
		// An unknown handle answers empty text, inactive and a zero stamp.
		assertEquals("", KarismaBridge.GetQueryText(handle + 1));
		assertEquals(0, KarismaBridge.IsQueryActive(handle + 1) + KarismaBridge.GetQueryTimeStamp(handle + 1));
	}

	/** Calls from the engine's thread, answers the message dialog with button, and returns what the call returned */
	Object answer(Callable<?> call, String message, int button) throws Exception
	{
		FutureTask<?> task = engine(call);
		// Waits until the dialog carrying this message is the one showing.
		until(() -> latest().isShowing() && message.equals(shadowOf(latest()).getMessage()));
		// After 50 ms the engine call must still be pending, which shows it blocks until a button
		// is pressed.
		Thread.sleep(50);
		assertFalse(task.isDone());
		click(latest(), button);
		return task.get(5, SECONDS);
	}

	@Test
	public void engineMessagesWaitForYesOrNo() throws Exception
	{
		// No on a raised error keeps the activity running; with debug logging on, No on an assert
		// returns false.
		answer(Executors.callable(() -> KarismaBridge.onRaiseError("raised")), "raised", BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		BillingConstants.debugLogging = true;
		assertEquals(false, answer(() -> KarismaBridge.onNativeAssertFailed("assert"), "assert", BUTTON_NEGATIVE));
		assertFalse(a.isFinishing());
		BillingConstants.debugLogging = false;
		// Yes on a native exception finishes the activity, yet a later assert still gets its
		// dialog and Yes returns true.
		answer(Executors.callable(() -> KarismaBridge.onNativeException("thrown")), "thrown", BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(true, answer(() -> KarismaBridge.onNativeAssertFailed("assert 2"), "assert 2", BUTTON_POSITIVE));
	}

	@Test
	public void errorDialogsShowTheirTextsAndOkQuits()
	{
		String[] e = expected();
		// Types 1, 2, 3, 8 and 5 match the expected entries in order; only the last dialog's OK is
		// pressed, and it quits.
		int[] types = { 1, 2, 3, 8, 5 };
		for (int i = 0; i < types.length; i++)
		{
			a.showErrorDialog(types[i]);
			assertEquals(e[i], text(latest()));
		}
		assertFalse(a.isFinishing());
		click(latest(), BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void startScreensShowAndGo() throws Exception
	{
		AlertDialog retry = null;
		// The launch already left the GL 2.0 required dialog showing; it is kept and clicked at
		// the end.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && s(MainActivity.getEglGl20RequiredId()).equals(shadowOf((AlertDialog) d).getMessage()))
				retry = (AlertDialog) d;
		assertEquals(s(MainActivity.getExitStringId()), retry.getButton(BUTTON_POSITIVE).getText().toString());

		// The start dialog fragment is read through reflection.
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("startDialog");
		field.setAccessible(true);
		EngineStartDialogFragment f = (EngineStartDialogFragment) field.get(a);
		f.showStartingEngine();
		// Showing the starting-engine screen adds one loading indicator beside its dialog.
		assertEquals(1, indicators());
		assertEquals(s(MainActivity.getStartingEngineId()), shadowOf(latest()).getMessage());
		// The dismissal is requested from an engine thread but takes effect on the main looper,
		// hence the until.
		engine(Executors.callable(KarismaBridge::onNativeDimissDialog)).get(5, SECONDS);
		until(() -> indicators() == 0 && !latest().isShowing());
		assertEquals(0, indicators());
		assertFalse(latest().isShowing());

		f.showStartingEngine();
		a.dismissStartDialogLater();
		until(() -> indicators() == 0 && !latest().isShowing());

		// The exit popup shows the starting-engine message; a second request adds no dialog and
		// keeps a single indicator.
		KarismaBridge.ShowPopupExitGame();
		assertEquals(s(MainActivity.getStartingEngineId()), shadowOf(latest()).getMessage());
		assertTrue(latest().isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		KarismaBridge.ShowPopupExitGame();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(1, indicators());

		click(retry, BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void showDialogByIdShowsEachQueuedTypeInTurn()
	{
		String[] e = expected();
		// Through showDialogById type 0 gives the generic error; each dialog is closed by its
		// button before the next is shown.
		int[] types = { 1, 2, 3, 8, 0 };
		for (int i = 0; i < types.length; i++)
		{
			a.showDialogById(types[i]);
			assertEquals(e[i], text(latest()));
			click(latest(), BUTTON_POSITIVE);
			assertFalse(latest().isShowing());
		}
		// Type 6 is the storage error with an exit button, and pressing it neither leaves it
		// showing nor finishes.
		a.showDialogById(6);
		assertEquals("|" + s(MainActivity.getErrorSdcardStringId()) + "|" + s(MainActivity.getExitStringId()), text(latest()));
		click(latest(), BUTTON_POSITIVE);
		assertFalse(latest().isShowing() || a.isFinishing());

		// Types 4 and 5 each keep the starting screen up, so it needs two dismissals; type 3 waits
		// and shows only after both.
		a.showDialogById(4);
		a.showDialogById(5);
		a.showDialogById(3);
		assertEquals(s(MainActivity.getStartingEngineId()), shadowOf(latest()).getMessage());
		a.dismissStartDialog();
		idle();
		assertEquals(1, indicators());
		a.dismissStartDialog();
		idle();
		assertEquals(0, indicators());
		assertEquals(e[2], text(latest()));
		click(latest(), BUTTON_POSITIVE);

		// Type 9 is the GL 2.0 dialog, and its exit button finishes the activity.
		a.showDialogById(9);
		assertEquals("|" + s(MainActivity.getEglGl20RequiredId()) + "|" + s(MainActivity.getExitStringId()), text(latest()));
		click(latest(), BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		a.showDialogById(7);
		assertTrue(latest().isShowing());
		// Type 7 shows a dialog whose window now holds the content layout.
		assertEquals(latest().getWindow().getDecorView(), a.contentLayout.getRootView());
	}

	@Test
	public void toastShowsAndExitApplicationQuits()
	{
		KarismaBridge.ToastMsg("Saved");
		// The toast is posted to the main looper, so it only appears after idling.
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		KarismaBridge.ExitApplication();
		assertTrue(a.isFinishing());
	}
}
