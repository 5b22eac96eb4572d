/*
 * Builds the camera screen by stacking layers: RealPreview is the base content view, with the GL
 * view, an ad banner and the inflated button layout added on top in that order, so the buttons sit
 * highest. Preview frames flow from RealPreview into the Renderer, while buttons and touches call
 * static methods on GL2JNIView and Renderer. The orientation sensor feeds
 * Renderer.DefinallyROTATION between onResume and onPause. Static fields let Renderer-side code
 * call loadingStop and visibleShareButton without an activity reference, so those calls act on the
 * dialog and button of the most recently created instance. onStart shows a loading dialog and
 * resets the Renderer loading flags each time the activity becomes visible.
 */
package com.jaltevo.orangecamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jaltevo.orangecamerafree.GL2JNIView.Renderer;

public class MainActivity extends Activity implements SensorEventListener
{
	SoundManager sManager;
	
	/**
	 * Static so visibleShareButton can reach it; each onCreate overwrites it with the new layout's
	 * button.
	 */
	static ImageButton share_Button;
	ImageButton left_Button;
	ImageButton right_Button;
	ImageButton camera_Button;
	private AdView adView;
	/**
	 * Static, so the hidden or shown state persists across activity instances in the same process,
	 * while each new AdView starts out visible.
	 */
	static boolean adhidden = false;
	
	
	public static RealPreview mPreview;
	
	Sensor m_ot_sensor;
	SensorManager m_sensor_manager;

	public GL2JNIView mView;
	Renderer mRenderer;
	
	Intent intent;
	
	/**
	 * Static so loadingStop can dismiss it; createThreadAndDialog replaces it with the dialog
	 * returned by ProgressDialog.show.
	 */
	static ProgressDialog loadingDialog;
	
	public static final int Google = 0;
	public static final int Amazon = 1;
	public static final int Tstore = 2;
	/**
	 * Selects which store link the share, review and back dialogs use; only Google and Amazon have
	 * switch cases, so Tstore adds no link text to a share.
	 */
	public static int store = Google;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Created here so the isShowing check in createThreadAndDialog has a non-null dialog when
		// onStart runs right after onCreate.
		loadingDialog = new ProgressDialog(this);
		
		WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();


		m_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		m_ot_sensor = m_sensor_manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		mView = new GL2JNIView(getApplication());
		// The display size in pixels is passed to the renderer at construction.
		mRenderer = new Renderer(w,h);
		
		mPreview = new RealPreview(this);
		// The renderer receives each camera preview frame through this callback.
		mPreview.setPreviewFrameCallback(mRenderer);
		setContentView(mPreview);
		
