/*
 * Hosts the game: it builds the views around a GameSurfaceView, passes touch, key, joystick and
 * sensor input to the native engine through KarismaBridge, and offers methods the engine calls for
 * dialogs, text entry, cached images, analytics and in-app billing. onCreate sets debug logging,
 * creates the render view, picks a PaymentListener from the static billingType, and creates
 * webManager and videoController, which the input handlers then use without null checks.
 * showDialogAndWait and runOnUiThreadAndWait post a task to the UI thread and block the caller
 * until that task releases a CountDownLatch. The lifecycle callbacks pass pause and resume on to
 * audio, sensors, the input device listener and billing. Text queries live in a static list shared
 * across instances and are keyed by a rising handle.
 */
package com.quanonia.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanonia.application.WebManagerClass.WebManagerClass;
import com.quanonia.application.video.VideoController;
import com.quanonia.application.billing.BillingHandler;
import com.quanonia.application.billing.MobileMMPayment;
import com.quanonia.application.billing.PaymentListener;
import com.util.BillingConstants;
import com.util.license.LicenseListener;
import com.util.license.LicenseObfuscator;
import com.util.license.LicensePolicy;
import com.util.license.LicenseResultHandler;
import com.util.license.LicenseVerifier;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;
import com.omniata.android.sdk.Omniata;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.mobilemm.digitallegends.respawnables.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class, so the API 16 InputManager calls rely on the
 * SDK_INT checks around them rather than on the lint check.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements SensorEventListener{

    /**
     * Shared by all instances and never reset, even when onCreate recreates textQueries.
     * newTextQuery pre-increments it, so the first handle issued is 2, the next 3, and so on.
     */
    private static int queryHandleCounter = 1;
    /**
     * Read once in onCreate to choose the PaymentListener. With this default a MobileMMPayment is
     * created and the starting-engine dialog is not shown. showLoading checks it again and posts
     * nothing for COM91_BILLING.
     */
    public static BillingPlatform billingType = BillingPlatform.CHINAMOBILE_MM_BILLING;


	/*
	FACEBOOK Data for posting
	 */
	private static final List<String> facebookPermissions = Arrays.asList("publish_actions");

	/**
	 * Static and written only at the end of onWindowFocusChanged, so it reflects the last focus
	 * change of whichever instance saw one.
	 */
	public static boolean windowFocused = true;
	/**
	 * Set to 1 when onKeyDown forwards a back press to the engine. While it is 1, every other key
	 * down is swallowed without reaching the engine or the base class. onKeyUp clears it on a back
	 * release unless closeVideo reports that it closed a video.
	 */
	private int backKeyState = 0;
	/**
	 * This instance is replaced in onCreate by one bound with setActivity. showDialogById,
	 * quitGame and the two dismiss methods all act on whichever instance the field holds when they
	 * run.
	 */
	private EngineStartDialogFragment startDialog= new EngineStartDialogFragment();

    public boolean trackingEnabled = false;
	/**
	 * While false, onCreate fetches no accelerometer, and onResume and onPause neither register
	 * nor unregister either sensor, including the orientation sensor. onSensorChanged therefore
	 * gets no events from this class's registrations.
	 */
	private boolean useAccelerometer=false;
    /**
     * Created anew in each onCreate, so queries of an earlier instance are dropped while the
     * handle counter keeps counting. Entries are added by newTextQuery, looked up by handle in
     * getTextQuery, and never removed here.
     */
    private static ArrayList<TextQuery> textQueries;

	/**
	 * Both are created in onCreate. dispatchTouchEvent, onKeyDown and onKeyUp call into them
	 * directly, so input that arrives before onCreate has set them would fail.
	 */
	public WebManagerClass webManager=null;
    VideoController videoController=null;

	// Members used by the view.
    public GameSurfaceView renderView;
    public LinearLayout rootLayout;
    public FrameLayout contentLayout;
    public FrameLayout overlayLayout;
    /**
     * keyboardLayout is where the video view is looked for. While videoController.videoView is its
     * child, touches go to it first, and back presses are not sent to the engine.
     */
    public FrameLayout keyboardLayout;


	/**
	 * Payment services related
	 */
	public PaymentListener billing;
	/**
	 * When true, onCreate ignores both the resource flag and the date file, turns debug logging
	 * off and tells the engine so through nativeSendLogParams(false).
	 */
	public boolean forceDebug=false;
	private String facebookUserName = "";
	private String facebookUserUid = "";

    /**
     * started is set by initFacebook. logIntoFacebook reads gameRunning, stopped and
     * resumeAllowed.
     */
    private boolean started = false;
    private boolean resumeAllowed = true;
    private boolean stopped = false;
    public boolean gameRunning = false;
    private boolean billingPending = false;


	/**
	 * Filled in onCreate with the Base64 SHA-1 digest of the last signing certificate of
	 * BillingConstants.packageName, including Base64.DEFAULT's trailing newline. It stays empty if
	 * that package cannot be found.
	 */
	public String signatureHash="";
	
	
	
	/**
	 * Sensors
	 */

	private SensorManager sensorManager;
	private Sensor accelerometer;
    private Sensor orientationSensor;
	/**
	 * Toggled by orientation events with a dead band. When flipped and the roll value reaches 20
	 * or more, it becomes false. When not flipped and the roll value falls below -10, it becomes
	 * true. Acceleration X and Y are negated only while it is false.
	 */
	private boolean screenFlipped=false;

     
     public BluetoothConnector bluetoothConnector;


	 
	 /**
     * Input working variables
     */
	 SparseArray<InputDeviceInfo> joystickDevices;
	 
	 /**
	  * inputManager, joystickDevices, deviceAdapter and inputWatcher are created only on API 16
	  * and above. The watcher is registered in onResume and unregistered in onPause under the same
	  * version check.
	  */
	 private InputManager inputManager;

	 private DeviceListAdapter deviceAdapter;

	    private InputDeviceWatcher inputWatcher;

	 
  	/*
	 * Shutdown Broadcast Receiver
	 */
    
    BroadcastReceiver shutdownReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Shutdown neatly.
        	KarismaBridge.nativeInterrupt();
        }
    };
    
    
    /**
     * Both are set only when BillingConstants.autoRestore is true. onDestroy calls release under
     * the same flag, so the flag must not become true between onCreate and onDestroy, or release
     * would run on null.
     */
    private LicenseListener analyticsListener;
    private LicenseVerifier analyticsClient;

    /**
     * Set from the monotonic elapsedRealtime clock as the first step of onCreate.
     */
    long startTime=0;


	/**
	 * 
	 * GCM & notifications  
	 * 
	 */
	public String gcmRegistrationId="";
	/**
	 * Holds the aJSONPayload extra of the latest push intent delivered through onNewIntent.
	 */
	public String pushPayload="";
    public AudioThread audioThread;
	public String environmentName="LIVE";

	boolean pendingFlag=false;
	int pendingCount=0;


    /**
     * Touches
     */
     
     private boolean touchBlocked=false;

    /**
     * Push notifications
     */
    
    private boolean gcmDisabled = true;


	/**
	 * The shared instance is fetched in onCreate and used once there to report activation with the
	 * app's version name.
	 */
	private RenRenGamesKitHttpService renRenService;




	/**
	 * Guards showLoading so that it posts ShowLoadingTask at most once per activity instance.
	 */
	boolean fullscreenRequested = false;


	int retryCount=0;



	/*
    BUILD ENVIRONMENTS
    */
	public String buildEnvironment="LIVE";


	
	/**
	 * Static because the UI-thread dialog task and the blocked caller share it. showDialogAndWait
	 * resets it to false before posting and returns whatever it holds once the latch is released.
	 */
	static boolean dialogResult;






    
	/**
	 * These static accessors hand out resource ids by number, so callers can fetch strings,
	 * drawables and flags through getResources without using R directly.
	 */
	public static int getBgImageId() 											{return R.drawable.bg_image;}
	public static int getBgImage2Id() 											{return R.drawable.bg_image2;}
	public static int getErrorSdcardStringId() 									{return R.string.error_accessing_sdcard;}
	public static int getExitStringId() 										{return R.string.exit;}
	public static int getCannotConnectTitleId() 								{return R.string.cannot_connect_title;}
	public static int getCannotConnectMessageId() 								{return R.string.cannot_connect_message;}
	public static int getBillingNotSupportedTitleId() 							{return R.string.billing_not_supported_title;}
	public static int getBillingNotSupportedMessageId() 						{return R.string.billing_not_supported_message;}
	public static int getNoInternetStringId() 									{return R.string.no_internet_connection;}
	public static int getNoBillingSupportedId() 								{return R.string.no_billing_supported;}
	public static int getNoBillingSupportedTitleId() 							{return R.string.no_billing_supported_title;}
	public static int getStartingEngineId() 									{return R.string.starting_engine;}
	public static int getEglChooseConfigId() 									{return R.string.error_egl_chooseconfig;}
	public static int getEglGl20RequiredId() 									{return R.string.error_egl_gl20required;}
	public static int getOkId() 												{return R.string.ok;}
	public static int getYesId() 												{return R.string.yes;}
	public static int getNoId() 												{return R.string.no;}
	public static int getGenericErrorId() 										{return R.string.generic_error;}
	public static int getKeyId() 												{return R.string.key;}

	public static int getBurslyPublisherId()  									{return R.string.BurslyPublisherID;}
	public static int getBurslyZoneId() 										{return R.string.BurslyZoneID;}
	public static int getBurslyViewId() 										{return R.string.BurslyViewID;}
	public static int getInneractiveId()  										{return R.string.InneractiveID;}
	public static int getAdMobViewId() 											{return R.string.adMobViewID;}
	public static int getUseInAppPurchasesId() 									{return R.bool.useInAppPurchases;}
	public static int getCheckLicenseId() 										{return R.bool.checkLicense;}
	public static String getAppName()  											{return "shooterpunch";}
	public static int isLoggedIntoFacebook() 									         {return 0;}
	/**
	 * Parses eventAttributes as a JSON object and passes it to Omniata.track. It returns false
	 * only when parsing fails, for example for "[1]" or plain text. In that case nothing is
	 * tracked.
	 */
	public static boolean trackEvent(String eventName, String eventAttributes)
	 {
		 try
		 {
			JSONObject o=new JSONObject(eventAttributes);
			Omniata.track(eventName, o);
		 }
		 catch (JSONException e)
		 {
			e.printStackTrace();
			return false;
		 }
		 return true;
		 
		 
	 }
	 
	/**
	 * requestWindowFeature takes effect only before content is set. That is why onCreate calls
	 * this before setContentView.
	 */
	private void enableFullscreen() 					{
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	 
	 /**
	  * Scans the list linearly for the handle. When there is no match, it logs in debug mode and
	  * returns a new blank TextQuery instead of null, so callers always get an object. textQueries
	  * must already exist, which onCreate ensures.
	  */
	 public static TextQuery getTextQuery(int handle) {
	     
	     TextQuery ret;
	     for (int i = 0; i < textQueries.size(); ++i) {
	         ret = textQueries.get(i);

	         if (ret.handle == handle) {
	             return ret;
	         }
	     }
	     
	     if (BillingConstants.debugLogging){
	     	Log.e("karisma_java-MainActivity", String.format("getTextQuery(%d): Not Found!", handle));
		}
	     return new TextQuery();
	
	}
	 
	 /**
	  * On API 16 and above, returns the cached info for the id, or builds it from InputManager and
	  * caches it. Any device is cached this way, not only joysticks. It returns null for an
	  * unknown id and always returns null below API 16.
	  */
	 InputDeviceInfo getJoystickDevice(int deviceId) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            InputDeviceInfo info = joystickDevices.get(deviceId);
	            if (info == null) {
	                InputDevice device = inputManager.getInputDevice(deviceId);
	                if (device == null) return null;
	                info = new InputDeviceInfo(device, this);
	                joystickDevices.put(deviceId, info);
	            }

	            return info;
	        }
	        return null;
	    }

	
	public static void logEvent() { }


	
	/**
	 * Setup the user id for stats wrapper
	 */
	public static void setAnalyticsUserId(String externalUserId){
		// Passes the id to Omniata so that later tracked events carry it.
		Omniata.setUserId(externalUserId);

	}
	
	public static void flurryInit() { }
	public static void flurrySetUserId() { }
	public static String getFacebookToken() 			{return "";}
	public static void flurryEnd() { }
	
	public static void findAllFacebookFriends() { }
	public static void sendFacebookInvitations() { }
	public static void publishFacebookStory() { }


	/**
	 * Registers a new text query, posts its dialog to the UI thread and returns the handle at
	 * once. The latch goes to the task but is not awaited here, so the caller polls the handle
	 * through getTextQuery. Only pDefaultValue is filtered; for example "ab-1 c" becomes "ab1c". Status
	 * 1 marks a freshly opened query.
	 */
	public final int newTextQuery(final String pTitle, final String pOkText, final String pDefaultValue, final int pX, final int pY, final String pId) {
		// queryHandleCounter+1 is logged because the pre-increment below is about to assign
		// exactly that handle.
		if (BillingConstants.debugLogging){
			Log.e("karisma_java-MainActivity", String.format("newTextQueryDialog <handle:%d>",queryHandleCounter+1));
		}
        // Keep only letters and digits of the initial value.
        final StringBuilder sb = new StringBuilder();
        // pDefaultValue must not be null. The filter uses Character.isLetterOrDigit, so non-ASCII
        // letters and digits are also kept.
        for (int i = 0; i < pDefaultValue.length(); i++) {
            char c = pDefaultValue.charAt(i);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
        }
        final String default_value = sb.toString();
		
		final TextQuery newQuery = new TextQuery();
        // Handles only grow, so a handle from an earlier query is never reused for a new one.
        newQuery.handle = ++queryHandleCounter;
        newQuery.value = default_value;
        newQuery.status = 1;
        // The wall-clock creation time is stored alongside the status.
        newQuery.timestamp = Calendar.getInstance().getTimeInMillis();
		
		textQueries.add(newQuery);
		final CountDownLatch latch = new CountDownLatch(1);

			runOnUiThread(
		            new TextQueryDialogTask(this,this,newQuery.handle,pTitle,pOkText,latch,default_value,pY,pId,pX)
		    );

		if (BillingConstants.debugLogging){
			Log.e("karisma_java-MainActivity", "newTextQueryDialog->%d, newQuery.handle");
		}
		return newQuery.handle;

	}



	/**
	 * Posts a LatchedFloatTask carrying amount and blocks until that task counts the latch down.
	 * An interrupt ends the wait silently and returns early, without restoring the thread's
	 * interrupt flag.
	 */
	public final void runOnUiThreadAndWait(final float amount){
		final CountDownLatch latch = new CountDownLatch(1);
		runOnUiThread(
				new LatchedFloatTask(this,amount,latch)
		);

		try {
			latch.await();
		} catch (InterruptedException e) {
		}

	}
	
	/**
	 * Queues dialog type id and shows the start dialog fragment, whose onCreateDialog builds it.
	 * While the fragment is showing or about to show, the type waits for the dialogs before it.
	 */
	public final void showDialogById(int id) {
		startDialog.pendingTypes.add(id);
		// For example, when two ids arrive before the fragment has created its dialog, the second
		// call sees a size of 2 and only queues its id.
		if (startDialog.pendingTypes.size() == 1 && startDialog.getDialog() == null)
			startDialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Each text is first looked up through nativeTranslate by key. If the engine returns the key
	 * unchanged, no translation exists and the local string resource is used. Types 2 and 8 use
	 * the same keys but different fallback resources. Type 3 sets no title. Any other type uses
	 * the generic error text for both title and message.
	 */
	public final void showErrorDialog(int nType){
		

		final int type=nType;
		String title="";
		String message="";
		String ok="";
		
		switch (type){

        case 1:
		
		title = KarismaBridge.nativeTranslate("MARKET_CANNOT_CONNECT_TITLE");
		if (title.compareTo("MARKET_CANNOT_CONNECT_TITLE")==0)
			title = getResources().getString(getCannotConnectTitleId());

		message = KarismaBridge.nativeTranslate("MARKET_CANNOT_CONNECT_MESSAGE");
		if (message.compareTo("MARKET_CANNOT_CONNECT_MESSAGE")==0)
			message = getResources().getString(getCannotConnectMessageId());

		ok = KarismaBridge.nativeTranslate("OK");
		if (ok.compareTo("OK")==0)
			ok = getResources().getString(getOkId());
		
		break;
		
        case 2:
		
		title = KarismaBridge.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_TITLE");
		if (title.compareTo("ANDROID_BILLING_NOT_SUPPORTED_TITLE")==0)
			title = getResources().getString(getBillingNotSupportedTitleId());

		message = KarismaBridge.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE");
		if (message.compareTo("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE")==0)
			message = getResources().getString(getBillingNotSupportedMessageId());

		ok = KarismaBridge.nativeTranslate("OK");
		if (ok.compareTo("OK")==0)
			ok = getResources().getString(getOkId());
		
		break;
		
        case 3:

			message = KarismaBridge.nativeTranslate("ERROR_NO_INTERNET");
			if (message.compareTo("ERROR_NO_INTERNET")==0)
				message = getResources().getString(getNoInternetStringId());

			ok = KarismaBridge.nativeTranslate("OK");
			if (ok.compareTo("OK") == 0)
				ok = getResources().getString(getOkId());

			break;

        case 8:
		
		title = KarismaBridge.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_TITLE");
		if (title.compareTo("ANDROID_BILLING_NOT_SUPPORTED_TITLE")==0)
			title = getResources().getString(getNoBillingSupportedTitleId());

		message = KarismaBridge.nativeTranslate("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE");
		if (message.compareTo("ANDROID_BILLING_NOT_SUPPORTED_MESSAGE")==0)
			message = getResources().getString(getNoBillingSupportedId());

		ok = KarismaBridge.nativeTranslate("OK");
		if (ok.compareTo("OK")==0)
			ok = getResources().getString(getOkId());
		
		break;
		
		default:
			title = getResources().getString(getGenericErrorId());
			message = getResources().getString(getGenericErrorId());
			ok = KarismaBridge.nativeTranslate("OK");
			if (ok.compareTo("OK")==0)
				ok = getResources().getString(getOkId());
			
		
		}


		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// Empty strings are skipped, so a type 3 dialog has no title bar.
		if (title.compareTo("")!=0)
		alert.setTitle(title);
		
		if (message.compareTo("")!=0)
		alert.setMessage(message);
		
		// Because the dialog cannot be cancelled, the button is the only way out. It calls
		// quitGame before cancel, so every dialog from this method ends the activity.
		alert.setCancelable(false).setPositiveButton(ok,
		  new DialogInterface.OnClickListener() {
			 public void onClick(final DialogInterface dialog, final int id) {
				 
				 quitGame();
				 dialog.cancel();
			 }
		  }).show();

	}
	
	/**
	 * If the file is not yet in the cache, it is fetched on a new background thread; otherwise the
	 * engine is told right away. The path is external storage + "/Android/data/" + packageName +
	 * "/cache/" + name.
	 */
	public final void sendCachedFile(String pName) {
		// The path is external storage, then Android/data, then packageName, then cache. For
		// example, a name of a.png ends in "/Android/data/" + packageName + "/cache/a.png".
		String imagePath=KarismaBridge.GetExternalStorageDirectory() + "/"+ "Android/data/"+BillingConstants.packageName+"/cache/" +pName;
		File file=new File(imagePath);
		if (!file.exists()){
			new Thread(new CachedFileTask(this,pName)).start();
		}else
			KarismaBridge.nativeSendCachedFiles(pName);
	}

	/**
	 * Runs only when gcmDisabled is false. The message has collapse key "4", a time to live of 3
	 * seconds, delayWhileIdle, and two data entries. send allows 1 retry. Any exception, including
	 * a network failure, is printed and swallowed.
	 */
	public final void sendPushNotification(String pRegId,String pMessage,String pPayload){
		try {
			if (!gcmDisabled){
				Sender sender = new Sender("YOUR_GCM_API_KEY");
						    	Message message = new Message.Builder()
				    	    .collapseKey("4")
				    	    .timeToLive(3)
				    	    .delayWhileIdle(true)
				    	    .addData("message", pMessage)
				    	    .addData("aJSONPayload", pPayload)
				    	    .build();
						    sender.send(message, pRegId, 1);
			}
			} catch (Exception e) {
		    	e.printStackTrace();
			}
	     }


	/**
	 * Initializes Omniata tracking.
	 */
	public final void initAnalytics(String omandataAppKey, String omniataServer, boolean liveServer){

		Omniata.initialize(this, omandataAppKey, omniataServer, liveServer);
		
	}
	
	/**
	 * When debug logging is off and pAuto is false, quitGame is called first, and the dialog is
	 * still posted after it. The caller blocks on the latch. If interrupted, it returns whatever
	 * dialogResult holds, which is false unless the task has set it.
	 */
	public final boolean showDialogAndWait(String pMessage, boolean pAuto) {
		
		if (BillingConstants.debugLogging){
            Log.e("karisma_java-MainActivity",pMessage );
		}

		if (!BillingConstants.debugLogging && !pAuto)
			quitGame();
		
		dialogResult=false;
		
		final CountDownLatch latch = new CountDownLatch(1);

		runOnUiThread(
	            new MessageDialogTask(this,this,pMessage,latch)
	    );
		
		
		try {
		    latch.await();
		} catch (InterruptedException e) {
			if (BillingConstants.debugLogging){
		    e.printStackTrace();
			}
		}

		
		return dialogResult;
	}

	
	/**
	 * Returns a bitmap's raw pixels as a KrmBuffer whose size is getRowBytes times getHeight. For
	 * example, 64 rows of 256 bytes give 16384 bytes. An empty name, a missing file, a decode
	 * exception or a null decode each return the bundled default_social_friend image. The last two
	 * also delete the cached file so a later call does not hit it again.
	 */
	public final KrmBuffer loadImageBuffer(String pNameImage) {
		
			if (pNameImage.compareTo("")==0){
				Bitmap defaultImage= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_social_friend));

				// ByteBuffer.allocate gives a heap buffer, so array() is the whole backing array
				// and its length equals the allocated size. That is why used can be set to
				// array().length.
				ByteBuffer teBuff = ByteBuffer.allocate(defaultImage.getRowBytes() * defaultImage.getHeight());
				defaultImage.copyPixelsToBuffer(teBuff);




            KrmBuffer  mKrmBuffer = new KrmBuffer(teBuff.array().length);
            mKrmBuffer.buffer = teBuff.array();
            mKrmBuffer.used = teBuff.array().length;
            mKrmBuffer.width = defaultImage.getWidth();
            mKrmBuffer.height = defaultImage.getHeight();
            mKrmBuffer.BBP = 4;

            return mKrmBuffer;
        } else {

				// Wait up to 20 seconds for the image to reach the cache.
				int countIntents=0;
				try{
					// The counter grows by 100 per pass, so the loop sleeps at most 200 times of
					// 100 ms. It ends early once ExistFileInFacebookCache reports the file. An
					// interrupt also ends the wait and goes straight on to decoding.
					while (KarismaBridge.ExistFileInFacebookCache(pNameImage)==0 && countIntents<20000){
						Thread.sleep(100);
						countIntents+=100;
					}
				}
				catch(InterruptedException e){
					if (BillingConstants.debugLogging){
					e.printStackTrace();
					}
				}
				
				String imagePath=KarismaBridge.GetExternalStorageDirectory() + "/"+ "Android/data/"+BillingConstants.packageName+"/cache/" +pNameImage;

					Bitmap mBitmap=null;


					File mfile=new File(KarismaBridge.GetExternalStorageDirectory() + "/"+ "android/data/" + this.getApplicationContext().getPackageName() + "/cache" ,pNameImage);

					// A file that exists is decoded. If it is absent after the wait, the else
					// branch returns the default image without touching the disk.
					if (mfile.exists()){

					try
					{
						mBitmap=BitmapFactory.decodeFile(imagePath);
					}
					catch(Exception e){
						if (BillingConstants.debugLogging){
                            Log.e("karisma_java","File decoding:"+imagePath );
                            Log.e("karisma_java",e.getMessage() );
						}
						mfile.delete();
						Bitmap defaultImage= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_social_friend));

						ByteBuffer teBuff = ByteBuffer.allocate(defaultImage.getRowBytes() * defaultImage.getHeight());
						defaultImage.copyPixelsToBuffer(teBuff);




						KrmBuffer  mKrmBuffer = new KrmBuffer(teBuff.array().length);
						mKrmBuffer.buffer = teBuff.array();
						mKrmBuffer.used = teBuff.array().length;
						mKrmBuffer.width = defaultImage.getWidth();
						mKrmBuffer.height = defaultImage.getHeight();
						mKrmBuffer.BBP = 4;

						return mKrmBuffer;
						}

					// decodeFile returns null rather than throwing when the data is not a
					// decodable image. This branch handles that case the same way as the exception
					// above.
					if (mBitmap==null)
					{
						mfile.delete();
						Bitmap defaultImage= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_social_friend));

						ByteBuffer teBuff = ByteBuffer.allocate(defaultImage.getRowBytes() * defaultImage.getHeight());
						defaultImage.copyPixelsToBuffer(teBuff);




						KrmBuffer  mKrmBuffer = new KrmBuffer(teBuff.array().length);
						mKrmBuffer.buffer = teBuff.array();
						mKrmBuffer.used = teBuff.array().length;
						mKrmBuffer.width = defaultImage.getWidth();
						mKrmBuffer.height = defaultImage.getHeight();
						mKrmBuffer.BBP = 4;

						return mKrmBuffer;
					}
				}
				else
				{
					Bitmap defaultImage= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_social_friend));


    					ByteBuffer teBuff = ByteBuffer.allocate(defaultImage.getRowBytes() * defaultImage.getHeight());
    					defaultImage.copyPixelsToBuffer(teBuff);




    					KrmBuffer  mKrmBuffer = new KrmBuffer(teBuff.array().length);
    					mKrmBuffer.buffer = teBuff.array();
    					mKrmBuffer.used = teBuff.array().length;
    					mKrmBuffer.width = defaultImage.getWidth();
    					mKrmBuffer.height = defaultImage.getHeight();
    					mKrmBuffer.BBP = 4;

    		            return mKrmBuffer;
				}





					// Reached only when the decode produced a bitmap. BBP is set to 4 here and in
					// every fallback, whatever the bitmap's config.
					ByteBuffer teBuff = ByteBuffer.allocate(mBitmap.getRowBytes() * mBitmap.getHeight());
					mBitmap.copyPixelsToBuffer(teBuff);


					KrmBuffer  mKrmBuffer = new KrmBuffer(teBuff.array().length);
					mKrmBuffer.buffer = teBuff.array();
					mKrmBuffer.used = teBuff.array().length;
					mKrmBuffer.width = mBitmap.getWidth();
					mKrmBuffer.height = mBitmap.getHeight();
					mKrmBuffer.BBP = 4;

		            return mKrmBuffer;

		}
		
		
	}

    public final void initFacebook() {
        this.started = true;
    }

    public final void logOutFromFacebook() {
    }


	/**
	 * The billing forwarders below do nothing when billing is null, which happens when billingType
	 * matches none of the cases handled in onCreate.
	 */
	public final void reportLoginResult(
			int nCallBack){
		
		if (billing!=null)
			billing.reportLoginResult(nCallBack);
		
	}
	
	public final void setMongoId(
			String sCallBack) {

        if (billing!=null)
			billing.setMongoId(sCallBack);
		
	}
		
	public final void logIntoFacebook(){
        if(this.gameRunning && !this.stopped && !this.resumeAllowed)
		this.stopped = false;
	}
	
		

	public final void requestPurchase(String id){
		
		if (billing!=null)
			billing.requestPurchase(id);
		
	}

	/**
	 * Below API 16 this returns false and skips the base class. On API 16 and above, joystick MOVE
	 * events are read axis by axis in the order of info.axes. X and Z are held, and Y and RZ each
	 * send a pair, so X=0.5 then Y=-0.25 sends (0.5,-0.25,0,"AXIS_LPAD"). The pairing needs X
	 * before Y and Z before RZ in that order. The base class result is returned either way.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		   
		    boolean handled = false;
		    	
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		         if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
		      && event.getAction() == MotionEvent.ACTION_MOVE) {

		           InputDeviceInfo info = getJoystickDevice(event.getDeviceId());
		           if (info != null) {
		                StringBuilder lb = new StringBuilder();
		                float x=0;
		                lb.append(info.device.getName()).append(" - Joystick Motion:\n"); 
		                final int historySize = event.getHistorySize();
		                // Pair X/Y and Z/RZ axes into pad events; triggers are sent alone.
		                for (int i = 0; i < info.axes.length; i++) {
		                    final int axis = info.axes[i];
		                    final float value = event.getAxisValue(axis);
		                    info.axisValues[i] = value;
		                   
		                    if (MotionEvent.axisToString(axis).compareTo("AXIS_X")==0){
		                        
		                    	x = value;
		                                            
		                    }   
		                    else if(MotionEvent.axisToString(axis).compareTo("AXIS_Y")==0){
		                        KarismaBridge.nativeOnJoystickEvent(x,value,0,"AXIS_LPAD");
		                        x=0;
		                    }
		                    else if (MotionEvent.axisToString(axis).compareTo("AXIS_Z")==0){
		                                            
		                        x = value;
                                            
		                    }   
		                     else if(MotionEvent.axisToString(axis).compareTo("AXIS_RZ")==0){
		                    	 KarismaBridge.nativeOnJoystickEvent(x,value,1,"AXIS_RPAD");
		                         x=0;
		                        }
		                    else if(MotionEvent.axisToString(axis).compareTo("AXIS_LTRIGGER")==0){
		                    	 KarismaBridge.nativeOnJoystickEvent(value,0,2,MotionEvent.axisToString(axis));
		                         x=0;
		                        }
		                    
		                    else if(MotionEvent.axisToString(axis).compareTo("AXIS_RTRIGGER")==0){
		                   	 KarismaBridge.nativeOnJoystickEvent(value,0,3,MotionEvent.axisToString(axis));
		                        x=0;
		                       }
		   
		                }
		                // The adapter is given the info, whose axisValues now hold this event's
		                // values.
		                deviceAdapter.setDevice(info);

		            }
		        }
		        handled = super.dispatchGenericMotionEvent(event);
		    }
		    
		       return handled;
	}
	
	 
    /**
     * Always returns true, so the base class sees a touch only while touchBlocked is set.
     * webManager gets the first chance. If it does not take the touch and the video view is
     * showing, the event also goes to keyboardLayout. Only touches strictly inside the padded
     * video rectangle stop the event there. Touches on its edges still reach the engine.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {

				if (!webManager.dispatchTouchEvent(event)){
					// A touch inside the visible video area is consumed by the video.
					boolean webTouch = false;
					if (videoController.activity.keyboardLayout.indexOfChild(videoController.videoView) >= 0) {
						videoController.activity.keyboardLayout.dispatchTouchEvent(event);
						if (event.getX() > videoController.paddingLeft && event.getX() < videoController.paddingLeft + videoController.extraWidth
								&& event.getY() > videoController.paddingTop && event.getY() < videoController.extraHeight + videoController.paddingTop) {
							webTouch = true;
						}
					}
					
			
	 			  if (!webTouch) {
	 				  if (!touchBlocked){
	 			  	int action = event.getAction();
	 			  	int actionCode = action & MotionEvent.ACTION_MASK;
	 			    // Extracts which pointer changed. For example, action 0x0105 gives actionCode
	 			    // 5 (ACTION_POINTER_DOWN) and index 1. For plain DOWN, UP and MOVE the index
	 			    // is 0.
	 			    int index = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	 			  	int type;

	 			  	// 1 = down, 2 = up, 3 = move/ignored
	 			  	switch (actionCode) {
	 			  		case MotionEvent.ACTION_DOWN:
	 			  		case MotionEvent.ACTION_POINTER_DOWN:
	 			  			type = 1;
	 			  			break;
	 			  		case MotionEvent.ACTION_CANCEL:
	 			  		case MotionEvent.ACTION_UP:
	 			  		case MotionEvent.ACTION_POINTER_UP:
	 			  			type = 2;
	 			  			break;
	 			  		default:
	 			  			type = 3;
	 			  			break;
	 			  	}
	 			  	// Every pointer is reported on each event, but only the one at index carries
	 			  	// the down or up type. For example, when a second finger lifts, pointer 0 is
	 			  	// sent as 3 and pointer 1 as 2. Coordinates are multiplied by mScaleFactor
	 			  	// first.
	 			  	for (int i=0;i<event.getPointerCount();i++) {
	 			  		KarismaBridge.onTouchEvent (
	 			  				(index == i) ? type : 3,
	 			  						KarismaBridge.mScaleFactor*event.getX(i),
	 			  						KarismaBridge.mScaleFactor*event.getY(i),
	 			  						event.getPointerId(i));
	 			  	}
				  }else{
					  
					  super.dispatchTouchEvent(event);
				  }	  
			  }
			 }
		
	
		return true;
		
    }


	public final String getFacebookUserName() {

		return facebookUserName;
	}

	public final String getFacebookUserUid() {

		return facebookUserUid;
	}

	/**
	 * For COM91_BILLING nothing is posted and fullscreenRequested stays false. For every other
	 * type only the first call posts ShowLoadingTask.
	 */
	public final void showLoading(){		

    	if (billingType!=BillingPlatform.COM91_BILLING)
    		if (!fullscreenRequested){
                fullscreenRequested=true;
                runOnUiThread(new ShowLoadingTask(this));
    		}
		
		return;
        
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	  super.onActivityResult(requestCode, resultCode, data);

        // Each activity result reaches billing after the base class has handled it.
        if (billing!=null)
    	    billing.onActivityResult(requestCode,resultCode,data);

    }

	/**
	 * The base method is not called, so the system back action never finishes the activity here.
	 * The engine decides what back does.
	 */
	@Override
	public void onBackPressed() {
		KarismaBridge.onBackPressed();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        if (newConfig.navigation == Configuration.NAVIGATION_DPAD) {
            if (BillingConstants.debugLogging)
            Log.e("karisma_java-MainActivity", "Configuration.NAVIGATION_DPAD");
        }
        // A hidden navigation sets keyboard visibility to 1 and a visible one sets it to 0.
        // NAVIGATIONHIDDEN_UNDEFINED leaves the engine's setting unchanged.
        if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES) {
            if (BillingConstants.debugLogging)
            Log.e("karisma_java-MainActivity", "Configuration.NAVIGATIONHIDDEN_YES");
            
            KarismaBridge.setKeyboardVisible(1);
        }
        else if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
            if (BillingConstants.debugLogging)
            Log.e("karisma_java-MainActivity", "Configuration.NAVIGATIONHIDDEN_NO");
            
            KarismaBridge.setKeyboardVisible(0);
        }

                
	}

	
	/** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {

			startTime=SystemClock.elapsedRealtime();

			// Debug mode
		if (!forceDebug)
			BillingConstants.debugLogging = getResources().getBoolean(R.bool.debugable);
		  	// Keeping the screen on and going fullscreen are set before any content, together with
		  	// the window features requested below.
		  	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Initialize the native layer
	    	KarismaBridge.init(this);

		// Debug mode

            if (forceDebug) {
                // In forced-debug mode, logging is switched off rather than on, and the engine is
                // told so before anything else logs.
                KarismaBridge.nativeSendLogParams(false);
                BillingConstants.debugLogging = false;
            } else {
                try {
                    // Debug logging is switched on when this file holds today's date.
                    String externalDir = KarismaBridge.GetExternalStorageDirectory() + "/" + "android/data" + "/" + this.getApplicationContext().getPackageName();
                    String path = externalDir + "/" + "forzardebug";
                    File f = new File(path);

                    // Only the first line is compared, exactly and without trimming. A line
                    // formatted as day-month-year with a four-digit year and dashes, matching
                    // today's date, switches logging on. Any extra space or other format leaves
                    // the flag as the resource set it.
                    if (f.exists()) {

                        BufferedReader br = new BufferedReader(
                                new FileReader(new File(path)));
                        Calendar cal = Calendar.getInstance();

                        if (BillingConstants.debugLogging) {
                            System.out.println("Current time => " + cal.getTime());
                        }

                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        String formattedDate = df.format(cal.getTime());

                        String d = br.readLine();
                        br.close();
                        if (d != null && d.compareTo(formattedDate) == 0 && !forceDebug) {
							BillingConstants.debugLogging = true;
                        }
                    }
                } catch (IOException e) {
                    if (BillingConstants.debugLogging) {
                        e.printStackTrace();
                    }

                }
                // The engine receives the final flag, whether it came from the resource or from
                // the file.
                KarismaBridge.nativeSendLogParams(BillingConstants.debugLogging);
            }


			// Window features are requested here, before setContentView below, while they can
			// still take effect.
			enableFullscreen();

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			enableFullscreen();
	        
	        boolean noGLError = true;
	        
	        // The constructor throws UnsupportedGlException when the GL requirement is not met.
	        // renderView then stays null, is never added to the layout, and the retry dialog is
	        // shown instead of the starting-engine dialog.
	        try {
	        	renderView = new GameSurfaceView(this);
			} catch (UnsupportedGlException e) {
				noGLError=false;
				renderView=null;
			}
  
	        // Init our super class.
	        super.onCreate(savedInstanceState);


            // Rebound here so the fragment has this activity before any dialog is queued or shown.
            startDialog=new EngineStartDialogFragment();
            startDialog.setActivity(this);

	        
        // Hashes the signing certificates of the package named by BillingConstants.packageName.
        // "SHA" is SHA-1, so each digest is 20 bytes, or 28 Base64 characters, and Base64.DEFAULT
        // adds a trailing newline. With several signatures, only the last one's hash is kept. If
        // the package is not installed, signatureHash stays empty.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(BillingConstants.packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureHash=Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }


        } catch (PackageManager.NameNotFoundException e) {


        } catch (NoSuchAlgorithmException e) {

        }

			// The orientation sensor is always fetched, but it is registered only under
			// useAccelerometer, together with the accelerometer.
			this.sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	        
	        if (useAccelerometer)
 	           this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
 	       
             this.orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
 	       
 	       
 	        // Replacing the static list drops any queries left by a previous instance.
 	        // queryHandleCounter is not reset, so new handles continue from where the old ones
 	        // stopped.
 	        textQueries=new ArrayList<TextQuery>();
        	        
 	       textQueries.clear();
 	       
 	       ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        
        // Create our root view.
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);



	        // Create our content view.

	        contentLayout = new FrameLayout(this);

	        overlayLayout = new FrameLayout(this);
	        keyboardLayout = new FrameLayout(this);

	        
            // Without a working GL view the content layout holds only the invisible image view
            // added below.
            if(noGLError){
			contentLayout.addView(renderView);
            }
            


            
            // onWindowFocusChanged casts contentLayout's layout params to
            // FrameLayout.LayoutParams, which relies on the parent given to it by this call.
            setContentView(contentLayout);


		
            // Initialize whatever store/billing system we are using.
            boolean showStartingEngine = true;
            billing = null;
            // GOOGLEPLAY_BILLING gets a BillingHandler and keeps the starting-engine dialog. The
            // three carrier types share MobileMMPayment and skip that dialog. Any other value
            // leaves billing null.
            switch (billingType) {
                case GOOGLEPLAY_BILLING:
                    billing = new BillingHandler();
                    break;
                case COM91_BILLING:
                case CHINAMOBILE_MM_BILLING:
                case CHINATELECOM_LOVEGAME_BILLING:
                    billing = new MobileMMPayment();
                    showStartingEngine = false;
                    break;
                default:
                    showStartingEngine = false;
                    break;
            }

            if (billing != null) {
                // startGame runs immediately after creation, before the web manager, video
                // controller and shutdown receiver are set up.
                billing.startGame();
            }
            
            webManager=new WebManagerClass(this);
            videoController=new VideoController(this);


            // The action is built from packageName, so the broadcast sender must use the same
            // prefix. The receiver is unregistered in onDestroy.
            registerReceiver(shutdownReceiver, new IntentFilter(BillingConstants.packageName + ".action.SHUTDOWN"));
    	        // The image view is added above the render view in the same frame but made
    	        // invisible at once.
    	        MeasuredImageView imageView=new MeasuredImageView(this,this);

    	        contentLayout.addView(imageView);
    	        imageView.setVisibility(android.view.View.INVISIBLE);
    	        
    	        if (BillingConstants.autoRestore){
    	        analyticsListener=new LicenseResultHandler(this);
    	        
    	        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
    	            Context.TELEPHONY_SERVICE); 
    	        	String deviceUniqueIdentifier = mTelephonyMgr.getDeviceId(); 
    	        	
    	        
    	        	analyticsClient=new LicenseVerifier(this, new LicensePolicy(this, new LicenseObfuscator(BillingConstants.salt,
    				      this.getPackageName(),
    				      deviceUniqueIdentifier)), BillingConstants.responseAction);
    	        	analyticsClient.verify(analyticsListener);
    	        	}
    	        	
    	        
    	        
    	        
    	        // A GL failure takes precedence. The starting-engine dialog appears only for
    	        // GOOGLEPLAY_BILLING, the only case that leaves showStartingEngine true.
    	        if (!noGLError)
    	        startDialog.showRetryDialog();
    	        else if (showStartingEngine)
    	        startDialog.showStartingEngine();
    	        	
    	        
             
       		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    	       
    	      this.inputManager = (InputManager)this.getSystemService(INPUT_SERVICE);
    	      this.joystickDevices = new SparseArray<InputDeviceInfo>();
    	      
    	      deviceAdapter = new DeviceListAdapter(this, getResources());
    	      this.inputWatcher = new InputDeviceWatcher(this);

       		 }
    	         
             // Runs only when gcmDisabled is false. checkDevice and checkManifest throw when the
             // device or manifest cannot use GCM, and that exception is caught below. register
             // starts an asynchronous request, so the id read right after it may still be empty.
             if (!gcmDisabled){
                     // Make sure the device has the proper dependencies.
                     try {
                    	 
                    	 GCMRegistrar.checkDevice(this);
						GCMRegistrar.checkManifest(this);
						
						if (GCMRegistrar.isRegistered(this)){
							if (BillingConstants.debugLogging){
							GCMRegistrar.getRegistrationId(this);	
							}
						}

						final String regId = GCMRegistrar.getRegistrationId(this);
                    	 if (regId.equals("")){
                    	   GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

						     gcmRegistrationId = GCMRegistrar.getRegistrationId(this);
                    	   

                    	   
                    	   } else {
                    		   gcmRegistrationId=regId;
                    	   }
                    	   } catch (Exception e) {
							if (BillingConstants.debugLogging){
                    	    	e.printStackTrace();
							}
                    	   }
                    
             	}


            renRenService=RenRenGamesKitHttpService.getSharedInstance(this);

            // When the package lookup fails, versionName is passed to the activation report as
            // null.
            String versionName = null;
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
            }

			// Reports activation once per onCreate, using the BillingConstants identifiers and the
			// installed version name.
			renRenService.reportActivateEvent(BillingConstants.platformName, BillingConstants.productId, BillingConstants.platformId, BillingConstants.productPrefix, versionName);
	    }


		/**
		 * The receiver and, under autoRestore, the license client are released before
		 * super.onDestroy. Billing's exitApp runs after it. System.exit(0) then ends the whole
		 * process, so no code after this runs and the process is not kept cached.
		 */
		@Override
		protected void onDestroy() {
			if (!gcmDisabled){
			try {
				GCMRegistrar.onDestroy(this); 
			} catch(Exception e) {
				if (BillingConstants.debugLogging){
                Log.e("UnRegister Receiver Error", "> " + e.getMessage());
				}
            }
			}

			unregisterReceiver(shutdownReceiver);
			
			
	        if (BillingConstants.autoRestore){
	        	analyticsClient.release();
	        	}

			super.onDestroy();

	        if (billing!=null)
	        billing.exitApp();
	        
			System.gc();
			System.exit(0);
			
		}

	    // Capture back key for menu activation and forward rest to base class.
	    @Override
	    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {

	        boolean handled = true;

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
	      			if (!keyEvent.isAltPressed()){

                       if (webManager.onBackPressed()) {
                           webManager.hideWebView();
                       } else if (videoController.activity.keyboardLayout.indexOfChild(videoController.videoView) < 0 && !touchBlocked) {

                       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || keyEvent.getSource()==InputDevice.SOURCE_KEYBOARD) {
                           KarismaBridge.onBackPressed();
                           this.backKeyState = 1;
                       }
                   }
	      			} else {
	      				// Alt+Back is forwarded to the engine as key code 30.
	      				KarismaBridge.sendKeyEvent(0, 30);
	      			}
	                break;

	            case KeyEvent.KEYCODE_BUTTON_START:
	                KarismaBridge.sendKeyEvent(0, keyCode);

	                break;


	            case KeyEvent.KEYCODE_MENU:
	                break;
	          
	            default:

	                // While a back press is still held, other key downs return true without being
	                // forwarded anywhere.
	                if (this.backKeyState == 0) {
	                    KarismaBridge.sendKeyEvent(0, keyCode);
	                    
	                    handled = super.onKeyDown(keyCode, keyEvent);
	                }

	        }
	        
	        
	        return handled;
	    }

	    /**
	     * Long presses of menu, search and back are consumed, so no system action is triggered for
	     * them. Every other key goes to the base class.
	     */
	    @Override
	    public boolean onKeyLongPress(int keyCode, KeyEvent event)
	    {
	        switch(keyCode)
	        {
	            default:
	                return super.onKeyLongPress(keyCode, event);
	            case KeyEvent.KEYCODE_MENU:
	                return true;
	            case KeyEvent.KEYCODE_SEARCH:
	                return true;
	            case KeyEvent.KEYCODE_BACK:
	                return true;
	        }
	    }

	    /**
	     * Mirrors onKeyDown with event type 1, and Alt+Back is released as code 30. A non-Alt back
	     * release first lets the video controller close a video. backKeyState is cleared only when
	     * nothing was closed.
	     */
	    @Override
	    public boolean onKeyUp(final int keyCode, final KeyEvent event)
	    {

			boolean handled = true;

			switch (keyCode) {

				case KeyEvent.KEYCODE_BUTTON_START:
					KarismaBridge.sendKeyEvent(1, keyCode);
					break;
				case KeyEvent.KEYCODE_MENU:
					break;

				case KeyEvent.KEYCODE_BACK:
					if (!event.isAltPressed()) {
						if (!videoController.closeVideo()) {
							backKeyState = 0;
						}
					}else{
						KarismaBridge.sendKeyEvent(1, 30);
					}
					break;


				default:
					KarismaBridge.sendKeyEvent(1, keyCode);
					handled = super.onKeyUp(keyCode, event);
			}
			return handled;
	    }
	 
	   @Override
	    public void onLowMemory() {
		   if (BillingConstants.debugLogging){
	        Log.e("karisma_java-MainActivity", "Running out of memory");
		   }
	    }

	    /**
	     * Only the first key the extras' key set yields is checked. If it is aJSONPayload, the
	     * payload is stored and the engine is told a push notification is queued. Intents without
	     * extras are ignored.
	     */
	    @Override
	    protected void onNewIntent(Intent e)
	    {
	    	Bundle extras = e.getExtras();
			if(extras != null) {
				String aKey = extras.keySet().iterator().next();
	        
	        	if (aKey.compareTo("aJSONPayload") == 0) {
	        		pushPayload=extras.getString(aKey);
	            			            	
	            		
	            	KarismaBridge.ExecutePushNotificationQueued();
	            	
	            }
	        }

	    }
	    
	    /**
	     * Sensors are unregistered under the same useAccelerometer flag as in onResume. The input
	     * device listener is dropped after super.onPause, on API 16 and above only.
	     */
	    @Override
	    protected void onPause() {
	    	
	        if (useAccelerometer)
            {
	            sensorManager.unregisterListener(this, accelerometer);
                sensorManager.unregisterListener(this, orientationSensor);

            }
	        
	        if (audioThread!=null)
	        	audioThread.pauseAudio();

	        super.onPause();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                inputManager.unregisterInputDeviceListener(inputWatcher);
	    }
	    
	    @Override
	    protected void onRestart() {
	        super.onRestart();
	    }

	    /**
	     * Registers the input listener with a null handler, so its callbacks run on the calling
	     * thread's looper. It then calls getJoystickDevice for every current device id, so
	     * joysticks connected while paused are cached before the next motion event.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();

            if(audioThread!=null){
		    audioThread.resumeAudio();
            }
	        if (useAccelerometer)
                {
	            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	      inputManager.registerInputDeviceListener(inputWatcher,null);
    	      int[] lInputDeviceIds = inputManager.getInputDeviceIds();
    	      
    	      for (int i=0;i<lInputDeviceIds.length;i++){
    	      getJoystickDevice(lInputDeviceIds[i]);
    	      }
            }
	    }

	   
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState)
	    {
	        super.onSaveInstanceState(savedInstanceState);
	   }

	   
	    
	    /**
	     * Returning true without starting a search keeps the system search UI from opening.
	     */
	    @Override
	     public boolean onSearchRequested() {
             return true;
         }
	      
	    
	    
	    /**
	     * Accelerometer values go to the engine as raw X, Y and Z while flipped, and with X and Y
	     * negated otherwise. Orientation events only update screenFlipped. For example, a roll of
	     * 25 while flipped clears it, a roll of -15 while not flipped sets it, and a roll of 5
	     * changes nothing.
	     */
	    @Override
	    public void onSensorChanged(SensorEvent event) {
	    
	    	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
					
	    	            
	    	            
	    	            if(screenFlipped){
	    	                KarismaBridge.onAccelerationEvent(event.values[0],event.values[1],event.values[2]);
	    	            }
	    	            else{
	    	                KarismaBridge.onAccelerationEvent(-event.values[0],-event.values[1],event.values[2]);
	    	            }
	    	            
					} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION){

                        if (event.values[2] >= 20.0F && screenFlipped)
                            screenFlipped = screenFlipped ? false : true;
                        else if (event.values[2] < -10.0F && !screenFlipped)
                            screenFlipped = screenFlipped ? false : true;

					}
	    	    
	    }
	    
	        /**
	         * Billing is resumed after the base onStart and paused before the base onStop, so it
	         * is active only while the activity is started.
	         */
	        @Override
	    public void onStart() {
	        super.onStart();

        if (billing != null) {
            billing.resumeGame();
        }
	    }



	    @Override
    public void onStop() {
        if (billing != null)
            billing.pauseGame();
        super.onStop();
        
    }
    
	    /**
	     * On every focus change the content layout is resized to the engine's mWidth by mHeight.
	     * Audio is resumed or paused, and the engine gets focus event 1 or 0. The static
	     * windowFocused is updated last.
	     */
	    @Override
		public void onWindowFocusChanged(final boolean hasFocus)
		{
        	if (BillingConstants.debugLogging){
        	String.format("[Activity] onWindowFocusChanged(%b)", hasFocus);
        	}
            super.onWindowFocusChanged(hasFocus);

        	ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        	    FrameLayout.LayoutParams contentParams=((FrameLayout.LayoutParams) layoutParams);
        	    contentParams.width = KarismaBridge.mWidth;
        	    contentParams.height = KarismaBridge.mHeight;

        	contentLayout.setLayoutParams(layoutParams);
    		
            if (hasFocus){
            	if (audioThread!=null){
            		audioThread.resumeAudio();
            	}
                KarismaBridge.sendFocusEvent(1);
            }	
            else {


            if (audioThread!=null){
        		audioThread.pauseAudio();
            }
            KarismaBridge.sendFocusEvent(0);
        }
        windowFocused=hasFocus;
    }




	    /**
	     * Special methods
	     */


	    
	    public final void quitGame(){
			if (BillingConstants.debugLogging){
            Log.e("karisma_java-MainActivity", "Quitting");
			}
	    
	                // The dismiss thread is started and audio paused before finish. finish then
	                // leads through the lifecycle to onDestroy, which ends the process.
	                startDialog.startDismissThread();
	              
	                if (audioThread!=null)
	            		audioThread.pauseAudio();

                    if (billing!=null)
                  	billing.exitGame();
                
                finish();

	    }
	    
	    public final void dismissStartDialog(){
	    	
	    	startDialog.scheduleDismiss();
   	        
	    }
	    
	    public final void dismissStartDialogLater(){
	    	
	    	startDialog.startDismissThread();
   	        
	    }
	    
	    /**
	     * These entry points forward under other names: inAppLogin calls onLoginFailed,
	     * inAppLogout onInit and registerAnonUser onDestroy.
	     */
	    public final void inAppLogin(){
	    	
	    	if (billing!=null)
	    	billing.onLoginFailed();

	    }
	    
	    public final void inAppLogout(){

			if (billing!=null)
			billing.onInit();

		}
	    
	    /**
	     * isInAppAvailable returns billing's getPayType and getInAppLoginStatus returns its
	     * getProductType. Both return 0 when there is no billing.
	     */
	    public final int isInAppAvailable(){
	    	
	    int ret = 0;

            if (billing!=null)
            ret=billing.getPayType();
            
            return ret;
	    }
	    
	    public final String getInAppUserId(){
	    	
        // This fixed id is returned when no billing exists. Otherwise the billing session id is
        // returned as is.
        String ret = "NO_BILLING_ID";

	    	
             if (billing!=null)
             ret=billing.getSessionId();
	             
	            
            return ret;
	    }
	    
	    public final int getInAppLoginStatus(){
	    	
	        int ret = 0;

	            if (billing!=null)
	            ret=billing.getProductType();
	            
	            return ret;
	    }


	    public final void registerAnonUser(){
	    	if (billing!=null)
	    	billing.onDestroy();
	    	
	   }
	    
	    /**
	     * Forwards a restore request to billing. Nothing happens when billing is null.
	     */
	    public final void restoreItems(){
	    	
	    	if (billing!=null)
	    	billing.restoreItems();
	    	
	   }
	    
	    
	}
