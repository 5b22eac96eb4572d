/*
 * Draws a translucent GL overlay above the camera preview and saves photos with that overlay. The
 * overlay shows the chosen effect image over the whole view at half opacity. While the menu is
 * open, it also shows a row of every effect along the bottom sixth of the view. All state is
 * static and shared by three callers: the UI calls Left, Right, Menu and the touch methods; the GL
 * thread draws; the camera callback stores frames. Renderer decodes one effect bitmap per preview
 * frame until all are ready, and draw uploads each bitmap to a texture the first time it is shown.
 * GoGoGo turns the last frame and the current effect into a PNG and records where it was saved.
 */
package com.jaltevo.orangecamerafree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

public class GL2JNIView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	// The effects, in the order Left and Right step through them
	static final int[] EFFECTS = {R.drawable.fire, R.drawable.ice, R.drawable.paper, R.drawable.pencil,
		R.drawable.ppo, R.drawable.rainbow, R.drawable.scrach, R.drawable.sketch, R.drawable.sketch2,
		R.drawable.slice, R.drawable.stroke, R.drawable.wall};
	/**
	 * Bitmaps indexed like EFFECTS; an entry stays null until onPreviewFrame decodes it and again
	 * after TurnOffStarEngine.
	 */
	static Bitmap[] effects = new Bitmap[EFFECTS.length];
	/**
	 * Set by every new view; onPreviewFrame and NoNoNo use it.
	 */
	static Context context;
	static int current = 0;
	static boolean menu = false;
	/**
	 * Position of the first finger, in the same units as Renderer.w and Renderer.h, which
	 * TouchUpNumber compares it with.
	 */
	static float touchX, touchY;
	/**
	 * GL texture names for each effect; 0 means the bitmap has not been uploaded in the current
	 * context.
	 */
	int[] textures;

	public GL2JNIView(Context c)
	{
		super(c);
		context = c;
		// Translucent, over the camera preview
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		// setRenderer starts the GL thread, and GLSurfaceView requires the config chooser to be
		// set before this call.
		setRenderer(this);
	}
	static void Left()
	{
		// Adding length-1 before the modulo keeps the result non-negative: from 0 it gives
		// (0+11)%12 = 11.
		current = (current+EFFECTS.length-1) % EFFECTS.length;
	}
	static void Right()
	{
		current = (current+1) % EFFECTS.length;
	}
	static void Menu()
	{
		menu = !menu;
	}
	static void TouchDown(float x, float y)
	{
		touchX = x;
		touchY = y;
	}
	// Only the first finger is kept: it is the one left when the last finger is lifted
	static void TouchMoveNumber(float x, float y, int index, int count)
	{
		if(index==0)
			TouchDown(x, y);
	}
	// Lifted over the open menu's row, the bottom sixth of the screen: the effect under it is chosen
	static void TouchUpNumber()
	{
		// With w=1200 and touchX=250, the slot is (int)(250*12/1200) = (int)2.5 = 2.
		if(menu && touchY >= Renderer.h*5/6f)
			current = (int)(touchX*EFFECTS.length/Renderer.w);
	}
	static void TurnOffStarEngine()
	{
		// After this, draw skips every effect and GoGoGo returns at once because frame is null.
		Arrays.fill(effects, null);
		Renderer.frame = null;
		menu = false;
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A fresh array means every texture is uploaded again, since a new surface's context has
		// none of the old texture names.
		textures = new int[EFFECTS.length];
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Texture corners are listed in the same order as the vertices in draw: bottom-left,
		// bottom-right, top-left, top-right. t=1 is at the bottom because a bitmap's first row is
		// uploaded as t=0.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floats(0,1, 1,1, 0,0, 1,0));
	}
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		gl.glViewport(0, 0, w, h);
	}
	public void onDrawFrame(GL10 gl)
	{
		// Clearing to transparent lets the camera preview behind the view show through.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Covers -1..1 on both axes, which is the whole view.
		draw(gl, current, -1, -1, 2, 2, 0.5f);
		if(menu)
			for(int i=0; i<EFFECTS.length; i++)
				draw(gl, i, -1+2f*i/EFFECTS.length, -1, 2f/EFFECTS.length, 1/3f, i==current ? 1 : 0.5f);
	}
	// Effect i over x,y (bottom left) to x+w,y+h, GL's -1..1 being the whole view
	void draw(GL10 gl, int i, float x, float y, float w, float h, float alpha)
	{
		// Effects that are not decoded yet are simply not drawn.
		if(effects[i]==null)
			return;
		if(textures[i]==0)
		{
			// Writes the new texture name into textures[i] through the offset argument.
			gl.glGenTextures(1, textures, i);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			// A linear min filter is needed because, without mipmaps, the default mipmapped filter
			// would leave the texture incomplete.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, effects[i], 0);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
		// Under the default modulate mode the colour multiplies the texel, so alpha scales the
		// opacity.
		gl.glColor4f(1, 1, 1, alpha);
		// A four-vertex triangle strip forms the rectangle.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floats(x,y, x+w,y, x,y+h, x+w,y+h));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	static FloatBuffer floats(float... v)
	{
		// GL pointers need a direct buffer in native byte order, at 4 bytes per float.
		FloatBuffer b = ByteBuffer.allocateDirect(v.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds the buffer so GL reads from the first value.
		b.put(v).position(0);
		return b;
	}

	public static class Renderer implements Camera.PreviewCallback
	{
		// The screen size
		static int w, h;
		/**
		 * loading becomes true once every effect is decoded; loadingcamera becomes true on the
		 * first frame.
		 */
		static boolean loading, loadingcamera;
		/**
		 * Index of the next effect to decode.
		 */
		static int loadingnumber;
		// Degrees the picture is turned by, set from the orientation sensor
		static int DefinallyROTATION = 0;
		// The last picture's file: Uri, null until one is saved
		static String path;
		// The last preview frame, NV21, fw x fh
		static byte[] frame;
		static int fw, fh;
		/**
		 * The camera whose preview size fw and fh currently hold.
		 */
		static Camera sized;

		public Renderer(int w, int h)
		{
			Renderer.w = w;
			Renderer.h = h;
		}
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			// The preview size is read once a camera, not on every frame
			if(camera!=sized)
			{
				Camera.Size s = camera.getParameters().getPreviewSize();
				fw = s.width;
				fh = s.height;
				sized = camera;
			}
			frame = data;
			loadingcamera = true;
			// One effect image a frame, then the Loading dialog goes
			if(!loading)
			{
				// Decodes one image per frame, so the twelfth frame finishes loading and
				// loadingStop runs exactly once.
				effects[loadingnumber] = BitmapFactory.decodeResource(context.getResources(), EFFECTS[loadingnumber]);
				if(++loadingnumber==EFFECTS.length)
				{
					loading = true;
					MainActivity.loadingStop();
				}
			}
		}
		// Saves the last frame with the effect over it as a PNG in Pictures
		static void GoGoGo()
		{
			// Without a frame, nothing is saved, path keeps its old value and the share button
			// stays as it is.
			if(frame==null)
				return;
			// An NV21 frame is a Y plane of fw*fh bytes followed by interleaved V,U pairs at half
			// resolution in each direction.
			int[] argb = new int[fw*fh];
			for(int y=0; y<fh; y++)
				for(int x=0; x<fw; x++)
				{
					int Y = frame[y*fw+x]&0xff;
					// Each chroma row of fw bytes serves two picture rows, and x&~1 picks the even
					// byte of a pair. For fw=4, fh=2 and pixel (3,1): uv = 8+0+2 = 10, so V is
					// byte 10 and U is byte 11.
					int uv = fw*fh + y/2*fw + (x&~1);
					int v = (frame[uv]&0xff)-128, u = (frame[uv+1]&0xff)-128;
					// Applies the BT.601 formulas. A byte of 128 gives u=v=0, so Y=200 gives grey
					// 200.
					argb[y*fw+x] = 0xff000000 | clamp(Y+1.402f*v)<<16 | clamp(Y-0.344f*u-0.714f*v)<<8 | clamp(Y+1.772f*u);
				}
			Bitmap pic = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888);
			pic.setPixels(argb, 0, fw, 0, 0, fw, fh);
			Paint p = new Paint();
			p.setAlpha(128);
			// Stretches the current effect over the whole frame at alpha 128, which is about half
			// opacity.
			new Canvas(pic).drawBitmap(effects[current], null, new Rect(0, 0, fw, fh), p);
			Matrix m = new Matrix();
			m.postRotate(DefinallyROTATION);
			// The output bitmap takes the rotated bounds, so a turn of ±90 swaps width and height.
			pic = Bitmap.createBitmap(pic, 0, 0, fw, fh, m, true);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// The file is named after the current time in milliseconds.
			File f = new File(dir, "IMG_"+System.currentTimeMillis()+".png");
			try
			{
				FileOutputStream out = new FileOutputStream(f);
				pic.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			catch(IOException e)
			{
				Log.e("omg", "picture not saved", e);
				return;
			}
			// Stored as a file: Uri string, which the share button later sends.
			path = Uri.fromFile(f).toString();
			MainActivity.visibleShareButton();
		}
		static int clamp(float c)
		{
			// The cast truncates toward zero and the result is then limited to 0..255:
			// clamp(300.4) = 255 and clamp(-20) = 0.
			return Math.max(0, Math.min(255, (int) c));
		}
		static void NoNoNo()
		{
			Toast.makeText(context, "No picture to share yet", Toast.LENGTH_SHORT).show();
		}
	}
}
