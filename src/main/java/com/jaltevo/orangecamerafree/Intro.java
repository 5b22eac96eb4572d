/*
 * Shows the intro layout as a splash screen, then after four seconds opens MainActivity, closes
 * itself and fades between the two screens. Pressing back cancels the pending switch.
 */
package com.jaltevo.orangecamerafree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class Intro extends Activity
{
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		Log.e("omg","intro again");
		handler= new Handler();
		handler.postDelayed(irun,4000);
	}
	Runnable irun = new Runnable() 
	{
		public void run() 
		{
			Intent i = new Intent(Intro.this, MainActivity.class); 
		    startActivity(i);
		    finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Removing the posted runnable stops MainActivity from opening later, after the splash has
		// already been closed by the back key.
		handler.removeCallbacks(irun);
		Log.e("omg","back key");
	}
}
