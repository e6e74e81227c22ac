package es.melvono.controller.submenus.airplay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import es.melvono.controller.utils.Device;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;

/**
 * Started service that runs a Jetty server on port 3689 serving only the file named in the "path"
 * extra, for the AirPlay device to fetch.
 */
public class JettyService extends Service {
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private String path = "";
	private volatile Server server = null;

	@Override
	public void onCreate() {
		Log.d("Test", "ON CREATE SERVICE!!!!!!!!!");
		HandlerThread thread = new HandlerThread("ServiceStartArguments", 
		        Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
	    // START_STICKY restarts the service with a null intent after its process was killed; there
	    // is no file to serve then.
	    if (intent == null)
	        return START_STICKY;
		//get the transferred data 
	    Bundle extras = intent.getExtras(); 
	    if(extras == null) 
	        Log.d("test", "null"); 
	    else 
	        path = (String) extras.get("path"); 
		String   IP = intent.getStringExtra("deviceIP");
		Integer  port =  intent.getIntExtra("devicePort",0);
		String  name = intent.getStringExtra("deviceName");
		
		/*
		 * Generate a device with the former info and hand it to the service thread; the path
		 * travels with it, so each message serves its own start's file
		 */
		Device argDevice = new Device(name, IP, port, path, "");
		
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = argDevice;
		// Every start posts a new message, but join() blocks the single handler thread, so the
		// running server is stopped first and the new start serves its file.
		try {
			if (server != null) server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServiceHandler.sendMessage(msg);
	    return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		Log.d("test", "JETTY SERVICE DESTROYED!!!!!!!!!");
		// Stopping the server frees the port and ends join(), so the file is no longer served;
		// quitting the looper then ends the handler thread
		try {
			if (server != null) server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServiceLooper.quit();
	}
	
	private final class ServiceHandler extends Handler {
	      public ServiceHandler(Looper looper) {
	          super(looper);
	      }
	      @Override
	      public void handleMessage(Message msg) {
	         //Serve the given file from its folder on port 3689
	    	 String path = ((Device) msg.obj).path;
	    	 try {
	    		 server = new Server();
	    		 SelectChannelConnector connector=new SelectChannelConnector();
	             connector.setPort(3689);
	             server.addConnector(connector);
	    		 // Splits, for example, "/sdcard/a.mp4" into base "/sdcard" and target "/a.mp4"; a
	    		 // path without "/" gives index -1 and substring throws.
	    		 int index = path.lastIndexOf("/");
	    		 String serverPath = path.substring(0,index);
	    		 final String fileTarget = path.substring(index);
	     		 ResourceHandler resource_handler = new ResourceHandler() {
	     			 @Override
	     			 public void handle(String target, Request baseRequest, HttpServletRequest request,
	     					 HttpServletResponse response) throws IOException, ServletException {
	     				 // Any other request gets 404, so the rest of the folder is not served.
	     				 if (!fileTarget.equals(target)) {
	     					 baseRequest.setHandled(true);
	     					 response.sendError(HttpServletResponse.SC_NOT_FOUND);
	     					 return;
	     				 }
	     				 super.handle(target, baseRequest, request, response);
	     			 }
	     		 };
	     		 resource_handler.setDirectoriesListed(false);
	    		 Log.d("test", "Server path!!!!!!!!!!!!!!!!!!!: " + serverPath);
	    		 resource_handler.setResourceBase(serverPath);
	     		 server.setHandler(resource_handler);
	     		 server.start();
	    		 server.join();
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }
	         return;	         
	     }
	}
}
