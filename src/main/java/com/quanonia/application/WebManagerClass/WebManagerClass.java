/*
 * Shows a WebView inside the activity's overlay layout and places it by scaling and translating
 * the whole overlay. It also relays page events to native code through KarismaBridge. showWebView
 * builds a new WebView on the UI thread, shows a placeholder page, attaches the overlay and loads
 * the stored URL after a short delay. This class is also the view's WebViewClient: every
 * navigation passes through nativeShouldOverrideUrlLoading, and each finished page is read back
 * into mHTMLCode through the HTMLOUT JavaScript interface. Touches must be forwarded through
 * dispatchTouchEvent, while ForceCloseWebView, hideWebView and onBackPressed detach the view and
 * report webviewClosed.
 */
package com.quanonia.application.WebManagerClass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanonia.application.KarismaBridge;
import com.quanonia.application.MainActivity;

public class WebManagerClass extends WebViewClient{

	MainActivity 	mActivity					= null; 	
	WebView 		webview						= null;
	/**
	 * Target rectangle in screen pixels, set by TranslateScaleWebView. dispatchTouchEvent reads it
	 * at once, but the drawn position only changes on the next showWebView call.
	 */
	public int		mWebViewXPos				= 0;
	public int		mWebViewYPos				= 0;
	public int		mWebViewWidth				= KarismaBridge.getWidth();
	public int		mWebViewHeigth				= KarismaBridge.getHeight();
	String 			mURL						= "";
	public String	mHTMLCode					= "";
	/**
	 * Checked by onLoadResource; showWebView resets it to false.
	 */
	boolean			lExiting					= false;
	/**
	 * Kept so the inner Runnable can pass this instance as the WebViewClient.
	 */
	final WebManagerClass self;

	
	public WebManagerClass(MainActivity Activity)
	{
		mActivity = Activity;
		self = this;
	}
	
	/**
	 * Returns false when the view is not in the overlay. webviewClosed is reported only when the
	 * overlay was still in contentLayout, so a second call reports nothing and returns false.
	 */
	public boolean ForceCloseWebView()
	{
		boolean lResult = true;	
		boolean lExists = mActivity.overlayLayout.indexOfChild(webview) >= 0;
		
		if(lExists)
		{
			webview.requestFocus(View.FOCUS_UP);
			mActivity.overlayLayout.removeView(webview);
			
			int overlayIndex = mActivity.contentLayout.indexOfChild(mActivity.overlayLayout);
			if (overlayIndex >= 0 )
			{
				mActivity.contentLayout.removeView(mActivity.overlayLayout);
				KarismaBridge.webviewClosed();
			}			
		}
		else
		{
			lResult = false;
		}
		
		return lResult;
	}
	
	public void TranslateScaleWebView(int aX, int aY, int aWidth, int aHeight)
	{
		mWebViewXPos	 = aX;
		mWebViewYPos	 = aY;
		mWebViewWidth	 = aWidth;
		mWebViewHeigth	 = aHeight;
	}
	
