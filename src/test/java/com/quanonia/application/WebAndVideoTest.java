/*
 * Checks how KarismaBridge's web view and video calls place their views over the game and share
 * touches and the back key with the engine; external links, mail and the render scale are covered
 * too. The web view lives in overlayLayout and the video in keyboardLayout. Each layout is added
 * to contentLayout while open and removed on close, which logs a close call. Tests call idle()
 * after opening so the posted views appear. EngineDialogsTest.engine runs the render and
 * processHTML calls as FutureTasks whose completion the tests await.
 */
package com.quanonia.application;

import static com.quanonia.application.EngineDialogsTest.engine;
import static com.quanonia.application.EngineDialogsTest.idle;
import static com.quanonia.application.EngineDialogsTest.until;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.meltavex.mobilemm.digitallegends.respawnables.R;
import com.util.BillingConstants;

import enginestub.EngineLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class WebAndVideoTest
{
	MainActivity a;
	/**
	 * Coordinates, as "x,y", that the web view receives; its listener returns add's result (true),
	 * so it consumes every touch it gets.
	 */
	final List<String> webTouches = new ArrayList<String>();

	@Before
	public void launch()
	{
		a = AppHost.launch().get();
		EngineLog.take();
	}

	@After
	public void restore()
	{
		// mScaleFactor is static and outlives the activity; resetting it keeps a scale set here
		// from reaching other tests.
		KarismaBridge.mScaleFactor = 1;
	}

	/** What the engine receives for a touch down at (x, y) on the activity */
	String touch(float x, float y)
	{
		// A single down at (x, y); the result is everything logged since the last take.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return EngineLog.take();
	}

	/** Opens the web view at (10, 20), 200 x 100, and loads the page */
	WebView openWebView()
	{
		KarismaBridge.TranslateScaleWebView(10, 20, 200, 100);
		// The trailing newline is dropped: the page loaded later is the URL without it.
		KarismaBridge.OpenURL("http://127.0.0.1/news\n", false);
		idle();
		WebView web = (WebView) a.overlayLayout.getChildAt(0);
		// Replaces the page's listener so that touches given to it are recorded and consumed.
		web.setOnTouchListener((v, e) -> webTouches.add(e.getX() + "," + e.getY()));
		return web;
	}

	/**
	 * A full back press: down, then up.
	 */
	void back()
	{
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openUrlShowsTheWebViewInPlaceAndTheEngineHearsOfIt() throws Exception
	{
		WebView web = openWebView();
		assertEquals(a.contentLayout, a.overlayLayout.getParent());
		// The view first shows a loading page and loads the URL only after a delay; 250 ms of
		// main-looper time is enough for that.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Loading..."));
		assertEquals(null, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());

		int w = KarismaBridge.getWidth(), h = KarismaBridge.getHeight();
		// The placing animation maps the full w x h layout onto the requested rectangle (10, 20)
		// to (210, 120): it scales by 200/w and 100/h, then moves by (10, 20).
		Animation place = a.overlayLayout.getAnimation();
		place.initialize(w, h, w, h);
		Transformation t = new Transformation();
		place.getTransformation(place.getStartTime() + 1, t);
		float[] corners = { 0, 0, w, h };
		t.getMatrix().mapPoints(corners);
		assertArrayEquals(new float[] { 10, 20, 210, 120 }, corners, 0.01f);

		assertEquals("", touch(60, 70));
		// (60, 70) lies 50, 50 inside the place, and the page gets that point scaled back to full
		// size; with w 800 it sees x = 200.
		assertEquals(List.of(50f * w / 200 + "," + 50f * h / 100), webTouches);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Refusing returns true and leaves the open page loaded; the engine is told each refused
		// URL without its line endings.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next\r\n"));
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		// a second refusal also reloads the page that is open, not the refused one
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/later"));
		assertEquals("nativeShouldOverrideUrlLoading(\"http://127.0.0.1/next\")\nnativeShouldOverrideUrlLoading(\"http://127.0.0.1/later\")\n", EngineLog.take());
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());

		client.onPageFinished(web, "http://127.0.0.1/news");
		// When the page finishes, the view runs script that hands the page's HTML to the HTMLOUT
		// interface.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
		Object page = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Method processHtml = page.getClass().getMethod("processHTML", String.class);
		processHtml.setAccessible(true);
		String html = "<head></head><body><div data-rn-mobile-id=\"gm42\">Hi</div></body>";
		// processHTML runs through engine() and is awaited for up to 5 s. It stores the HTML for
		// GetHTMLFromWebView and sends the data-rn-mobile-id value to nativeGMReceiver.
		engine(Executors.callable(() -> { try { processHtml.invoke(page, html); } catch (Exception e) { throw new RuntimeException(e); } })).get(5, SECONDS);
		assertEquals(html, KarismaBridge.GetHTMLFromWebView());
		assertEquals("nativeGMReceiver(\"gm42\")\n", EngineLog.take());

		KarismaBridge.closeWebView();
		assertEquals(-1, a.contentLayout.indexOfChild(a.overlayLayout));
		assertEquals("nativeSendWebViewClosed()\n", EngineLog.take());
	}

	@Test
	public void webViewTakesTouchesInsideItsPlaceScaledAndBackClosesIt()
	{
		openWebView();
		int w = KarismaBridge.getWidth(), h = KarismaBridge.getHeight();
		// The place covers x from 10 to 209 and y from 20 to 119. Its left and top edges belong to
		// the page; the right and bottom edges and everything outside go to the engine unscaled.
		assertEquals("", touch(10, 20));
		assertEquals("", touch(209, 119));
		assertEquals("nativeOnTouchEvent(1, 210, 70, 0)\n", touch(210, 70));
		assertEquals("nativeOnTouchEvent(1, 60, 120, 0)\n", touch(60, 120));
		assertEquals("nativeOnTouchEvent(1, 9, 70, 0)\n", touch(9, 70));
		// The corner touches arrive at 0,0 and at 199/200 and 99/100 of full size.
		assertEquals(List.of("0.0,0.0", 199f * w / 200 + "," + 99f * h / 100), webTouches);

		back();
		assertEquals(-1, a.contentLayout.indexOfChild(a.overlayLayout));
		assertEquals("nativeSendWebViewClosed()\n", EngineLog.take());
	}

	@Test
	public void externalLinksAndMailLeaveTheGame()
	{
		KarismaBridge.OpenURL("http://127.0.0.1/shop", true);
		Intent view = shadowOf(a).getNextStartedActivity();
		// With the second argument true, the URL opens outside the game through an ACTION_VIEW
		// intent.
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/shop", view.getAction() + " " + view.getDataString());

		for (String app : new String[] { "com.android.bluetooth", "com.example.mail" })
		{
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Send";
			info.activityInfo.nonLocalizedLabel = app;
			// Two apps answer a text/html send: the Bluetooth package and a mail app.
			shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), info);
		}
		KarismaBridge.openMail("player@example.com", "Hello", "Text");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser targets the mail app only; the Bluetooth target is left out and no extra
		// initial intents are offered.
		assertEquals("com.example.mail", mail.getPackage());
		assertEquals("player@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	VideoView play()
	{
		KarismaBridge.PlayAndroidVideoFullScreen("intro.mp4", 30, 40, 200, 100);
		idle();
		// The video view is the first child of keyboardLayout.
		return (VideoView) a.keyboardLayout.getChildAt(0);
	}

	void assertVideoClosed()
	{
		assertEquals(-1, a.contentLayout.indexOfChild(a.keyboardLayout));
		assertEquals(0, a.keyboardLayout.getChildCount());
		assertEquals("nativeVideoClosed()\n", EngineLog.take());
	}

	@Test
	public void videoPlaysFromRawAndClosesOnBackStopOrCompletion()
	{
		VideoView video = play();
		assertEquals(a.contentLayout, a.keyboardLayout.getParent());
		// The rectangle's position is applied as keyboardLayout's left and top padding.
		assertEquals(30 + "," + 40, a.keyboardLayout.getPaddingLeft() + "," + a.keyboardLayout.getPaddingTop());
		// The file name picks the raw resource of the same name, which is played by its resource
		// URI.
		assertEquals("android.resource://" + BillingConstants.packageName + "/" + R.raw.intro, shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		back();
		assertVideoClosed();

		play();
		KarismaBridge.StopAndroidVideo();
		assertVideoClosed();

		// Completion closes the video just as back and StopAndroidVideo do, and a later play
		// starts again.
		shadowOf(play()).getOnCompletionListener().onCompletion(null);
		assertVideoClosed();
		assertEquals(ShadowVideoView.START, shadowOf(play()).getCurrentVideoState());
	}

	@Test
	public void videoKeepsTouchesStrictlyInsideItsRectangle()
	{
		play();
		// Unlike the web view, the video keeps only touches strictly inside (30, 40) to (230,
		// 140); all four edges pass to the engine.
		assertEquals("", touch(31, 41));
		assertEquals("", touch(229, 139));
		assertEquals("nativeOnTouchEvent(1, 30, 70, 0)\n", touch(30, 70));
		assertEquals("nativeOnTouchEvent(1, 230, 70, 0)\n", touch(230, 70));
		assertEquals("nativeOnTouchEvent(1, 100, 40, 0)\n", touch(100, 40));
		assertEquals("nativeOnTouchEvent(1, 100, 140, 0)\n", touch(100, 140));
	}

	@Test
	public void renderAppliesAQueuedScaleOnTheUiThread() throws Exception
	{
		// The scale is queued, not applied at once.
		KarismaBridge.SetRenderScale(0.5f);
		FutureTask<Object> render = engine(Executors.callable(KarismaBridge::render));
		Thread.sleep(50);
		// After 50 ms the render has not finished; it completes only after the queued scale is
		// applied on the UI thread, and until() then waits for it.
		assertFalse(render.isDone());
		until(render::isDone);
		assertEquals(KarismaBridge.mWidth / 2 + "x" + KarismaBridge.mHeight / 2, KarismaBridge.getWidth() + "x" + KarismaBridge.getHeight());
		// Touch coordinates are now halved too: (100, 40) arrives as (50, 20).
		assertEquals("nativeOnTouchEvent(1, 50, 20, 0)\n", touch(100, 40));
		engine(Executors.callable(KarismaBridge::render)).get(5, SECONDS);
		// A render with nothing queued finishes and logs nativeRender.
		assertEquals("nativeRender()\n", EngineLog.take());
	}
}
