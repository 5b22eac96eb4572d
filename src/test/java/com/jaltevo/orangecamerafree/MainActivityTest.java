/*
 * Tests MainActivity under Robolectric on a fake device, checking results through the static state
 * in GL2JNIView and Renderer. Before each test, the setup resets those statics, registers two
 * cameras and an orientation sensor, builds the activity and creates the preview surface so the
 * camera opens. Helpers feed NV21 frames through the camera's preview callback, click views, send
 * touches and sensor rolls, and press dialog buttons. Every effect is decoded only after twelve
 * frames, so tests that save a picture feed those frames first.
 */
package com.jaltevo.orangecamerafree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltevo.orangecamerafree.GL2JNIView.Renderer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The expected store link, checked both in the share text and in the review dialog.
	 */
	static final String MARKET = "http://market.android.com/details?id=com.example.orangecameranew";
	SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	ActivityController<MainActivity> controller;
	MainActivity main;
	int fw, fh;

	// The device: two cameras, an orientation sensor, the preview surface
	@Before
	public void start()
	{
		// The app's statics outlive a test
		GL2JNIView.current = 0;
		GL2JNIView.menu = false;
		Renderer.path = null;
		Renderer.frame = null;
		Renderer.DefinallyROTATION = 0;
		MainActivity.adhidden = false;
		// Cameras are registered before setup because the activity reads the camera count when it
		// is built.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Creating the surface opens the camera; without it mPreview.camera is null and the next
		// line fails.
		Start.createSurface();
		Camera.Size s = MainActivity.mPreview.camera.getParameters().getPreviewSize();
		fw = s.width;
		fh = s.height;
	}
	// NV21 frames, grey: the top half bright, the bottom half black
	void frames(int n)
	{
		// Y plane plus half-size chroma: 640x480 gives 460800 bytes.
		byte[] f = new byte[fw*fh*3/2];
		// The first fw*fh/2 Y bytes are the top half of the rows; the rest stay 0, which is black.
		Arrays.fill(f, 0, fw*fh/2, (byte) 200);
		// A chroma value of 128 gives u=v=0, so every pixel is grey.
		Arrays.fill(f, fw*fh, f.length, (byte) 128);
		for(int i=0; i<n; i++)
			shadowOf(MainActivity.mPreview.camera).invokePreviewCallback(f);
	}
	void click(int id)
	{
		main.findViewById(id).performClick();
	}
	int visibility(int id)
	{
		return main.findViewById(id).getVisibility();
	}
	Bitmap picture()
	{
		click(R.id.camera);
		// Fails if no picture was saved, because Renderer.path is then null.
		return BitmapFactory.decodeFile(Uri.parse(Renderer.path).getPath());
	}
	TextView adView()
	{
		// The ad box is the first child of the content frame's third child, which depends on the
		// order in which MainActivity adds its views.
		return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(2)).getChildAt(0);
	}
	void touch(float x1, float y1, float x2, float y2)
	{
		// Single-pointer events, so every move is index 0 and TouchMoveNumber keeps it.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
	}
	void roll(float degrees)
	{
		// values[2] of the orientation event is the roll.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
			sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {0, 0, degrees}).build());
	}
	Intent clickDialogButton(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the work that the button click posted before the started intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mainScreenLoadsUntilTheLastEffect()
	{
		assertEquals(View.VISIBLE, visibility(R.id.swap));
		assertEquals(View.GONE, visibility(R.id.share));
		assertEquals("Ad", adView().getText());
		assertTrue(MainActivity.loadingDialog.isShowing());
		// Eleven frames decode effects 0 to 10; the twelfth finishes loading and closes the
		// dialog.
		frames(11);
		assertTrue(MainActivity.loadingDialog.isShowing());
		frames(1);
		assertFalse(MainActivity.loadingDialog.isShowing());
	}

	@Test
	public void swapHiddenWithOneCamera()
	{
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Rebuilt with a single camera registered.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, visibility(R.id.swap));
	}

	@Test
	public void leftAndRightWrapRound()
	{
		// From 0, Left wraps to 11, and two Rights go 11 to 0 to 1.
		click(R.id.left);
		assertEquals(11, GL2JNIView.current);
		click(R.id.right);
		click(R.id.right);
		assertEquals(1, GL2JNIView.current);
	}

	@Test
	public void swapMovesThePreviewToTheNextCamera()
	{
		Camera first = MainActivity.mPreview.camera;
		click(R.id.swap);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(first).isReleased());
		frames(1);
		// No frames were fed before the swap, so this one count shows the new camera got the frame
		// callback.
		assertEquals(1, Renderer.loadingnumber);
		click(R.id.swap);
		// With two cameras, a second swap wraps back to camera 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void cameraButtonSavesTheFrameWithTheEffect()
	{
		frames(12);
		Bitmap pic = picture();
		assertTrue(shadowOf(SoundManager.getInstance().pool).wasResourcePlayed(R.raw.camera));
		assertEquals(View.VISIBLE, visibility(R.id.share));
		assertEquals(fw, pic.getWidth());
		assertEquals(fh, pic.getHeight());
		// Fire's red at half opacity over the bright and the black half
		assertEquals(228, Color.red(pic.getPixel(0, 0)), 2);
		assertEquals(100, Color.green(pic.getPixel(0, 0)), 2);
		assertEquals(128, Color.red(pic.getPixel(0, fh-1)), 2);
		assertEquals(0, Color.green(pic.getPixel(0, fh-1)), 2);
	}

	@Test
	public void noFrameNoPictureAndNothingToShare()
	{
		// No frame has arrived, so GoGoGo returns before saving anything.
		click(R.id.camera);
		assertNull(Renderer.path);
		assertEquals(View.GONE, visibility(R.id.share));
		click(R.id.share);
		assertEquals("No picture to share yet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareSendsThePictureAndTheStoreLink()
	{
		frames(12);
		picture();
		click(R.id.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent as its extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.parse(Renderer.path), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(MARKET, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuButtonTogglesTheMenuAndTheAd()
	{
		click(R.id.menu);
		assertTrue(GL2JNIView.menu);
		assertEquals(View.GONE, adView().getVisibility());
		click(R.id.menu);
		assertFalse(GL2JNIView.menu);
		assertEquals(View.VISIBLE, adView().getVisibility());
	}

	@Test
	public void liftOverTheOpenMenuRowPicksAnEffect()
	{
		// x lies at 2.5/12 of the width, which is slot 2. row is at 95% of the height, inside the
		// bottom sixth; mid is outside it.
		float x = Renderer.w*2.5f/12, row = Renderer.h*0.95f, mid = Renderer.h/2f;
		// With the menu closed, lifting over the row changes nothing.
		touch(x, mid, x, row);
		assertEquals(0, GL2JNIView.current);
		click(R.id.menu);
		// Lifted at mid, outside the row, so nothing is picked.
		touch(x, row, x, mid);
		assertEquals(0, GL2JNIView.current);
		touch(x, mid, x, row);
		// (int)(2.5) = 2.
		assertEquals(2, GL2JNIView.current);
	}

	@Test
	public void rollTurnsThePicture()
	{
		frames(12);
		// The tests expect the picture to turn only past 45 degrees, so a roll of 45 keeps the
		// width at fw.
		roll(45);
		assertEquals(fw, picture().getWidth());
		// -90: the bright top goes to the left
		roll(46);
		Bitmap pic = picture();
		assertEquals(fh, pic.getWidth());
		// Compares the green of the left and right ends of the middle row; in the unturned picture
		// the top rows are the bright ones.
		assertTrue(Color.green(pic.getPixel(0, fw/2)) > Color.green(pic.getPixel(fh-1, fw/2)));
		// A roll the other way turns the bright side to the right.
		roll(-46);
		pic = picture();
		assertEquals(fh, pic.getWidth());
		assertTrue(Color.green(pic.getPixel(0, fw/2)) < Color.green(pic.getPixel(fh-1, fw/2)));
	}

	@Test
	public void optionsMenuOpensReviewAndFacebook()
	{
		// The first item opens the review dialog and the second opens the Facebook dialog.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertEquals(MARKET, clickDialogButton(DialogInterface.BUTTON_POSITIVE).getDataString());
		shadowOf(main).clickMenuItem(Menu.FIRST+1);
		assertEquals("http://www.facebook.com/examplecamera/", clickDialogButton(DialogInterface.BUTTON_POSITIVE).getDataString());
	}

	@Test
	public void backOffersMoreAppsAndExit()
	{
		main.onBackPressed();
		assertEquals("http://market.android.com/search?q=pub:ExampleLab", clickDialogButton(DialogInterface.BUTTON_POSITIVE).getDataString());
		// Opening the store leaves the activity running; only the negative button exits.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void pauseResumeAndDestroy()
	{
		frames(12);
		picture();
		controller.pause();
		// Pausing hides the share button and unregisters the sensor listener.
		assertEquals(View.GONE, visibility(R.id.share));
		assertFalse(shadowOf(sensors).hasListener(main));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(main));
		click(R.id.menu);
		controller.pause().stop().destroy();
		// Destroying the activity leaves the state as TurnOffStarEngine sets it.
		assertFalse(GL2JNIView.menu);
		assertNull(Renderer.frame);
		assertNull(GL2JNIView.effects[0]);
	}
}
