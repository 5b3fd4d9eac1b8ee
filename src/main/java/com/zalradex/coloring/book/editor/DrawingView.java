/*
 * Lets the user color a line drawing cell by cell on an OpenGL surface. Each pixel of the index
 * map holds a cell number from 0 to 4095, and each cell's 64-bit value is split across two 64x64
 * bitmaps: the low word is the color and the high word is stroke data. setDrawing loads these maps
 * on a background thread, and touches are ignored until indexMap exists. Taps paint through
 * paintCell, which records undo and redo steps; drags pan, pinches zoom, and a long press picks a
 * color. Each frame renders the color pass into an offscreen target and then draws the outline
 * over it with pan and zoom applied; saveDrawing stores the maps and renders a JPEG.
 */
package com.zalradex.coloring.book.editor;

import static android.opengl.GLES20.*;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalradex.coloring.book.R;
import com.zalradex.coloring.book.catalog.LibraryItem;
import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.colorpicker.ColorPalette;
import com.zalradex.coloring.book.colorpicker.RecentPaletteFragment;
import com.zalradex.coloring.book.util.DrawingFormat;
import com.zalradex.coloring.book.util.RenderTarget;
import com.zalradex.coloring.book.util.EglSetup;
import com.zalradex.coloring.book.util.QuadRenderer;
import com.zalradex.coloring.book.util.GraphicsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DrawingView extends GLSurfaceView implements DrawingFormat {

	/**
	 * Side of the square JPEG that saveDrawing renders; 800 gives an 800x800 image read back into
	 * 800*800*4 = 2,560,000 bytes.
	 */
	public static int canvasSize = 800;
	
	/**
	 * Brush size per cell, filled by analyzeDrawing: 2..127 for cells that occur in the drawing
	 * and 0 for all others. encodeCell reads it.
	 */
	int[] brushSizes = new int[4096];
	double[] spareWeights = new double[4096];
	double[] spareWeightsA = new double[4096];
	double[] spareWeightsB = new double[4096];
	int spareCount = 3;
	/**
	 * -1 sets all 64 bits. paintCell keeps the low word 0xffffffff, whose alpha is 0xff, so
	 * painting with it writes all ones, the same value clearDrawing and load fill cells with.
	 */
	long currentColor = -1;
	
	
	// cell colors in two 64x64 bitmaps, one pixel per cell:
	// colorMapA holds the low and colorMapB the high 32 bits of each cell value
	Bitmap colorMapA;
	Bitmap colorMapB;
	/**
	 * Drawing whose pixels encode cell numbers. It stays null until the background load finishes,
	 * and onTouchEvent ignores input while it is null.
	 */
	Bitmap indexMap;
	/**
	 * Asset path of the outline image. The GL thread loads it into pdfTex on the first frame after
	 * it is set.
	 */
	String drawingPath;
	LibraryItem drawing;
	
	
	int[] scratchPixels = new int[4096];
	

	//last touch or scale focus position
	float lastTouchX = 0;
	float lastTouchY = 0;

	//offscreen target the color pass is rendered into
	RenderTarget framebuffer;
	
	//OpenGL texture ids referencing maps
	int indexTex;
	int colorTexA;
	int colorTexB;
	int gradientTex;
	/**
	 * Zero means the texture has not been created yet. onDrawFrame creates the map textures lazily
	 * and draws only the background until pdfTex exists.
	 */
	int pdfTex;
	

	/**
	 * One-element buffer reused by readPixel and writePixel for every single-pixel transfer.
	 */
	int[] pixelBuffer = new int[1];
	/**
	 * Created in onSurfaceCreated. Both render passes return without drawing while it is null.
	 */
	QuadRenderer quad;
	int previewProgram;
	int burnProgram;

	//stays true while the finger hasn't moved past the touch slop; only taps paint a cell
	boolean isTap = true;
	
	/**
	 * Offset of the drawing from the view center, in screen pixels. targetPanX/Y is where
	 * animateRecenter returns to and is set only by panTo.
	 */
	float panX = 0;
	float panY = 0;
	float targetPanX = 0;
	float targetPanY = 0;
	
	/**
	 * Sent to the preview shader as the "reveal" uniform. paintCell sets the position to the
	 * tapped point in 0..1 and sets progress and strength to 1.
	 */
	float revealProgress = 0;
	float revealStrength = 1;
	float revealX = 0.5f;
	float revealY = 0.5f;


	//zoom factor, pinching keeps it between 0.5 and 6
	float scale = 1;
	/**
	 * Position of the last ACTION_DOWN. Movement from here is measured against TOUCHSLOP2 to
	 * decide whether the touch is still a tap.
	 */
	float downX = 0;
	float downY = 0;
	
	
	/**
	 * Set by the long-press handler. While true, touches move the cursor and pick colors instead
	 * of panning or painting.
	 */
	boolean longPressed;
	View cursorView;
	/**
	 * Last nonzero cell value found under the cursor. It becomes currentColor when the finger
	 * lifts after a long press.
	 */
	long pickedColor;
	/**
	 * When non-null after a frame is drawn, this view is faded out 600 ms later and then removed
	 * from its parent.
	 */
	View fadingView;
	
	/**
	 * Cell edits in order. historyIndex counts the entries currently applied, and entries at or
	 * after it are redo steps.
	 */
	ArrayList<HistoryEntry> history = new ArrayList<DrawingView.HistoryEntry>();
	int historyIndex = 0;
	
	/**
	 * Clears the shared EGL context and keeps the context across pauses so textures survive. It
	 * then sets up a translucent surface with no depth or stencil buffer.
	 */
	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EglSetup.sharedContext = null;
		setPreserveEGLContextOnPause(true);
		configure(context, true, 0, 0);
	}
	
	/**
	 * One cell change: the cell number and its full 64-bit value before and after the change.
	 */
	static class HistoryEntry{
		int pixelIndex;
		long oldValue;
		long newValue;
		
		public HistoryEntry(int pixelIndex, long oldValue, long newValue) {
			super();
			this.pixelIndex = pixelIndex;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}
		
		
	}
	
	/**
	 * Joins a cell's two bitmap pixels into one value. Cell i sits at column i&63, row (i>>6)&63,
	 * so cell 130 reads pixel (2,2). The low word is masked so its sign does not spread into the
	 * high word.
	 */
	private long readCell(int pixelIndex){
		long result;
		result = readPixel(colorMapA, pixelIndex&0x3f, (pixelIndex>>6)&0x3f)&0xffffffffL;
		result |= (long)readPixel(colorMapB, pixelIndex&0x3f, (pixelIndex>>6)&0x3f)<<32;
		return result;
	}
	
	/**
	 * Inverse of readCell. For cells 0..4095, %64 and /64 give the same pixel as readCell's masks.
	 */
	private void writeCell(int pixelIndex, long value){
		writePixel(colorMapA, pixelIndex%64, pixelIndex/64, (int)value);
		writePixel(colorMapB, pixelIndex%64, pixelIndex/64, (int)(value>>>32));
	}
	
	/**
	 * Builds the gesture detectors, then sets the surface format and EGL configuration. These must
	 * come before setRenderer. Render-when-dirty means frames are drawn only on requestRender.
	 */
	private void configure(Context context, boolean translucent, int depthSize, int stencilSize) {

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			
			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
				longPressed = true;
				if(cursorView != null){
					cursorView.setAlpha(1);
					animateCursorScale(0,1);
				}
				updateCursor(e);
			}
		});

		if (translucent) this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		EglSetup.configureSurface(this, translucent, depthSize, stencilSize);

		this.setRenderer(new DrawingRenderer());
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}


	/**
	 * Pinch zoom around the gesture's focus point. It updates scale and pan together so the
	 * content under the fingers stays in place.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float px = detector.getFocusX();
			float py = detector.getFocusY();
			
			// During a pinch, a focus that drifts more than the slop (squared distance 400, i.e.
			// 20 px) also ends tap status.
			if(isTap){
				float tx = px-lastTouchX;
				float ty = py-lastTouchY;
				isTap = tx*tx+ty*ty < TOUCHSLOP2;
			}
			
			float sc = detector.getScaleFactor();
			// A step that would push zoom above 6 or below 0.5 is dropped entirely, leaving pan
			// and the stored focus unchanged.
			if(scale*sc>6) return true;
			if(scale*sc<0.5) return true;
			
			// Pan first follows the focus movement, then scales about the view center. For
			// example, panX 10 with no focus movement and sc 2 gives panX 20.
			panX = (panX+px-lastTouchX)*sc;
			panY = (panY+py-lastTouchY)*sc;
			
			scale *= sc;
			
			lastTouchX = px;
			lastTouchY = py;
			
	    	requestRender();
			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			isTap = true;
			lastTouchX = detector.getFocusX();
			lastTouchY = detector.getFocusY();
			cursorView.setAlpha(0);
			cursorView.setScaleX(0);
			cursorView.setScaleY(0);
			longPressed = false;
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			isTap = false;
			lastTouchX = Float.NaN;
			lastTouchY = Float.NaN;
			super.onScaleEnd(detector);
			animateRecenter();
		}
	}
	
	/**
	 * True while the recenter animation runs. onTouchEvent drops every event during that time.
	 */
	boolean animating = false;
	
	/**
	 * Walks the ContextWrapper chain down to the hosting Activity. Returns null if there is none.
	 */
	private Activity getActivity(){
		Context context = getContext();
		while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		        return (Activity)context;
		    }
		    context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}
	
	/**
	 * Runs only after zooming out below 1. It animates pan and scale together over 300 ms back to
	 * targetPanX/Y and scale 1.
	 */
	private void animateRecenter(){
		if(scale < 1){
			animating  = true;
			ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<float[]>(){

				@Override
				public float[] evaluate(float fraction, float[] startValue,
						float[] endValue) {
					// Interpolates each of pan x, pan y and scale linearly. At fraction 0.5, a
					// scale going from 0.6 to 1 is 0.8.
					float[] v = new float[3];
					v[0] = startValue[0]+(endValue[0]-startValue[0])*fraction;
					v[1] = startValue[1]+(endValue[1]-startValue[1])*fraction;
					v[2] = startValue[2]+(endValue[2]-startValue[2])*fraction;
					return v;
				}
				
			}, new float[]{panX,panY,scale}, new float[]{targetPanX,targetPanY, 1});
			animator.setDuration(300);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float[] p = (float[])animation.getAnimatedValue();
					panX = p[0];
					panY = p[1];
					scale = p[2];
					requestRender();
				}
			});
			animator.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationCancel(Animator animation) {
					animating  = false;
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating  = false;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}

				@Override
				public void onAnimationStart(Animator animation) {}
			});
			
			animator.start();
		}
	}
	
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	
	
	/**
	 * Scales the index drawing down by 8 and measures, for each of the 4096 cells,
	 * the extent of its pixels to derive a brush size between 2 and 127.
	 * The drawing is kept as the index map.
	 * @param indexDrawing the indexed drawing
	 * @return the same bitmap
	 */
	Bitmap analyzeDrawing(Bitmap indexDrawing){
		// For example, a 2048-wide drawing becomes a 256-wide grid. Scaling with filtering off
		// keeps the encoded cell numbers from blending at edges.
		int height = indexDrawing.getHeight();
		int iw = indexDrawing.getWidth()/8;
		int ih = height/8;

		Bitmap scaled = Bitmap.createScaledBitmap(indexDrawing, iw, ih, false);
		int[] pixels = new int[iw*ih];
		scaled.getPixels(pixels, 0, iw, 0, 0, iw, ih);
		scaled.recycle();
		
		int pi=0;
		
		int[] x1 = new int[4096];
		int[] x2 = new int[4096];
		int[] y1 = new int[4096];
		int[] y2 = new int[4096];
		
		// Sentinel bounds. A cell whose x1 stays at MAX_VALUE has no pixels and keeps brush size
		// 0.
		Arrays.fill(x1, Integer.MAX_VALUE);
		Arrays.fill(x2, Integer.MIN_VALUE);
		Arrays.fill(y1, Integer.MAX_VALUE);
		Arrays.fill(y2, Integer.MIN_VALUE);
		
		for(int y = 0; y<ih; y++){
			for(int x = 0; x<iw; x++){
				int rgb = pixels[pi];
				int cellIndex = ((rgb>>10)&0x3f)*64+((rgb>>18)&0x3f);

				if(x < x1[cellIndex]) x1[cellIndex] = x;
				if(x > x2[cellIndex]) x2[cellIndex] = x;
				if(y < y1[cellIndex]) y1[cellIndex] = y;
				if(y > y2[cellIndex]) y2[cellIndex] = y;

				pi++;
			}
		}
		Arrays.fill(brushSizes, 0);
		
		
		for(int i = 0; i<4096; i++){
			if(x1[i]==Integer.MAX_VALUE) continue;
			// Size is 127 * larger extent / grid width * 0.6. With iw 256 and an extent of 100:
			// 12700/256 = 49.6, times 0.6 = 29.76, giving 29.
			int bs = (int)(127f * Math.max(x2[i]-x1[i], y2[i]-y1[i])/iw*0.6);
			
			//TODO some cells are too small
			if(bs < 2) bs = 2;
			// The limit of 127 keeps size + 128 within the byte encodeCell stores it in.
			if(bs > 127) bs = 127;
			brushSizes[i] = bs;
		}

		Log.d(TAG, "analyzing done");
		indexMap = indexDrawing;
		return indexDrawing;
	}

	/**
	 * Converts view point to bitmap pixel
	 * @param x view x
	 * @param y view y
	 * @return bitmap pixel to be painted on
	 */
	Point screenToBitmap(float x, float y){
		int w = getWidth();
		int h = getHeight();
		
		float W2 = w*0.5f;
		float H2 = h*0.5f;

		// Inverts the screen transform: subtract the center and pan, divide by scale, and for y
		// also divide by w/h, the aspect sent to the shader. On a 1000x2000 view with pan 0 and
		// scale 1, the touch (500,1000) maps to the bitmap center.
		float tx = W2 + (x-W2-panX)/scale;
		float ty = H2 + (y-H2-panY)/scale/((float)w/h);

		return new Point((int)((tx/w)*indexMap.getWidth()),(int)((ty/h)*indexMap.getHeight()));
	}

	/**
	 * Copies a single pixel out through pixelBuffer.
	 */
	int readPixel(Bitmap bitmap, int x, int y){
		bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), x, y, 1,1);
		return pixelBuffer[0];
	}
	
	void writePixel(Bitmap bitmap, int x, int y, int color){
		pixelBuffer[0] = color;
		bitmap.setPixels(pixelBuffer, 0, bitmap.getWidth(), x, y, 1, 1);
	}
	
	/**
	 * Same cell formula as analyzeDrawing: the top six green bits times 64 plus the top six red
	 * bits, giving 0..4095. Callers must check bounds first, because getPixel rejects points
	 * outside the bitmap.
	 */
	public int indexAt(int x, int y){
		int rgb = indexMap.getPixel(x,y);
		int cell = ((rgb&0x00fc00)>>4)|((rgb&0xfc0000)>>18);
		Log.d(TAG, "idx "+x+" "+y+" "+Integer.toHexString(rgb)+" => "+Integer.toHexString(cell));
		return cell;
	}

	
	
	/**
	 * Runs on the GL thread. Every GL call in this class is made here or through queueEvent.
	 */
	class DrawingRenderer extends GLES20 implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			Log.d(TAG, "onDrawFrame");

			// Textures are created lazily here because GL calls must run on the renderer thread,
			// once their maps are loaded.
			if(indexTex == 0 && indexMap != null) indexTex = GraphicsHelper.loadTexture(indexMap);
			if(colorTexA == 0 && colorMapA != null) colorTexA = GraphicsHelper.loadTexture(colorMapA);
			if(colorTexB == 0 && colorMapB != null) colorTexB = GraphicsHelper.loadTexture(colorMapB);
			
			
			// The 2048x2048 offscreen target is created on the first frame and kept until
			// releaseGl. Every frame re-renders the color pass into it before the screen pass, so
			// painted cells appear.
			if(framebuffer == null){
				framebuffer = new RenderTarget(2048, 2048);
				glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			}
			renderIndexPass(framebuffer);
			
			if(drawingPath != null && pdfTex == 0) pdfTex = GraphicsHelper.loadLinearTextureFromAsset(drawingPath);
			
			// Switches back to the window's framebuffer for the screen pass.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			
			glViewport(0, 0, getWidth(), getHeight());
			// The resource color is an ARGB int. Its red, green and blue bytes are scaled to 0..1
			// for the clear color.
			int c = getResources().getColor(R.color.editor_background);

			gl.glClearColor(((c>>16)&0xff)/255f, ((c>>8)&0xff)/255f, ((c>>0)&0xff)/255f, 1);
			gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
			
			if(pdfTex == 0){
				Log.d(TAG, "pdf not yet rendered");
				return;
			}
			
			glUseProgram(previewProgram);
			
			// Aspect (1, w/h) is the same ratio screenToBitmap divides y by, so touches line up
			// with what is drawn.
			float aspect = (float)getWidth()/getHeight();
			glUniform2f(glGetUniformLocation(previewProgram, "aspectRatio"), 1, aspect);
			
			// 2*pan/size turns pixel pan into clip units, where the view spans 2. For example,
			// panX 270 on a 1080-wide view gives 0.5. The y term is negated because screen y grows
			// downward.
			float scaleFactor = scale;
			float mtx[] = new float[]{			
				scaleFactor, 0, 0, 2*panX/getWidth(), 
				0, scaleFactor, 0, -2*panY/getHeight(), 
				0, 0, 1, 0, 
				0, 0, 0, 1
				};

			glUniformMatrix4fv(glGetUniformLocation(previewProgram, "viewMatrix"), 1, false, mtx, 0);
						
			glUniform4f(glGetUniformLocation(previewProgram, "reveal"), revealX, revealY, revealProgress, revealStrength);
			
			// Unit 1 holds the color pass ("tex") and unit 0 the outline ("outline").
			glActiveTexture(GL_TEXTURE1);
			glBindTexture(GL_TEXTURE_2D, framebuffer.getTextureId());
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, pdfTex);
			glUniform1i(glGetUniformLocation(previewProgram, "outline"), 0);
			glUniform1i(glGetUniformLocation(previewProgram, "tex"), 1);

			quad.draw();
			// The field is cleared first so the fade starts only once. The extra render draws a
			// frame before the view is faded over 300 ms, removed, and the tip offered.
			if(fadingView != null){
				final View fading = fadingView;
				fadingView = null;
				requestRender();
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ObjectAnimator animator = ObjectAnimator.ofFloat(fading, "alpha", 1, 0);
						animator.setDuration(300);
						animator.setInterpolator(new AccelerateDecelerateInterpolator());
						animator.start();
						animator.addListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator animation) {
							}
							@Override
							public void onAnimationEnd(Animator animation) {
								((ViewGroup)fading.getParent()).removeView(fading);
								((EditorActivity)getActivity()).showTipIfNeeded();
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {}

							@Override
							public void onAnimationStart(Animator animation) {}
						});
					}
				},600);
			}
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			Log.d(TAG, "onSurfaceChanged");
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d(TAG, "onSurfaceCreated");
			glDisable(GLES20.GL_DITHER); //TODO check if needed?
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
			
			quad = new QuadRenderer();
			
			previewProgram = GraphicsHelper.createProgram("screen.vsh","previewidx.fsh");
			burnProgram = GraphicsHelper.createProgram("screen.vsh", "burnidx.fsh");
			gradientTex = GraphicsHelper.loadTextureFromAsset("gradients.png");
			
			glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
			
		}
	}

	/**
	 * Draws the color pass into rt with the burn program, combining the index texture (unit 1),
	 * both color maps (units 2 and 3) and the gradients (unit 4). Aspect (1, -1) flips y compared
	 * with the screen pass.
	 */
	void renderIndexPass(RenderTarget rt){
		// Before the surface exists the renderer has nothing set up, so nothing is drawn.
		if(quad == null) return;
		rt.bind(true);
		
		int program = burnProgram;

		glUseProgram(program);

		glUniform2f(glGetUniformLocation(program, "aspectRatio"), 1, -1);

		glUniformMatrix4fv(glGetUniformLocation(program, "viewMatrix"), 1, false, VIEW_MATRIX, 0);

		glActiveTexture(GL_TEXTURE2);
		glBindTexture(GL_TEXTURE_2D, colorTexA);
		// Both color maps are re-uploaded on every pass, so edits made on the UI thread appear on
		// the next frame. Uploading is skipped while the texture id is still 0.
		if(colorTexA!=0) uploadTexture(colorMapA);
		glActiveTexture(GL_TEXTURE3);
		glBindTexture(GL_TEXTURE_2D, colorTexB);
		if(colorTexB!=0) uploadTexture(colorMapB);
		glActiveTexture(GL_TEXTURE4);
		glBindTexture(GL_TEXTURE_2D, gradientTex);
		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, indexTex);

		glUniform1i(glGetUniformLocation(program, "tex"), 1);
		glUniform1i(glGetUniformLocation(program, "colors"), 2);
		glUniform1i(glGetUniformLocation(program, "colors2"), 3);
		glUniform1i(glGetUniformLocation(program, "gradients"), 4);
	
		quad.draw();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Swaps red and blue in each pixel, so 0xff112233 becomes 0xff332211. The int's bytes, read
	 * little-endian, then come out in R,G,B,A order as GL_RGBA expects. The whole bitmap replaces
	 * the texture bound on the active unit.
	 */
	void uploadTexture(Bitmap bitmap) {


		int pixels[] = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		int n = pixels.length;
		for (int i = 0; i < n; i++) {
			int c = pixels[i];
			pixels[i] = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c & 0xff0000) >> 16);
		}

		glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE,
				IntBuffer.wrap(pixels));
	}

	//TODO this is not threadsafe
	public void clearDrawing() {
		// Only the list is cleared; historyIndex keeps its count, so undo stays blocked by its
		// empty-history check. Erasing both maps to 0xffffffff sets every cell to all ones.
		history.clear();
		if(colorMapA == null) colorMapA = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		if(colorMapB == null) colorMapB = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		colorMapA.eraseColor(0xffffffff);
		colorMapB.eraseColor(0xffffffff);
		requestRender();
	}

	/**
	 * Sets the drawing to color; its index map and color maps are loaded in the background
	 * using {@link #load()}
	 * @param drawing the drawing to color
	 */
	public void setDrawing(LibraryItem drawing) throws IOException {
		// Returns at once and loads in the background. The outline at jpgPath is picked up on the
		// GL thread during a later frame.
		Log.d(TAG, "setDrawing");
		this.drawing = drawing;
		drawingPath = drawing.jpgPath;
		
		AsyncTask.execute(new Runnable() {
			
			@Override
			public void run() {
				// The order matters: analyzeDrawing sets indexMap, load then replaces the color
				// maps, and the render request draws the result.
				Bitmap indexDrawing = GraphicsHelper.loadCompressedBitmap(DrawingView.this.drawing.pngPath);
				analyzeDrawing(indexDrawing);
				load();
				requestRender();
				Log.d(TAG, "Drawing set");
			}
		});
		
		
	}
	
	/**
	 * Recycles any previous maps and decodes the pair stored in the drawing's PNG file. On an IO
	 * failure or a null result, each missing map becomes a 64x64 map of 0xffffffff.
	 */
	void load(){
		Log.d(TAG, "load");
		if(colorMapA != null) colorMapA.recycle();
		if(colorMapB != null) colorMapB.recycle();
		colorMapA = null;
		colorMapB = null;
		try (FileInputStream colorStream = new FileInputStream(drawing.getPngFile())) {
			Bitmap[] colors = new DrawingLoader().load(colorStream);
			if(colors != null){
				colorMapA = colors[0];
				colorMapB = colors[1];
			}
		} catch (IOException e) {
			Log.d(TAG, "failed to load colormap "+drawing.getPngFile()+" exception:"+e);
		}
		
		if(colorMapA == null) {
			colorMapA = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			colorMapA.eraseColor(0xffffffff);
		}
		
		if(colorMapB == null){
			colorMapB = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			colorMapB.eraseColor(0xffffffff);
		}
		
		// Turning off premultiplication keeps getPixels and setPixels from altering color bytes
		// according to alpha. The alpha byte carries data, such as y in the high word.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			colorMapA.setPremultiplied(false);
			colorMapB.setPremultiplied(false);
		}
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void requestRender() {
		super.requestRender();
		((EditorActivity)getActivity()).onTipHidden();
	}
	
	void releaseGl(){
		// Runs on the GL thread so the GL objects are deleted while their context is current. It
		// runs as the editor closes: the maps are dropped too, so nothing is drawn after it.
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "release fbo");
				if(framebuffer != null) framebuffer.release();
				framebuffer = null;
				
				// glDeleteTextures ignores zero ids, so textures that were never created are
				// skipped.
				int[] textures = new int[]{indexTex, colorTexA, colorTexB, gradientTex};
				glDeleteTextures(textures.length, textures, 0);
				indexTex = 0;
				colorTexA = 0;
				colorTexB = 0;
				gradientTex= 0;
				Log.d(TAG, "release textures");
				
				if(indexMap!=null) indexMap.recycle();
				if(colorMapA!=null) colorMapA.recycle();
				if(colorMapB!=null) colorMapB.recycle();

				indexMap = null;
				colorMapA = null;
				colorMapB = null;
				
			}
		});
	}

		
	/**
	 * Runs two 300 ms animators together, one for X scale and one for Y scale.
	 */
	public void animateCursorScale(float from, float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(cursorView, "scaleX", from, to);
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		animator = ObjectAnimator.ofFloat(cursorView, "scaleY", from, to);
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
	}

	/**
	 * Only active during a long press. It reads the cell under the finger, shows its color on the
	 * cursor and centers the cursor on the finger.
	 */
	void updateCursor(MotionEvent event){
		if(!longPressed) return;

		Point p = screenToBitmap(event.getX(), event.getY());

		long color = colorAt(p.x,p.y);
		// A result of 0 comes from outside the map or from a cell whose value is 0. It leaves
		// pickedColor and the cursor background unchanged.
		if(color != 0){
			pickedColor = color;
			// A color whose alpha byte is 0x80 is treated as a palette entry and shown with that
			// palette's swatch under a transparent ring. Any other alpha is shown as a flat fill.
			if((color & 0xff000000L)!=0x80000000L){
				GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.colorpicker);
				cursorView.setBackgroundDrawable(drawable);
			drawable.setColor((int)color);
			} else {
				ColorPalette palette = ColorPalette.findByColor((int)color);
				int index = -1;
				if(palette != null) index = palette.indexOfColor((int)color);
				
				// A color not found in any palette leaves the cursor background as it was.
				if(index != -1){
					GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.colorpicker);
					cursorView.setBackgroundDrawable(drawable);

					drawable.setColor(Color.TRANSPARENT);
					Drawable d = palette.createDrawable(index, getResources(), cursorView.getWidth());
					cursorView.setBackgroundDrawable(new LayerDrawable(new Drawable[]{d, drawable}));
				}
			}
		}
		cursorView.setX(event.getX()-cursorView.getWidth()/2);
		cursorView.setY(event.getY()-cursorView.getHeight()/2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		if(indexMap == null) return true;
		if(animating) return true;

		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		if(scaleDetector.isInProgress()) return true;

		float x = event.getX();
		float y = event.getY();

		if(!longPressed){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				lastTouchX = x;
				lastTouchY = y;
				isTap = true;		
				break;

			case MotionEvent.ACTION_MOVE:
				// After a pinch, onScaleEnd leaves NaN here, so moves are ignored until the next
				// down.
				if(Float.isNaN(lastTouchX) || Float.isNaN(lastTouchY)) return true;
				float pdx = x-downX;
				float pdy = y-downY;
				// The squared distance from the down point is compared with 400. A move of (12,15)
				// gives 369 and stays a tap; (12,17) gives 433 and starts panning.
				if(isTap) isTap = pdx*pdx + pdy*pdy < TOUCHSLOP2;
				if(isTap) return true;

				float dx = x - lastTouchX;
				float dy = y - lastTouchY;
				isTap = false;

				panX += dx;
				panY += dy;

				lastTouchX = x;
				lastTouchY = y;
				requestRender();
				break;

			case MotionEvent.ACTION_UP:
				if(!isTap){
					Log.d(TAG, "ignore up, finger moved");
					break;
				}

				// A tap paints the cell under the lifted finger.
				Point p = screenToBitmap(x,y);
				paintCell(p.x,p.y, currentColor);
				requestRender();
				break;
			}
		} else {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(cursorView != null){
					cursorView.setAlpha(1);
					cursorView.setScaleX(1);
					cursorView.setScaleY(1);
				}
				break;
			}
		}
		updateCursor(event);

		// The picked color becomes current only if the gesture was a long press. A tap opens the
		// recent palette and a long press opens the picker.
		if(event.getAction() == MotionEvent.ACTION_UP && cursorView != null){
			boolean picker = longPressed;
			if(longPressed) {
				currentColor = pickedColor;
				longPressed = false;
			}

			
			openColorPicker( !picker, picker);
		}

		return true;
	}
	/**
	 * Broadcasts an ACTION_EDIT intent whose URI carries currentColor in hex under the "color"
	 * scheme. For example, -1 becomes "ffffffffffffffff".
	 */
	void openColorPicker(boolean showingRecent, boolean showingPicker){
		Intent intent = new Intent(Intent.ACTION_EDIT);
		Uri uri = Uri.fromParts("color", Long.toHexString(currentColor), null);
		intent.setData(uri);

		intent.putExtra("isPicker", showingPicker);
		intent.putExtra("recent", showingRecent);

		if(showingRecent) {
			// Only the low 32 bits of the color are passed to the recent palette.
			RecentPaletteFragment.zeroSlot((int)currentColor);
		}

		LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
	}

	/**
	 * Silently skips points outside the index map. Repainting with the same low word is skipped
	 * unless its alpha is 0x80, because such a repaint still refreshes the stroke data in the high
	 * word.
	 */
	public void paintCell(int x, int y, long color){
		if(x < 0 || x >= indexMap.getWidth() || y < 0 || y >= indexMap.getHeight()) return;
		
		int index = indexAt(x,y);
		
		long oldValue = readCell(index);
		// Only the caller's low word is kept; the high word is rebuilt below. -1 becomes
		// 0xffffffff, whose alpha 0xff gives a high word of 0xffffffff.
		color &= 0xffffffffL;
		if((oldValue&0xffffffffL) == (color&0xffffffffL) && (color & 0xff000000L)!=0x80000000L) return;
		
		
		if((color&0xff000000L)==0xff000000L){
			color |= 0xffffffff00000000L;
		} else {
			// Any color that is not fully opaque gets stroke data built from the tap position and
			// the cell's brush size.
			color |= ((long)encodeCell(x,y,index))<<32;
		}
		writeCell(index, color);
		
		// A new edit after undoing drops all redo entries before being appended.
		if(canRedo())
			while(history.size()>historyIndex) history.remove(historyIndex);
		history.add(new HistoryEntry(index,oldValue, color));
		historyIndex = history.size();

		// The reveal centers on the tapped point as a fraction of the map size, for example x 1024
		// on a width of 2048 gives 0.5.
		revealX = (float)x/indexMap.getWidth();
		revealY = (float)y/indexMap.getHeight();
		
		revealProgress = 1;
		revealStrength = 1;
	}
	
	//stroke data kept in the high 32 bits of a cell: x in bits 0-7, flag 0x8000,
	//brush size + 128 in bits 16-23, y in bits 24-31
	int encodeCell(int x, int y, int index){
		// For example, on a 2048x2048 map, x 1024 gives 0x80, y 512 gives 0x40 and brush 29 gives
		// 157 = 0x9d. The result is 0x409d8080.
		return 0x8000|(x*256/indexMap.getWidth())|(brushSizes[index]+128)<<16|(y*256/indexMap.getHeight())<<24;
	}
	
	public float getPx(){
		return panX;
	}
	
	public float getPy(){
		return panY;
	}
	public float getScale(){
		return scale;
	}
	
	/**
	 * Sets both the current pan and the target that animateRecenter returns to.
	 */
	public void panTo(float x, float y){
		Log.d(TAG, "pan "+x+" "+y);
		panX = x;
		panY = y;			
		targetPanX = x;
		targetPanY = y;
		requestRender();
	}
	
	public void setPx(float px){
		panX = px;
		requestRender();
	}
	
	public void setPy(float py){
		panY = py;
		requestRender();
	}
	
	/**
	 * Applies to the next tap; nothing is repainted here.
	 */
	public void setCurrentColor(long color){
		Log.d(TAG, "setCurrentCOlor "+Long.toHexString(color));
		currentColor = color;
	}
	public void setScale(float scale){
		Log.d(TAG, "scale "+scale);
		this.scale = scale;
		requestRender();
	}

	boolean saveDrawing() {
		// Nothing applied means nothing to save, and this counts as success. The caller's thread
		// blocks below until the GL thread finishes, so this must not run on the GL thread.
		if(!canUndo()) return true;
		
		boolean r = false;
		
		try {
			try (FileOutputStream stream = new FileOutputStream(drawing.getPngFile())) {
				r = new DrawingLoader().save(stream, colorMapA, colorMapB);
			}

			
			// Direct buffer in native byte order, 4 bytes per RGBA pixel, which glReadPixels fills
			// on the GL thread.
			final ByteBuffer buffer = ByteBuffer.allocateDirect(canvasSize * canvasSize * 4);
			buffer.order(ByteOrder.nativeOrder());
			buffer.position(0);
			// The done flag is checked inside the monitor, so a notify sent before the wait starts
			// and spurious wakeups are both handled.
			final boolean[] done = new boolean[1];

			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG,"dada "+glGetError());
					RenderTarget target = new RenderTarget(canvasSize,canvasSize);
					renderOutlinePass(target);
					glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
					glReadPixels(0, 0, canvasSize, canvasSize, GL_RGBA,GL_UNSIGNED_BYTE, buffer);
					Log.d(TAG,"readpixels "+glGetError());
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					target.release();
					synchronized (buffer) {
						done[0] = true;
						buffer.notify();
					}
				}
			});
			
			synchronized (buffer) {
				while (!done[0]) buffer.wait();
			}
			
			Bitmap jpg = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
			// The RGBA bytes from glReadPixels are copied unchanged into the bitmap, matching
			// ARGB_8888's byte layout in memory.
			jpg.copyPixelsFromBuffer(buffer);
			
			File f = drawing.getJpgFile();
			try (FileOutputStream out = new FileOutputStream(f)) {
				// The result is true only if both the color maps and the JPEG were written. The
				// JPEG uses quality 80.
				r &= jpg.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				jpg.recycle();
			}
			
			
			// Hands the updated item to the catalog once both files are written.
			LibraryCatalog.getInstance().importItem(drawing);
			
			return r;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "save failed "+e);
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d(TAG, "save failed "+e);
			return false;
		}
	}
	
	/**
	 * Draws the preview program with the fixed VIEW_MATRIX, y flipped, and the reveal fully
	 * applied (progress 1, strength 10). It uses the color pass that the screen's frames left in
	 * framebuffer, and draws nothing before such a frame exists.
	 */
	void renderOutlinePass(RenderTarget rt){
		if(quad == null || framebuffer == null) return;
		rt.bind(true);
		
		int program = previewProgram;
		glUseProgram(program);
		
		glUniform2f(glGetUniformLocation(program, "aspectRatio"), 1, -1);
		glUniformMatrix4fv(glGetUniformLocation(program, "viewMatrix"), 1, false, VIEW_MATRIX, 0);
		
		glUniform4f(glGetUniformLocation(program, "reveal"), 0.5f, 0.5f, 1f, 10f);

		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, framebuffer.getTextureId());
		glUniform1i(glGetUniformLocation(program, "tex"), 1);
		// "tex", "texPrev" and "noise" all sample unit 1, the color pass.
		glUniform1i(glGetUniformLocation(program, "texPrev"), 1);
		glUniform1i(glGetUniformLocation(program, "noise"), 1);
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, pdfTex);
		glUniform1i(glGetUniformLocation(program, "outline"), 0);
		
		Log.d(TAG, "texture uniform error:"+glGetError());
		
		quad.draw();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public boolean isPdfLoaded(){
		return pdfTex>0;
	}

	public void undo(){
		// After a reset the history is empty while historyIndex still counts the old steps, so the
		// reset is saved; there is nothing to step back to.
		if(!canUndo() || history.isEmpty()) return;
		// Steps the index back first, then restores the value the cell had before that edit.
		HistoryEntry entry = history.get(--historyIndex);
		writeCell(entry.pixelIndex, entry.oldValue);
		requestRender();
	}
	
	public void redo(){
		if(!canRedo()) return;
		// Reapplies the entry at the index, then advances past it.
		HistoryEntry entry = history.get(historyIndex++);
		writeCell(entry.pixelIndex, entry.newValue);
		requestRender();
	}
	
	public boolean canUndo() {
		return historyIndex>0;
	}
	
	public boolean canRedo() {
		return history.size()>historyIndex;
	}

	/**
	 * Returns 0 for points outside the map, which updateCursor treats as nothing to pick.
	 */
	public long colorAt(int x, int y){
		if(x < 0 || x >= indexMap.getWidth() || y < 0 || y >= indexMap.getHeight()) return 0;
		int index = indexAt(x,y);
		return readCell(index);
	}
	
	/**
	 * Squared distance, so 400 is a slop of 20 px.
	 */
	public static final int TOUCHSLOP2 = 400;
	
	public static final String TAG = "DrawingView";
	
	/**
	 * Renders the color pass into a new 2048x2048 target on the GL thread and keeps its texture
	 * after releasing the target. The caller owns the returned texture id. If the wait is
	 * interrupted before the GL thread finishes, the result is 0.
	 */
	public int captureTexture(){
		final int[] r = new int[1];
		final boolean[] done = new boolean[1];
		
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				RenderTarget target = new RenderTarget(2048, 2048);
				renderIndexPass(target);
				
				r[0] = target.detachTexture();				
				target.release();
				
				synchronized (r) {
					done[0] = true;
					r.notify();
				}
			}
		});
		
		synchronized (r) {
			try {
				while (!done[0]) r.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return r[0];
		
	}	

}
