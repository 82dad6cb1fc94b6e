/*
 * Shows the current building's 3D model full screen in a GLSurfaceView rendered with jPCT. When
 * the surface first reports its size, the renderer builds a World with a light, loads the OBJ and
 * MTL files plus every jpg/png texture from the cache folder Models/<nid>, points the camera at
 * the model and records this activity as master. Touch handling runs on the UI thread: a
 * one-finger drag stores rotation amounts, and onDrawFrame, on the GL thread, applies and clears
 * them. A pinch goes to ScaleGestureDetector, whose listener moves the camera in or out.
 */
package com.vallezo.cityscape.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.vallezo.cityscape.data.DataManager;
import com.elletor.utils.StorageUtils;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class ActivityObj3DView extends Activity {
	
	//UI
	private Context				mContext;
	private GLSurfaceView 		mGLView;
	private ProgressDialog 		mProgressDialog;
	
	//Do Not modify
	private static ActivityObj3DView 	master = null;
	private Camera 						mCam;
	private MyRenderer 					mRenderer = null;
	private FrameBuffer 				mFrameBuffer = null;
	private World 						mWorld = null;
	private RGBColor 					mBackColor = new RGBColor(0, 0, 0);
	/**
	 * Volatile because onTouchEvent writes these on the UI thread while onDrawFrame reads and
	 * resets them on the render thread.
	 */
	private volatile float 				mTouchTurn = 0;
	private volatile float 				mTouchTurnUp = 0;
	/**
	 * -1 marks that no finger is down.
	 */
	private float 						mXpos = -1;
	private float 						mYpos = -1;
	private Object3D 					mObject3D = null;
	private int 						mFps = 0;
	private Light 						mLight = null;
	/**
	 * Passed to loadOBJ as the scale factor; 1 keeps the model's own units.
	 */
	private int 						mThingScale = 1;
	/**
	 * The distance the camera moves back from its start before it turns to look at the model.
	 */
	private float 						mInitialScale = 200; 
	private ScaleGestureDetector		mScaleDetector;
	/**
	 * Set by ScaleListener while a pinch is in progress, so onTouchEvent skips drag rotation for
	 * that event.
	 */
	private boolean						mIsInScaleMode = false;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// master is the last instance that loaded a model. An instance recreated from saved state
		// (the same building) copies every declared field from it first, so the world, camera and
		// model are reused instead of reloaded, while the context, dialog and scale detector set
		// below are this instance's own. A new viewer forgets master and loads the current
		// building's model.
		if (master != null && savedInstanceState != null) {
			copy(master);
		} else {
			master = null;
		}
		
		mContext = this;
		
		mScaleDetector =  new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Rendu de l'objet 3D en cours...");
    	mProgressDialog.setProgress(0);
    	mProgressDialog.show();
		
		Logger.log("onCreate");
		
		super.onCreate(savedInstanceState);
		
		mGLView = new GLSurfaceView(getApplication());
		// Asks for a config with at least a 16-bit depth buffer and keeps the first match, since
		// the array has room for only one.
		mGLView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {

			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

				int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 16,
						EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, attributes, configs, 1, result);
				return configs[0];
			}
		});

		// The renderer's callbacks run on the GLSurfaceView's own render thread, not the UI
		// thread.
		mRenderer = new MyRenderer();
		mGLView.setRenderer(mRenderer);
		setContentView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GL view is paused and resumed with the activity so its render thread stops and
		// restarts with it.
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reflectively copies every field declared by src's class into this instance, private ones
	 * included. Static fields such as master are included too; assigning them their own value
	 * changes nothing. Any reflection failure is rethrown as a RuntimeException, so onCreate
	 * fails.
	 */
	private void copy(Object src) {
		try {
			Logger.log("Copying data from master Activity!");
			Field[] fs = src.getClass().getDeclaredFields();
			for (Field f : fs) {
				f.setAccessible(true);
				f.set(this, f.get(src));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	class MyRenderer implements GLSurfaceView.Renderer {
		/**
		 * Start of the current one-second window for the FPS count.
		 */
		private long time = System.currentTimeMillis();

		public MyRenderer() {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			if (mFrameBuffer != null) {
				// The previous frame buffer is disposed before a new one is made for the new width
				// and height.
				mFrameBuffer.dispose();
			}
			mFrameBuffer = new FrameBuffer(gl, w, h);

			// The scene is built only while no master exists; afterwards a surface change only
			// replaces the size-dependent frame buffer. This instance's dialog closes either way.
			if (master == null) {

				mWorld = new World();
				mWorld.setAmbientLight(20, 20, 20);

				mLight = new Light(mWorld);
				mLight.setIntensity(250, 250, 250);
				
				try {
					// The model folder is the cache directory plus Models/ and the building's nid,
					// e.g. nid 12 gives .../Models/12.
					File modelsDirectory = new File(StorageUtils.getCacheDirectory(mContext)+ "/Models/" + DataManager.getInstance(mContext).getCurrentBatiment().getNid());
					
					// Without the folder, mObject3D stays null, so nothing is drawn and master
					// stays unset.
					if(modelsDirectory.exists()){
						
						// Each helper returns the last matching name in listing order, or an empty
						// string when there is none.
						String objFileName = getObjFileName(modelsDirectory);
						String mtlFileName = getMtlFileName(modelsDirectory);
						
						mObject3D = loadModel(StorageUtils.getCacheDirectory(mContext) + "/Models/"
								+ DataManager.getInstance(mContext).getCurrentBatiment().getNid()+"/"+objFileName,
								StorageUtils.getCacheDirectory(mContext) + "/Models/"
								+ DataManager.getInstance(mContext).getCurrentBatiment().getNid()+"/"+mtlFileName
								, mThingScale);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if(mObject3D!=null){
					
					mWorld.addObject(mObject3D);
					
					mCam = mWorld.getCamera();
					// The camera backs out 200 units (mInitialScale) and then aims at the model's
					// centre.
					mCam.moveCamera(Camera.CAMERA_MOVEOUT, mInitialScale);
					
					mCam.lookAt(mObject3D.getTransformedCenter());
					SimpleVector sv = new SimpleVector();
					sv.set(mObject3D.getTransformedCenter());
					// The light sits at the model centre shifted by -100 on y and on z.
					sv.y -= 100;
					sv.z -= 100;
					mLight.setPosition(sv);
					// jPCT's MemoryHelper.compact asks for garbage collection once loading is
					// done.
					MemoryHelper.compact();

					if (master == null) {
						Logger.log("Saving master Activity!");
						master = ActivityObj3DView.this;
					}
				}
			}
			if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

		@Override
		public void onDrawFrame(GL10 gl) {
			
			// With no model loaded, frames are skipped entirely and the buffer is never cleared or
			// shown.
			if(mObject3D!=null){
				
				if (mTouchTurn != 0) {
					// A pending turn is applied once and then zeroed, so each touch move rotates
					// only once; a 50 px drag left gives xd -50 and a 0.5 radian turn about Y.
					mObject3D.rotateY(mTouchTurn);
					mTouchTurn = 0;
				}
				
				if (mTouchTurnUp != 0) {
					mObject3D.rotateX(mTouchTurnUp);
					mTouchTurnUp = 0;
				}

				mFrameBuffer.clear(mBackColor);
				mWorld.renderScene(mFrameBuffer);
				mWorld.draw(mFrameBuffer);
				mFrameBuffer.display();

				// Frames are counted per one-second window; the count is logged and reset when a
				// window ends.
				if (System.currentTimeMillis() - time >= 1000) {
					Logger.log(mFps + " FPS");
					mFps = 0;
					time = System.currentTimeMillis();
				}
				mFps++;
			}
		}

		/**
		 * Opens both files, registers every texture in the model folder under its file name, then
		 * loads the OBJ with its materials. Textures go in first so names in the material file can
		 * match them. mergeAll joins the loaded parts into one Object3D, so a rotation turns the
		 * whole model. Load errors are printed and null is returned.
		 */
		private Object3D loadModel(String objname, String mtlname, float scale) throws UnsupportedEncodingException {
			
			InputStream stream = null;
			InputStream streamMtl = null;
			
			try {
				stream = new FileInputStream(new File(objname));
				streamMtl = new FileInputStream(new File(mtlname));
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			ArrayList<File> allTexturesFiles = getAllTextureFiles(StorageUtils.getCacheDirectory(mContext) + "/Models/"
								+ DataManager.getInstance(mContext).getCurrentBatiment().getNid());
			
			for(int i = 0 ; i< allTexturesFiles.size(); i++){
				addTexture(allTexturesFiles.get(i));
			}
			
			Object3D o3d = null;
			try {
				Object3D[] model = Loader.loadOBJ(stream, streamMtl, scale);
				o3d = Object3D.mergeAll(model);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			return o3d;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// Each event goes to the scale detector first, so its listener can set mIsInScaleMode
		// before the checks below.
		mScaleDetector.onTouchEvent(me);
		
		if (!mIsInScaleMode) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				
				mXpos = me.getX();
				mYpos = me.getY();
				
				return true;
			}

			if (me.getAction() == MotionEvent.ACTION_UP) {
				
				// Lifting the finger clears the last position and any pending turn.
				mXpos = -1;
				mYpos = -1;
				
				mTouchTurn = 0;
				mTouchTurnUp = 0;
				
				return true;
			}

			if (me.getAction() == MotionEvent.ACTION_MOVE) {
				
				// Only the change since the previous event is used. Dividing by -100 gives
				// radians: moving 30 px right sets mTouchTurn to -0.3.
				float xd = me.getX() - mXpos;
				float yd = me.getY() - mYpos;

				mXpos = me.getX();
				mYpos = me.getY();

				mTouchTurn = xd / -100f;
				mTouchTurnUp = yd / -100f;
				
				return true;
			}
		}
		// Reached during a pinch or for other actions. The flag is cleared so the next event after
		// a pinch is handled as a drag again. The thread then sleeps 15 ms before the default
		// handling.
		mIsInScaleMode = false;
		try {
			Thread.sleep(15);
		} catch (Exception e) {
			// No need for this...
		}

		return super.onTouchEvent(me);

	}

	/**
	 * Collects files whose extension, the text after the last dot, is jpg or png in any letter
	 * case. Returns an empty list when the folder is missing or cannot be listed, since listFiles
	 * then gives null.
	 */
	private ArrayList<File> getAllTextureFiles(String directoryPath) {
		
		ArrayList<File> listTexturesFiles = new ArrayList<File>();

		File directory = new File(directoryPath);
		
		File[] listFiles = directory.listFiles();

		if (listFiles != null) {
			if (listFiles.length > 0) {
				for (int i = 0; i < listFiles.length; i++) {
					// A name with no dot splits into one element, the whole name, which is then
					// compared as the extension.
					String[] splits = listFiles[i].getName().split("\\.");
					if (splits.length > 0) {
						String extention = splits[splits.length - 1];
						if (extention.toLowerCase().equals("jpg") || extention.toLowerCase().equals("png")) {

							listTexturesFiles.add(listFiles[i]);
							
							Log.d("TEXTURE FIND", "===========>"+listFiles[i].getName());
						}
					}
				}
			}
		}

		return listTexturesFiles;
	}
	
	private void addTexture(File textureFile){
		
		InputStream streamTex1 = null;
		
		try {
			streamTex1 = new FileInputStream(textureFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// The texture is registered under its file name, e.g. wall.jpg, and replaces nothing else
		// in the shared TextureManager.
		Texture text = new Texture(streamTex1);
		TextureManager.getInstance().addTexture(textureFile.getName(), text);
		
	}
	
	private String getObjFileName(File directory) {
		
		String fileName = "";
		
		File[] files = directory.listFiles();

		if (files != null) {
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					String[] splits = files[i].getName().split("\\.");
					if (splits.length > 0) {
						String extention = splits[splits.length - 1];
						if (extention.toLowerCase().equals("obj")) {
							fileName = files[i].getName();
						}
					}
				}
			}
		}

		return fileName;
	}
	
	private String getMtlFileName(File directory) {
		
		String fileName = "";
		
		File[] files = directory.listFiles();

		if (files != null) {
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					String[] splits = files[i].getName().split("\\.");
					if (splits.length > 0) {
						String extention = splits[splits.length - 1];
						if (extention.toLowerCase().equals("mtl")) {
							fileName = files[i].getName();
						}
					}
				}
			}
		}

		return fileName;
	}
	
	 /**
	  * A scale factor below 1 (fingers closing) moves the camera out by factor × 11, and anything
	  * else moves it in. A factor of 0.9 moves out 9.9 units, and 1.1 moves in 12.1.
	  */
	 private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	        @Override
	        public boolean onScale(ScaleGestureDetector detector){
	        	mIsInScaleMode = true;
	        	Log.d("SCALE DETECTOR FACTOR", "==========>"+detector.getScaleFactor());
	        	// No camera until a model has been loaded
	        	if(mCam == null)
	        		return true;
	        	if(detector.getScaleFactor()<1)
	        		mCam.moveCamera(Camera.CAMERA_MOVEOUT, detector.getScaleFactor()*11f);
	        	else
	        		mCam.moveCamera(Camera.CAMERA_MOVEIN, detector.getScaleFactor()*11f);
	            return true;
	        }
	    }
}