	/**
	 * Forwards a touch only when it lands inside the target rectangle, rescaling it because the
	 * WebView keeps full-screen size and is only drawn scaled. Returns false outside the rectangle
	 * or when no view is shown.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean lResult = false;
		
		boolean lExists = (mActivity.overlayLayout.indexOfChild(webview) >= 0);
		
		if (lExists)
		{
			if( 	(event.getX() >= mWebViewXPos) 	&&
					(event.getX() < mWebViewXPos + mWebViewWidth) 	&&
					(event.getY() >= mWebViewYPos) 		&& 
					(event.getY() < mWebViewYPos + mWebViewHeigth)
			)
			{
				// Example: with a screen width of 1280 and a rectangle at x 100 with width 640, a
				// touch at x 420 becomes (420-100)*1280/640 = 640 in the view's own coordinates. Y
				// uses the same formula with the height.
				double xpos = event.getX();
				xpos = xpos - mWebViewXPos;
				xpos = xpos * KarismaBridge.getWidth();
							
				double ypos = event.getY();
				ypos = ypos - mWebViewYPos;
				ypos = ypos * KarismaBridge.getHeight();
				
				xpos = xpos / mWebViewWidth;
				ypos = ypos / mWebViewHeigth;
				// setLocation changes the caller's event object, so its coordinates stay rewritten
				// after this returns.
				event.setLocation((float)xpos,(float)ypos);
				lResult=  webview.dispatchTouchEvent(event);				
			}																					
		}
		return lResult;
	}
	
	/**
	 * Gives the same result as ForceCloseWebView; the extra check only skips the call when the
	 * view is absent, where ForceCloseWebView would also return false.
	 */
	public boolean hideWebView() 
	{
		boolean lResult = false;
		boolean lExists = mActivity.overlayLayout.indexOfChild(webview) >= 0;
					
		if (lExists)
		{
			lResult = ForceCloseWebView();			
		}
				
		return lResult;
	}
	
	public boolean onBackPressed()
	{
		return ForceCloseWebView();
	}
	
	/**
	 * Closes the view when the placeholder page loads while lExiting is set, comparing both the
	 * percent-encoded and plain forms of its URL. It blanks the page first, then detaches like
	 * ForceCloseWebView.
	 */
	@Override
	public void onLoadResource (WebView view,
            String url)
	{
		String lLoadingURLEncoded = "data:text/html;null,%3Chtml%3E%3Cbody%3E%3Ch1%3ELoading...%3C/h1%3E%3C/body%3E%3C/html%3E";
		String lLoadingURL = "data:text/html,<html><body><h1>Loading...</h1></body></html>";
		
		boolean lExists = mActivity.overlayLayout.indexOfChild(webview) >= 0;
		boolean lIsLoadingPage = url.compareTo(lLoadingURLEncoded) == 0 || url.compareTo(lLoadingURL) ==0;
		
		if (lIsLoadingPage && lExiting && lExists)
		{
			webview.requestFocus(View.FOCUS_UP);
			webview.loadData("<html></html>", "text/html",null);
			mActivity.overlayLayout.removeView(webview);
			int overlayIndex = mActivity.contentLayout.indexOfChild(mActivity.overlayLayout);
			
			if (overlayIndex >=0)
			{
				mActivity.contentLayout.removeView(mActivity.overlayLayout);
				KarismaBridge.webviewClosed();
			}
		}
		
	}
	
	@Override
	public void onPageFinished(
			WebView view,
			String url)
	{	
		// Calls HTMLOUT.processHTML with the page's inner HTML wrapped in head tags. This depends
		// on showWebView enabling JavaScript and registering the interface under that name.
		view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}
		
