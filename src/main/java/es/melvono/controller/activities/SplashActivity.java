/*
 * Gathers app and device details into the static Config fields when the splash screen is created,
 * then sends a getSystemInfo JSON request through a SplashQuery task. Every Config field is filled
 * before the task starts, and onCreate returns without waiting for any reply.
 */
package es.melvono.controller.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.model.SplashQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Holds the SplashQuery created near the end of onCreate; it stays null until then.
	 */
	private AsyncTask<JSONObject, Integer, JSONObject> ES_task = null;  // For the system information request
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		/* Get extra information about the app */
		try {
			PackageManager pm = getPackageManager();
			Config.hotel.packageName = getPackageName();
			
	        // Flag 0 asks for the basic package info, of which only versionName is read.
	        PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
			Config.appVersion = pInfo.versionName;
			Config.androidVersion = Build.VERSION.RELEASE;
			Config.androidSDK = Build.VERSION.SDK_INT;
			
		} catch (PackageManager.NameNotFoundException e1) {
			// On a failed lookup only the stack trace is printed: packageName is already set, but
			// the three version fields keep whatever they held before.
			e1.printStackTrace();
		} 
		
		/* Get extra information about the device */
		RelativeLayout ES_layout = ((RelativeLayout) findViewById(R.id.relativeLayoutSplash));
		
		// The device size class is the tag string carried by the root of activity_splash; a layout
		// without a tag gives null.
		Config.deviceSize = (String) ES_layout.getTag();
		
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the object passed in, and densityDpi is dots per inch, e.g. 480 on an
		// xxhdpi screen.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Config.deviceDensity = metrics.densityDpi;
		
		/* Get system information */
        ES_task = new SplashQuery(this);
		   
	    try {
	    	JSONObject jsonObj = new JSONObject(); 
	    	jsonObj.put("method", "getSystemInfo");
	    	jsonObj.put("app", "inmopack");
	    	jsonObj.put("device","android");
	    	jsonObj.put("version","1");
	    	
	    	Log.d("SPLASH LOG", jsonObj.toString());
	        // execute starts the request asynchronously; if a put throws, no request is sent at
	        // all.
	        ES_task.execute(jsonObj); 
	       
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
}
