/*
 * Hosts the main screen: a ViewFlipper of menu pages, a header button that opens a context menu,
 * touch and key handling, pausing and resuming playback across the activity lifecycle, and sending
 * picked media on to other devices. onCreate loads the translated texts first, because later calls
 * to translate depend on them. It then builds the page set for the configured system name and
 * records Utils.currentMenu. That shared static value decides what the gesture, tap, double-tap
 * and lifecycle handlers do. Players, volume, the current channel and the current movie live in
 * static fields of Utils and Config that these methods read and update.
 */
package es.melvono.controller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.configuration.Config;
import es.melvono.controller.media.Remoteconf;
import es.melvono.controller.media.SurfaceVideoView;
import es.melvono.controller.menus.AirPlay;
import es.melvono.controller.menus.AirPlayer;
import es.melvono.controller.menus.MainMenu;
import es.melvono.controller.menus.Messages;
import es.melvono.controller.menus.Welcome;
import es.melvono.controller.menus.TV;
import es.melvono.controller.submenus.airplay.JettyService;
import es.melvono.controller.utils.Device;
import es.melvono.controller.utils.Texts;
import es.melvono.controller.utils.Utils;
import es.melvono.controller.utils.Windows;
import es.melvono.model.GetDevicesIPquery;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
* Class implements the menu bar for the application. 
*/
public class MainActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private Context ctx = null;
	/**
	 * Set only in the third system-name branch of onCreate; the other handlers look up views with
	 * the same IDs into locals instead.
	 */
	private ImageView menuImage = null;
	private TextView menuTitle = null;
	/**
	 * Gets every touch from onTouchEvent. Because this activity also implements
	 * OnDoubleTapListener, the detector reports to the double-tap callbacks as well as the gesture
	 * callbacks below.
	 */
	private GestureDetector gestureDetector = null;
    /**
     * Gives the anonymous classes in backButtonHandler and flipAirPlayerTransition a reference to
     * the activity, since "this" inside them is the inner class.
     */
    private Activity activity = this;
    /**
     * Last touch position, stored already divided by mScaleFactor and reset to 0 on ACTION_UP.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Focus point of the latest scale event; written only by ScaleListener.
     */
    private float scalePointX;
    private float scalePointY; 
    /**
     * Running product of pinch scale factors, clamped to 0.1..10; raw touch coordinates are
     * divided by it.
     */
    private float mScaleFactor = 1.f;
    /**
     * Set by any two-finger move and cleared on the next ACTION_DOWN. While set, flings and single
     * taps in the TV menu do nothing.
     */
    private boolean isPinch = false;
    private Rect rect;
    /**
     * Threshold that turns successive two-finger moves into an alternating maximize/minimize.
     * Starting at 0, a move with distance 5 gives 5 > 0, so the player maximizes and this becomes
     * 1000000. The next move gives 5 < 1000000, so the player minimizes and this drops back to 0.
     */
    private float oldDistance = 0.f;
    private float distance;
    //scale detector
    private ScaleGestureDetector mScaleDetector;
    //mainmenu view
    private ViewFlipper mainFlipper = null;
    //title of the airplay menu entry
    public final static String AIRPLAY = "ESPlay";
	
    private ProgressBar circleBar = null;
        
    private LinearLayout gridView = null;
    
    /**
     * Movie playback position saved in onPause and restored by seekTo in onRestart.
     */
    private int position = 0;
        
    /**
     * Stores the new intent so the airplayer transition can read it.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    	// Replaces the stored intent, so airPlayerTransition reads this intent's extras instead of
    	// the ones from the launching intent.
    	super.onNewIntent(intent);
    	setIntent(intent);
    }
    
    /**
     * Creates the activity and shows the menu for the current system.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        this.mainFlipper = (ViewFlipper) findViewById(R.id.mainFlipper);
                         
        this.circleBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        this.gridView = (LinearLayout) findViewById(R.id.mainGridView);
        
        this.circleBar.setVisibility(View.INVISIBLE);
        
        Utils.homeButtonClicked = false;
                        
        // Touching the logo shows the grid, flips to page 0 and clears the header image and title.
        // It returns true, so every event of the touch (down, move, up) runs this again.
        findViewById(R.id.mainHotelLogo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gridView.setVisibility(View.VISIBLE);
                AnimationFactory.flipTransition(mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
                ImageView menuImage = (ImageView) findViewById(R.id.menuImage);
                TextView menuTitle = (TextView) findViewById(R.id.menuTitle);
                menuImage.setImageResource(0);
                menuTitle.setText("");
                return true;
            }
        });
                
        RelativeLayout TVview = (RelativeLayout) findViewById(R.id.TVview);
        this.rect = new Rect(0,0,TVview.getWidth(),TVview.getHeight());
        
        //scale detector initialization
        this.mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        
        //texts initialization
        Utils.texts = new Texts(this);
        // Must run before any translate call below, such as the welcome title here and the context
        // menu labels later.
        Utils.texts.loadTexts();
        
        // Initialize the list of listeners which will perform operations
        this.gestureDetector = new GestureDetector(this);

        //menu buttons
        Button blueButton = (Button)findViewById(R.id.blueButton);
        // For the "beiptv" system the button reads "Menu"; otherwise it shows the room name passed
        // through Utils.formatString with a limit of 8.
        if(Config.sysname.equals("beiptv"))
          blueButton.setText("Menu");
        else
          blueButton.setText(Utils.formatString(Config.room.name, 8));
        
        //open menu when clicked
        blueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Registering only around openContextMenu lets a plain click open the menu.
            	// Unregistering right after keeps the view from opening it again on a long press.
            	registerForContextMenu(v);
                openContextMenu(v);
                unregisterForContextMenu(v);
            }
        });
        
        this.ctx = getBaseContext();
        
        ListView channelsList = (ListView)findViewById(R.id.tvChannelsList);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        
        //volume control
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Utils.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar volControl = (SeekBar)findViewById(R.id.seekBar1);
                
        //set the logo for the top-left of the screen,
        // depending in the application  
        ImageView logo = (ImageView)findViewById(R.id.systemLogo);
        
        // Each known system name sets Utils.currentMenu, picks a logo and builds a MainMenu. Any
        // other name is only logged, which leaves currentMenu as it was.
        if (Config.sysname.equals("ingesuite"))
        {
        	Utils.currentMenu = "welcome";
            Welcome welcome = new Welcome(layout);
            welcome.setText();
            
            // Flip target 0 is the first page of the flipper.
            AnimationFactory.flipTransition(this.mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 0);
            logo.setImageResource(R.drawable.ingesuite_logo);
        	new MainMenu(this, this.mainFlipper, channelsList, layout, audioManager, volControl, MainActivity.this);
        	TextView welcomeTitle = (TextView)findViewById(R.id.WelcomeTitle);
            welcomeTitle.setText(Utils.texts.translate("Welcome")+" "+Config.guest.fullName+"!");            
        }
        else if (Config.sysname.equals("hospitalia"))
        {
        	Utils.currentMenu = "welcome";
        	logo.setImageResource(R.drawable.hospitalia_logo);
        	new MainMenu(this, this.mainFlipper, channelsList, layout, audioManager, volControl, MainActivity.this);
        }
        else if (Config.sysname.equals("beiptv"))
        {
        	// A "tv" current menu is what enables the pinch, swipe and double-tap-to-TV handling
        	// below.
        	Utils.currentMenu = "tv";
        	logo.setImageResource(R.drawable.ingesuite_logo);
        	this.menuImage = (ImageView) layout.findViewById(R.id.menuImage);
    		this.menuTitle = (TextView) layout.findViewById(R.id.menuTitle);
    		this.menuImage.setImageResource(R.drawable.icon_tv);
    		this.menuTitle.setText("TV");
    		
    		//epg image hidden by default
    		LinearLayout epgShadow = (LinearLayout) layout.findViewById(R.id.epgShadow);
    		epgShadow.setVisibility(View.INVISIBLE);
    		
    		//only on devices larger than normal size
    		if (!Config.deviceSize.equals("normal") && !Config.deviceSize.equals("small"))
            {
    			//load some text
    			TextView welcome = (TextView) layout.findViewById(R.id.roomshop_right_welcome_text);
    			welcome.setText(Config.welcome);
    			TextView title = (TextView) layout.findViewById(R.id.WelcomeTitle);
    			title.setText(Utils.texts.translate("Welcome")+" "+Config.guest.name+" "+Config.guest.surName);
    			
    			//main video should be hidden
    			final SurfaceVideoView video = (SurfaceVideoView) layout.findViewById(R.id.videoView);
    			video.setVisibility(View.INVISIBLE);
     		}
     		
     		//change to tv menu and show tv
     		new MainMenu(this, this.mainFlipper, channelsList, layout, audioManager, volControl, MainActivity.this);
     		// The TV page index comes from the Utils.IngesuiteMenus map. The TV object built next
     		// is used only to hide the left menu.
     		AnimationFactory.flipTransition(this.mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, Utils.IngesuiteMenus.get("TV"));
     		new TV(channelsList, this, layout, audioManager, volControl, this.mainFlipper, MainActivity.this, 0).hideLeftMenu();
        }
        else
        {
        	Log.d("LOG ANDROID", "System name unknown");
        }
        
        // A failure while applying either configured image is printed, and onCreate still goes on
        // to the AirPlayer check.
        try {
        	ImageView image = (ImageView) findViewById(R.id.logoHotel);
            image.setBackground(Config.logoImage);
                        
            RelativeLayout mainBackground = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
            mainBackground.setBackground(Config.backgroundImage);

        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
                
        // Runs last, so an intent that asks for the AirPlayer page overrides whatever page the
        // branch above chose.
        airPlayerTransition();

    }
       
    /**
     * Builds the menu opened by the header button: Messages, a Languages submenu, the AIRPLAY
     * submenu and Exit. Each language item uses its index in Config.hotel.languages as its item
     * ID, which onContextItemSelected uses to find the ISO code.
     */
    @Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu,v,menuInfo);
    	menu.setHeaderTitle(Config.guest.fullName+"  -  "+Config.room.name);
    	//Languages go as a submenu
    	menu.addSubMenu(Utils.texts.translate("Messages"));
    	SubMenu languagesSubMenu = menu.addSubMenu(Utils.texts.translate("Languages"));
    	menu.addSubMenu(AIRPLAY);
    	
    	    	
    	menu.add(Utils.texts.translate("Exit"));
    	
    	//add the languages items to the submenu
    	for (int i=0;i<Config.hotel.languages.length;i++)
    		languagesSubMenu.add(0, i, 0, Config.hotel.languages[i].name);
    	
    	//set the corresponding check box item in the languages submenu
    	for (int i=0;i<languagesSubMenu.size();i++)
    	{
    		// Submenu item i is matched against languages[i], because the items were added in
    		// array order just above. The item whose ISO code equals the guest's current language
    		// is checked.
    		MenuItem mi = languagesSubMenu.getItem(i);
    		mi.setCheckable(true);
    		if (Config.hotel.languages[i].iso.equals(Config.guest.currentLanguage))
    				mi.setChecked(true);
    	}
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {       
    	
        String title = (String) item.getTitle(); //title of the chosen item
        // Looked up before the title is known. Items added without an ID carry 0 and so read
        // languages[0]; that value is used only in the language branch.
        String iso = Config.hotel.languages[item.getItemId()].iso;
        
        // Titles are compared with freshly translated strings, so matching relies on the same text
        // set that built the menu.
        if (title.equals(Utils.texts.translate("Messages")))
        {
        	ImageView menuImage = (ImageView) findViewById(R.id.menuImage);
        	menuImage.setImageResource(R.drawable.icon_messages);
            String messages = Utils.texts.translate("Messages");            
    		TextView menuTitle = (TextView) findViewById(R.id.menuTitle);
    		menuTitle.setText(messages);
    		TextView messagesTitleView = (TextView)findViewById(R.id.messagesTitle);
    		messagesTitleView.setText(messages);
    		// The Messages page index comes from the same map used for the TV page; the grid is
    		// shown again after the flip.
    		int messagesID = Utils.IngesuiteMenus.get("MESSAGES");
    		AnimationFactory.flipTransition(this.mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, messagesID);
    		this.gridView.setVisibility(View.VISIBLE);
    		new Messages(this);
        }
        else if (title.equals(AIRPLAY))
        {
        	RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        	// The AIRPLAY entry flips to the fixed page index 11.
        	AnimationFactory.flipTransition(this.mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 11);
        	new AirPlay(this, layout);
        }
        else if (title.equals(Utils.texts.translate("Exit")))
        {       
        	backButtonHandler();
        } //If clicked on Languages do nothing just show the submenu
        else if (!(title.equals(Utils.texts.translate("Languages"))))
        {
        	Config.guest.currentLanguage = iso;
           	Utils.texts.loadTexts();
        	Utils.restartApplication(this);	
        }

	    return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// This value is what gestureDetector.onTouchEvent returns for a down event, so
		// onTouchEvent reports down events as unhandled.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

	}
		
	/**
	 * When android's back button is pressed we request confirmation if the user really wants to leave the app. 
	 */
	public void backButtonHandler()
	{
		// Built on the activity field because the dialog needs an activity context.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
         
        // Setting Dialog Title
        alertDialog.setTitle(Utils.texts.translate("Exit application"));
                 
        // Setting Dialog Message
        alertDialog.setMessage(Utils.texts.translate("Are you sure you want to leave the application?"));
                 
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(Utils.texts.translate("Yes"), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which)
        	{
                finish();
                // finish alone would only close this screen; System.exit ends the whole process,
                // including the static state held in Utils and Config.
                System.exit(0);
        	}
        });
                 
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(Utils.texts.translate("No"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
        });
                 
        // Showing Alert Message
        alertDialog.show();
	
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Volume keys step Utils.currentVolume within 0..15; at 15, another up press leaves it at
    	// 15. The seek bar is then set for every key that reaches here. Returning true marks every
    	// key as consumed, so back and volume keys get no default handling.
    	SeekBar volume = (SeekBar)findViewById(R.id.seekBar1);
    	
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		backButtonHandler();
    		break;
    	case KeyEvent.KEYCODE_VOLUME_UP:
            if(Utils.currentVolume < 15) Utils.currentVolume++;
            break;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
            if(Utils.currentVolume > 0) Utils.currentVolume--;
            break;
    	// The menu key is consumed without any action.
    	case KeyEvent.KEYCODE_MENU:
            break;
    	}
   
    	volume.setProgress(Utils.currentVolume);
        return true;
    }
    	
	/**
	 * Accumulates pinch scale only while the TV menu is current. For example, 9 × 1.5 = 13.5 is
	 * clamped to 10. Returning true tells the detector the step was used, so the next
	 * getScaleFactor is measured from this point.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
        	if (Utils.currentMenu.equals("tv"))
        	{
                mScaleFactor *= detector.getScaleFactor();
                scalePointX = detector.getFocusX();
                scalePointY = detector.getFocusY();
                                
                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
        	}
            return true;
        }
	}

	/**
	 * Outside the TV menu, every fling counts as handled. In the TV menu a fling acts only when no
	 * pinch is in progress, playback is fullscreen and a TV player exists. It needs more than 120
	 * px of travel and more than 200 px/s of speed on that axis. Horizontal tests come first, so a
	 * diagonal swipe that passes both axes changes the video, not the category.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		
        if (Utils.currentMenu.equals("tv"))
        {
            int SWIPE_MIN_DISTANCE = 120;
            int SWIPE_THRESHOLD_VELOCITY = 200;
        
            if (!this.isPinch)
            {
            	// Recorded for any non-pinch fling in the TV menu, even one that misses the
            	// thresholds.
            	Utils.gesturesLearned = true;
            	
                if (Utils.fullscreen)
                {
                	try {
	                	if (Utils.tvPlayer != null)
	                    {
	                		// right to left swipe
	                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	                        {
	                        	Utils.tvPlayer.playNextVideo();
	                        	handled = true;
	                        }
	                        else if  (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	                        {
	                        	Utils.tvPlayer.playLastVideo();
	                        	handled = true;
	                        }
	                        else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	                        {
	                        	Utils.tvPlayer.playLastCategory();
	                        	handled = true;
	                        }
	                        else if  (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	                        {
	                        	Utils.tvPlayer.playNextCategory();
	                        	handled = true;
	                        }
                        
	                    }
                	} catch (Exception e) {
                		// An exception from the player counts as handled, so the fling is still
                		// reported as consumed.
                		handled = true;
                	}
                }
            }
        }
        else
        {
        	handled = true;
        }
	
		return handled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// In the TV menu, a single tap first focuses the channel list on the current channel. If
		// no pinch is in progress, it then leaves fullscreen and shows the help image. The tap is
		// reported unhandled only while pinching.
		if (Utils.currentMenu.equals("tv"))
        {
			 ListView channelsList = (ListView) findViewById(R.id.tvChannelsList);
			 channelsList.requestFocusFromTouch();
			 channelsList.setSelection(Utils.currentChannel.position);
            if (!this.isPinch)
            {
    			if (Utils.tvPlayer != null && Utils.fullscreen)
    			{
    				Utils.tvPlayer.cleanFullScreen(false);
    				Utils.tvPlayer.setHelpImageVisibility();
    			}
    			return true;
            }
            return false;
        }        
        return true;	
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Only the TV menu runs scale and pinch tracking. In the other menus every event goes
    	// straight to the gesture detector.
    	if (Utils.currentMenu.equals("tv"))
    	{
	        // Let the ScaleGestureDetector inspect all events.
	        int fingers = ev.getPointerCount();
	        // The scale detector sees the event before the switch, so isInProgress below already
	        // reflects this event.
	        this.mScaleDetector.onTouchEvent(ev);
	            
	        final int action = ev.getAction();
	        switch (action & MotionEvent.ACTION_MASK)
	        {
	            case MotionEvent.ACTION_DOWN: {            
	                // Clears the pinch flag at the start of each touch. With a single pointer
	                // down, the move case below does nothing.
	                isPinch = false;
	                // falls through to the move handling
	            }
	                    
	            case MotionEvent.ACTION_MOVE: {
	            	
	            		if (fingers == 2)
	            		{
	            		isPinch = true;
	                    // Dividing by the current scale keeps the stored positions in unscaled
	                    // coordinates.
	                    final float x = ev.getX() / this.mScaleFactor;
	                    final float y = ev.getY() / this.mScaleFactor;
	                    
	                    // The branches below return early, so these two-finger events never reach
	                    // the gesture detector.
	                    if (!this.mScaleDetector.isInProgress())
                        {
                        	float dx = x - mLastTouchX;
                            float dy = y - mLastTouchY;
                            this.distance = (float)java.lang.Math.sqrt(dx * dx + dy * dy);
                            // A channel with a price never maximizes: every non-scaling two-finger
                            // move on it leaves fullscreen and minimizes.
                            if (!Utils.currentChannel.hasPrice && distance > this.oldDistance)
                            {
                                Utils.tvPlayer.maximize();
                                this.oldDistance = 1000000;
                                return true;
                            }
                            Utils.tvPlayer.cleanFullScreen(true);
                            Utils.tvPlayer.minimize();
                            this.oldDistance = 0;
                            return true;
                        }
	                	else
	                	{
		                	// Remember the position while the ScaleGestureDetector is processing a gesture.
		                    mLastTouchX = x;
		                    mLastTouchY = y;
	                	}
	            	}
	                break;
	            }
	                    
	            case MotionEvent.ACTION_UP: {
	            	// Cleared at lift, so the next gesture measures from the origin until a
	            	// scaling move stores a point.
	            	mLastTouchX = 0;
	                mLastTouchY = 0;
	                break;
	            }
	        }
		    		        
	        return gestureDetector.onTouchEvent(ev);
    	}
    	else
    	{
	        return gestureDetector.onTouchEvent(ev);
    	}
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes whichever player matches the current menu. The movie video starts first and then
		// seeks back to the position saved in onPause.
		if(Utils.currentMenu.equals("tv")) {
			if(Utils.tvPlayer != null)
				Utils.tvPlayer.player.start();
		}
		if(Utils.currentMenu.equals("movies")) {
			if(Utils.moviesPlayer != null) {
				if(Utils.moviesPlayer.videoView != null) {
					Log.d("MOVIES TRACE", "RESUMING...............");
					Utils.moviesPlayer.videoView.start();
					Utils.moviesPlayer.videoView.seekTo(this.position);
				}
			}
		}
		// Checked again here, so an intent delivered while the activity was stopped can still open
		// the AirPlayer page.
		airPlayerTransition();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only the player that belongs to the current menu. For movies it also saves the
		// position so onRestart can seek back to it.
		if(Utils.currentMenu.equals("tv")) {
			if(Utils.tvPlayer != null) {
				if(Utils.tvPlayer.player != null)
				Utils.tvPlayer.player.pause();
			}
		}
		
		if(Utils.currentMenu.equals("movies")) {
			if(Utils.moviesPlayer != null) {
				if(Utils.moviesPlayer.videoView != null) {
					Log.d("MOVIES TRACE", "PAUSING...............");
					Utils.moviesPlayer.videoView.pause();
					this.position = Utils.moviesPlayer.videoView.getCurrentPosition();
				}
			}
		}

	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		// In the movies or TV menu, a yes/no dialog offers to send the current item to
		// Config.tvAddress on port 7172. The command is sent from a new thread, and the movie or
		// channel is read when that thread runs. Examples: movie 42 with language "en" sends
		// "sendmovie 42 en", and channel 7 sends "sendtv 7".
		if(Utils.currentMenu.equals("movies")) {
			Callable<Void> noHandler = new Callable<Void>() {
				  public Void call() {
					  return null;
					  }
			};
			Callable<Void> yesHandler = new Callable<Void>() {
				  public Void call() {
					  Log.d("Test", "Sending movie to the TV");
					  if(Utils.moviesPlayer != null) {
						 // Runs on the dialog's thread before the send thread starts.
						 Utils.moviesPlayer.comingBack();
					  }
					  Thread thread = new Thread(){
					        public void run() {
					        	Remoteconf RCobj = new Remoteconf(MainActivity.this); 
					        	int movieID = Utils.currentMovie.id;
					        	String lang = Utils.currentMovie.currentLang; 
					      	    RCobj.sendCommand("sendmovie "+movieID+" "+lang,Config.tvAddress,7172);
					          }
					    };
					    thread.start();
					  return null;
					  }
			};
			String message = "Do you want to watch this movie on your TV?";
			Windows.showYesNoDialog(this, message, noHandler, yesHandler);
		}
		else if(Utils.currentMenu.equals("tv")) {
			Callable<Void> noHandler = new Callable<Void>() {
				  public Void call() {
					  return null;
					  }
			};
			Callable<Void> yesHandler = new Callable<Void>() {
				  public Void call() {
					  Log.d("Test", "Sending channel to the TV");
					  // The outer thread does nothing but start the inner thread that sends the
					  // command.
					  Thread thread2 = new Thread(){
					        public void run() {
					        	Thread thread = new Thread(){
							        public void run() {
							        	Remoteconf RCobj = new Remoteconf(MainActivity.this); 
							        	int lantvId = Utils.currentChannel.id;
							      	    RCobj.sendCommand("sendtv "+Integer.toString(lantvId),Config.tvAddress,7172);
							          }
							    };
							    thread.start();
					          }
					  };
					  thread2.start();
					  return null;
					  }
			};
			String message = "Do you want to watch this channel on your TV?";
			Windows.showYesNoDialog(this, message, noHandler, yesHandler);
		}
		// Always reports the double tap as unhandled, whether or not a dialog was shown.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK)
		{
			Uri selectedImage = data.getData();
						
			if(selectedImage.toString().split("image").length > 1) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
				// Reads the file path from the first row of the media DATA column.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Only the first row of the query result is read for the file path; without a row or
				// a data column there is no file to send.
				boolean found = cursor.moveToFirst();
	
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (path == null) return;
	
				Log.d("test", "PathImage: " + path);
				// Builds a device entry for the picked image. The request sends room, guest, app,
				// language and token so GetDevicesIPquery can look up target devices in "image"
				// mode.
				Device device = new Device("deviceName", null, AirPlayer.AIRPORT, path, null);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("room", Config.room.id);
					jsonObj.put("guest", Config.guest.id);
					jsonObj.put("method", "getDevicesIP");
					jsonObj.put("app", Config.sysname);
					jsonObj.put("lang", Config.guest.currentLanguage);
					jsonObj.put("device", "android");
					jsonObj.put("version", "1.0");
					jsonObj.put("token", Config.token);
	
					new GetDevicesIPquery(this, device, "image").execute(jsonObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (selectedImage.toString().split("video").length > 1) {
				
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
			    // The Wi-Fi address is formatted as a dotted IPv4 string and passed with the
			    // device entry for the video.
			    String ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
			    
				String[] filePathColumn = { MediaStore.Video.Media.DATA };
	
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				boolean found = cursor.moveToFirst();
	
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (path == null) return;
	
				Log.d("test", "PathVideo: " + path);
				Log.d("test", "STARTING JETTY SERVER");
			    // Start Jetty
				Utils.jettyIntent = new Intent(this, JettyService.class);
	            Utils.jettyIntent.putExtra("path", path);
	            startService(Utils.jettyIntent);
	            
				Device device = new Device("deviceName", null, AirPlayer.AIRPORT, path, ip);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("room", Config.room.id);
					jsonObj.put("guest", Config.guest.id);
					jsonObj.put("method", "getDevicesIP");
					jsonObj.put("app", Config.sysname);
					jsonObj.put("lang", Config.guest.currentLanguage);
					jsonObj.put("device", "android");
					jsonObj.put("version", "1.0");
					jsonObj.put("token", Config.token);
	
					// Same request as in the image branch, but run in "localVideo" mode with the
					// device entry that carries the phone's address.
					new GetDevicesIPquery(this, device, "localVideo").execute(jsonObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// URIs that match neither word are only logged.
				Log.d("test", "I don't know what the fuck is this");
			}
		}
	}
	
	/**
	 * Opens the AirPlayer page only when the current intent has extras and none of them is a
	 * "used" string.
	 */
	public void airPlayerTransition() {
		
		if (this.getIntent().getExtras() != null)
        {
        	if (this.getIntent().getStringExtra("used") == null)
        	{
        		flipAirPlayerTransition(0);
            }
        }
	}
	
	/**
	 * Posts to the UI thread, so callers on other threads can use it safely. It flips to page 12,
	 * builds an AirPlayer of the given type on the main layout and hides its grid view.
	 */
	public void flipAirPlayerTransition(final int type) {
		
		runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				AnimationFactory.flipTransition(mainFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 12);
				AirPlayer airPlayer = new AirPlayer(activity, (RelativeLayout)findViewById(R.id.relativeLayoutMain), type);
				airPlayer.hideGridView();
			  }
		});
	}
}
