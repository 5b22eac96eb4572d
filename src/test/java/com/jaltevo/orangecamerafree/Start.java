/*
 * Runs the app end to end as a launcher would and prints what the screen shows instead of
 * asserting. It resolves the package's launcher activity and lets four seconds of the main looper
 * pass so the splash asks for its next screen. It then registers two cameras, launches that screen
 * with the same intent, creates the preview surface and feeds twenty blank frames. Finally it
 * prints each button's visibility and whether the Loading dialog still shows.
 */
package com.jaltevo.orangecamerafree;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

// Starts the app in its host, Robolectric, as a launcher would; plays the device's part and prints the screen
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher intent resolves to the splash activity, whose name is loaded by reflection.
		Activity intro = launch(app.getPackageManager().resolveActivity(launch, 0).activityInfo.name, launch);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		System.out.println(intro.getLocalClassName() + " finished: " + intro.isFinishing() + ", asked for " + next.getComponent().getShortClassName());
		// The device: two cameras, the preview surface, frames
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		Activity main = launch(next.getComponent().getClassName(), next);
		createSurface();
		Camera.Size s = MainActivity.mPreview.camera.getParameters().getPreviewSize();
		// Twenty frames is more than the twelve needed, so loading should be over by the time the
		// dialog state is printed.
		for(int i=0; i<20; i++)
			shadowOf(MainActivity.mPreview.camera).invokePreviewCallback(new byte[s.width*s.height*3/2]);
		System.out.println("Screen: " + main.getLocalClassName() + ", title " + main.getTitle());
		// Steps through the resource ids numerically, from swap up to share.
		for(int id=R.id.swap; id<=R.id.share; id++)
			System.out.println("  button " + main.getResources().getResourceEntryName(id) + (main.findViewById(id).getVisibility()==View.VISIBLE ? ": visible" : ": hidden"));
		System.out.println("  Loading dialog showing: " + MainActivity.loadingDialog.isShowing());
	}
	// The device creates the preview's surface
	static void createSurface()
	{
		// Calls every registered surface callback as the platform would; RealPreview's callback
		// opens the camera. MainActivityTest uses this too.
		for(SurfaceHolder.Callback c : shadowOf(MainActivity.mPreview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(MainActivity.mPreview.getHolder());
	}
	Activity launch(String name, Intent intent) throws Exception
	{
		// setup runs create, start and resume before the activity is returned.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}
}