		// Wrapping the GL view in a full-size LinearLayout lets it be added over the preview as a
		// second content layer.
		LinearLayout g= new LinearLayout(this); g.addView(mView);
        addContentView(g,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout adViewLayout = new LinearLayout(this);
        adViewLayout.addView(adView);
        addContentView(adViewLayout,
        new LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));
        // The layout fills the screen, so bottom-centre gravity is what places the banner at the
        // bottom edge.
        adViewLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        AdRequest req = new AdRequest();
        req.setTesting(true);
        adView.loadAd(req);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        sManager=SoundManager.getInstance();
        sManager.init(this);
        // Sound id 0 is what the camera button plays.
        sManager.addSound(0, R.raw.camera);
       
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View MainButtons = inflater.inflate(R.layout.activity_main, null);
		// The button layer is added last so it receives clicks above the GL and ad layers.
		addContentView(MainButtons,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		left_Button = (ImageButton) findViewById(R.id.left);
		right_Button = (ImageButton) findViewById(R.id.right );
		camera_Button = (ImageButton) findViewById(R.id.camera );
		rotate_Button = (ImageButton) findViewById(R.id.swap);
		menu_Button = (ImageButton) findViewById(R.id.menu);
		share_Button = (ImageButton) findViewById(R.id.share);
		// The share button stays hidden until visibleShareButton is called.
		share_Button.setVisibility(View.GONE);
		rotate_Button.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				mPreview.rotate();
			}
		});
		left_Button.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				GL2JNIView.Left();
			}
		});
		
		right_Button.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				GL2JNIView.Right();
			}
		});
		
		camera_Button.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				sManager.play(0);
				// Hiding share before a new capture means it reappears only after the next
				// visibleShareButton call.
				share_Button.setVisibility(View.GONE);
				Renderer.GoGoGo();
			}
		});
		
		menu_Button.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				GL2JNIView.Menu();
				// Each menu press flips adhidden and the banner visibility together.
				if(adhidden==false)
				{
					adView.setVisibility(View.GONE);
					adhidden=true;
				}
				else{
					adView.setVisibility(View.VISIBLE);
					adhidden=false;
				}
			}
		});
		
		share_Button.setOnClickListener(new View.OnClickListener() 
		{	
			@SuppressWarnings("deprecation")
			public void onClick(View v)
			{
				// A null Renderer.path means there is no picture to share yet, so NoNoNo runs
				// instead and no intent is sent.
				if(Renderer.path==null)
				{
					Renderer.NoNoNo(); return;
				}
				
				String path = Renderer.path;
				Uri imageUri = Uri.parse(path);
				android.content.Intent Sharing = new android.content.Intent(android.content.Intent.ACTION_SEND);
				// NEW_TASK is set on the inner share intent; the chooser wraps it.
				Sharing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Sharing.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
				
				switch(store)
				{
				case Google: Sharing.putExtra(android.content.Intent.EXTRA_TEXT, "http://market.android.com/details?id=com.example.orangecameranew");break;
				case Amazon: Sharing.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.amazon.com/gp/mas/dl/android?p=com.example.orangecameranew");break;
				}
				
				Sharing.setType("image/png");
				startActivity(Intent.createChooser(Sharing, "Share picture via"));
			}
		});
		// With fewer than two cameras there is nothing to swap to, so the swap button is hidden.
		if(Camera.getNumberOfCameras()<2)
			rotate_Button.setVisibility(View.GONE);
		
	}
	ImageButton menu_Button;
	ImageButton rotate_Button;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(1, Menu.FIRST, Menu.FIRST, "Review").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(1, Menu.FIRST+1, Menu.FIRST+1, "Facebook").setIcon(android.R.drawable.star_big_on);
		// Both items are added to group 1, so hiding group 2 leaves them visible.
		menu.setGroupVisible(2,false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item)
	{
		// Menu.FIRST opens the rating dialog and Menu.FIRST+1 opens the social page dialog,
		// matching the ids given in onCreateOptionsMenu.
		switch(item.getItemId())
        {
        case Menu.FIRST:	final AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setIcon(R.drawable.sungs);
        d.setTitle("Example Lab Apps");
        d.setMessage("If you like our app,\n would you mind talking a moment to rate it? \n Thanks in advance :)");
        d.setCancelable(false);
        d.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) 
              {
        	  switch(store)
         	{
         	case Google:intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.example.orangecameranew"));
          	break;
          	case Amazon:intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.orangecameranew"));
          	break;
         	}			            	
        	  startActivity(intent);
              }
          });
        d.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) 
            {
          	   dialog.cancel();
            }
        });
        d.show();
        break;   
        case Menu.FIRST+1:final AlertDialog.Builder m = new AlertDialog.Builder(this);
        m.setIcon(R.drawable.sungs);
        m.setTitle("OrangeCamera on Facebook");
        m.setCancelable(false);
        m.setPositiveButton("Go", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) 
              {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplecamera/"));
                    startActivity(intent);
              }
          });
        m.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) 
            {
          	   dialog.cancel();
            }
        });
        m.show();
        break;


		}
		
		
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every pointer's position is sent with its index and the total count before the action is
		// examined.
		for(int i = 0; i < event.getPointerCount();i++)
		{
			GL2JNIView.TouchMoveNumber(event.getX(i), event.getY(i),i,event.getPointerCount());
		}

		// getAction is not masked, so secondary-pointer down and up events carry index bits and
		// match neither case; only the first finger down and the last finger up reach these
		// branches.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				GL2JNIView.TouchDown(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
				GL2JNIView.TouchUpNumber();
				break;
		}
		return true;
	}
		
	@Override
	protected void onPause()
	{
		super.onPause();
		mView.onPause();
		// Unregistering here pairs with registration in onResume, so sensor updates arrive only
		// while the activity is in the foreground.
		m_sensor_manager.unregisterListener(this);
		share_Button.setVisibility(View.GONE);
		Log.e("omg", "onPause");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
		m_sensor_manager.registerListener(this, m_ot_sensor,
				SensorManager.SENSOR_DELAY_UI);
		
		Log.e("omg", "onResume");
		
	}
	protected void onStart()
	{
		super.onStart();
		Log.e("omg", "onStart with call many things");
		// onStart also runs when returning from the stopped state, so the dialog is shown and the
		// renderer flags are reset on every restart, not only on first launch.
		createThreadAndDialog();
		Renderer.loading = false;
		Renderer.loadingcamera = false;
		Renderer.loadingnumber = 0;
	}
	protected void onRestart()
	{
		super.onRestart();
		Log.e("omg", "onRestart");
	}

	protected void onStop()
	{
		super.onStop();
		Log.e("omg", "onStop");
	}

	void createThreadAndDialog()
	{
		// The check prevents stacking a second dialog; show creates an indeterminate dialog that
		// cannot be cancelled, so it closes only through loadingStop.
		if(!loadingDialog.isShowing())
			loadingDialog = ProgressDialog.show(this, null,
			"Loading", true,false);	
		Log.e("loadingbar", "loading start");
	}
	static void loadingStop()
	{
		Log.e("hoho", "loading dismiss");
		// Dismisses whichever dialog the static field currently holds.
		loadingDialog.dismiss();
	}
	static void visibleShareButton()
	{
		share_Button.setVisibility(View.VISIBLE);
	}
	protected void onDestroy()
	{
		super.onDestroy();
		// Shuts down the engine behind GL2JNIView when the activity is destroyed.
		GL2JNIView.TurnOffStarEngine();
		mView = null;
	}
	public void onSensorChanged(SensorEvent event)
	{
		// Device roll decides the rotation applied to the picture
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
		{
			// values[2] is the roll in degrees, truncated to an int: 60 gives -90, -50 gives 90,
			// and 30 gives 0; 45.9 truncates to 45, which fails the strict comparison and also
			// gives 0.
			if((int)event.values[2] >45)
				Renderer.DefinallyROTATION=-90;
			else if((int)event.values[2] <-45)
				Renderer.DefinallyROTATION=90;
			else
				Renderer.DefinallyROTATION=0;
					
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	
	@Override
	public void onBackPressed()
	{
		 // Back no longer finishes directly; the dialog is not cancelable, and only its Exit
		 // button calls finish.
		 final AlertDialog.Builder d = new AlertDialog.Builder(this);
         d.setIcon(R.drawable.sungs);
         d.setTitle("Do you need More Example Lab Apps ?");
         d.setCancelable(false);
         d.setPositiveButton("More Apps", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) 
               {
            	   switch(store)
               	{
               	case Google:intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:ExampleLab"));
                	break;
                	case Amazon:intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.orangecameranew&showAll=1"));
                	break;
               	}			            	
               	  startActivity(intent);
               }
           });
         d.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
             	   dialog.cancel();
              }
          });
         d.setNegativeButton("Exit", new DialogInterface.OnClickListener() 
         {
         	public void onClick(DialogInterface dialog, int which) 
         	{
         		MainActivity.this.finish();
         	}
         });
         d.show();
	}
	public void onHomePressed()
	{
		// Activity defines no such callback, so this finish happens only when code calls
		// onHomePressed directly.
		finish();
		Log.e("omg", "Home key");
	}
	
}