	/**
	 * Always returns true, so the WebView never navigates by itself. Native code approves the
	 * cleaned URL; on refusal the previous URL is restored and reloaded.
	 */
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, 
				              String url)
	{
		String lPreviousURL = mURL;
		
		// Carriage returns and line feeds are stripped before the URL is checked or stored.
		mURL = url.replaceAll("(\\r|\\n)","");
		boolean lResult = KarismaBridge.nativeShouldOverrideUrlLoading(mURL);
		
		if (lResult)
		{			
			view.loadUrl(mURL);
		}
		else
		{
			mURL = lPreviousURL;
			view.loadUrl(lPreviousURL);
		}
		
		return true;
	}
	
	/**
	 * Can be called from any thread: fields are set at once and view work is posted to the UI
	 * thread. Any earlier WebView is removed and destroyed, so only one exists at a time.
	 */
	public void showWebView(String url)
	{				
		mHTMLCode = "";
		mURL = url.replaceAll("(\\r|\\n)","");
		
		mActivity.runOnUiThread(new Runnable() {
			
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				if (webview != null)
				{
					mActivity.overlayLayout.removeView(webview);
					webview.destroy();
				}
				webview = new WebView(mActivity);
				webview.setWebViewClient(self);
				
				webview.addJavascriptInterface(new HtmlOutInterface(), "HTMLOUT");

				webview.getSettings().setJavaScriptEnabled(true);
				
				webview.getSettings().setDomStorageEnabled(true);
				
				// Placeholder shown until the delayed load; onLoadResource matches the URL this
				// produces.
				String webViewLoadPage = "<html><body><h1>Loading...</h1></body></html>";		
				webview.loadData(webViewLoadPage, "text/html",null);
							
				webview.requestFocus(View.FOCUS_DOWN);
				
				AnimationSet set = new AnimationSet(true);
				
				Animation animation;
				
				// A zero size falls back to the full screen, which gives a scale of 1.
				if(mWebViewWidth == 0)
					mWebViewWidth = KarismaBridge.getWidth();
				if(mWebViewHeigth == 0)
					mWebViewHeigth = KarismaBridge.getHeight();
				
				// Example: a width of 640 on a 1280-pixel screen gives 0.5. The zero-duration
				// animations with fill-after apply the scale and move at once and keep them.
				float ScaleFactorX = (float) mWebViewWidth / KarismaBridge.getWidth();
				float ScaleFactorY = (float) mWebViewHeigth / KarismaBridge.getHeight();
				animation = new ScaleAnimation(1.0f, ScaleFactorX, 1.0f, ScaleFactorY );
				animation.setDuration(0);
				animation.setFillAfter(true);
				set.addAnimation(animation);
				    
				 animation = new TranslateAnimation(0, mWebViewXPos, 0,mWebViewYPos);
				 animation.setDuration(0);
				 animation.setFillAfter(true);
				 set.addAnimation(animation);	
						     
				 set.setFillAfter(true);
				 mActivity.overlayLayout.startAnimation(set); 
				 
				 lExiting = false;
				 // The view was just created, so this index is always negative. The overlay is
				 // added to contentLayout only when missing, which avoids adding it twice.
				 int lWebViewIndex = mActivity.overlayLayout.indexOfChild(webview);
				 
				if (lWebViewIndex < 0)
				{
					 int overlayIndex = mActivity.contentLayout.indexOfChild(mActivity.overlayLayout);
				
					if (overlayIndex < 0 )
					{
						mActivity.contentLayout.addView(mActivity.overlayLayout);
					}

					 mActivity.overlayLayout.addView(webview);
					 mActivity.overlayLayout.setVisibility(View.VISIBLE);
					 mActivity.overlayLayout.bringToFront();
				}
					
				// The Handler is created on the UI thread, so the load runs there 250 ms later. It
				// reads mURL at that moment and so picks up any newer value.
				final int lPostDelay = 250;
				
				new Handler().postDelayed(new Runnable() {
					
					public void run(){
						webview.loadUrl(mURL);
					}
					
				}, lPostDelay);
			}
		});	
	}
	
	/**
	 * Object exposed to page script as HTMLOUT; the script injected in onPageFinished calls its
	 * method.
	 */
	class HtmlOutInterface 
	{

	    public HtmlOutInterface() {
		}
		
		@JavascriptInterface
	    public void processHTML(String html)
	    {
	        // Keeps the page's HTML for GetHTMLFromWebView, then extracts the data-rn-mobile-id value and hands it to native code
	    	mHTMLCode = html;
	    	int lIndex;
			String lKey = "data-rn-mobile-id=\"";

			lIndex = html.indexOf(lKey);
			if(lIndex>-1)
			{
				// Example: for text containing data-rn-mobile-id="abc", the rest starts with abc"
				// and the next quote is at index 3, so "abc" is passed to nativeGMReceiver. Only
				// the first occurrence is used.
				html = html.substring(lIndex + lKey.length());
				
				int lBegin = html.indexOf("\"");
				html = html.substring(0, lBegin);
				
				KarismaBridge.nativeGMReceiver(html);
			}

	    }
	}

}
