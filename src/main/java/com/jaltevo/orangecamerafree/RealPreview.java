/*
 * Shows the live camera preview on this view's surface. When the surface is created, start opens
 * camera cameraId, aims the preview at this view's holder, attaches the frame callback and starts
 * the preview; when it is destroyed, stop releases the camera. The callback must be set before the
 * surface appears, because start reads it only at that point.
 */
package com.jaltevo.orangecamerafree;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RealPreview extends SurfaceView implements SurfaceHolder.Callback
{
	Camera camera;
	int cameraId = 0;
	Camera.PreviewCallback callback;

	public RealPreview(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}
	void setPreviewFrameCallback(Camera.PreviewCallback c)
	{
		callback = c;
	}
	void start()
	{
		camera = Camera.open(cameraId);
		try
		{
			camera.setPreviewDisplay(getHolder());
		}
		catch(IOException e)
		{
			Log.e("omg", "preview display", e);
		}
		camera.setPreviewCallback(callback);
		camera.startPreview();
	}
	void stop()
	{
		// The callback is removed before release, so no frame arrives for a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	// Moves the preview to the next camera
	void rotate()
	{
		stop();
		// With two cameras the id alternates 0, 1, 0.
		cameraId = (cameraId+1) % Camera.getNumberOfCameras();
		start();
	}
	public void surfaceCreated(SurfaceHolder holder)
	{
		start();
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	}
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		stop();
	}
}
