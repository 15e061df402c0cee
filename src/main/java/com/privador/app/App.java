package com.privador.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.privador.lib.MunchyActivity;
import com.privador.lib.MunchyBridge;
import com.privador.lib.MunchyGLSurfaceView;
import com.privador.lib.MunchyRenderer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class App extends MunchyActivity {
	public static String packageName = "";
	
    // Period of the update timer in milliseconds
    private int mUpdateLoopTime = 25;

    // Flag for whether we are shutting down the application
    private boolean mFinished = false;
	
    // Must use the Bridge class that defines all functions to bridge C and Java for messages
    private class Bridge extends MunchyBridge {
    	App mApp;
    	
    	public Bridge(App app) {
    		mApp = app;
    	}
    	
    	public void quit() {
    		// Only sets a flag; the update task calls finish() on its next tick, within about one
    		// loop period.
    		mFinished = true;
    	}
    	
		public void playSound(int handle, int loop) {
			mApp.mAudio.playSound(handle, loop);
		}

		public void stopSound(int handle) {
			mApp.mAudio.stopSound(handle);
		}
		
		public int isSoundPlaying(int handle) {
			return mApp.mAudio.isPlaying(handle);
		}
		
		public void setSoundVolume(int handle, int volume) {
			mApp.mAudio.setVolume(handle, volume);
		}
		
		public int loadSound(String name) {			
			return mApp.mAudio.loadSound(name);
		}
		
		public void stopAllSounds() {
			mApp.mAudio.stopAllSounds();
		}
    }
    
    //---------------------------------------------
    // Variables - No Need to Change
    //---------------------------------------------
    protected PowerManager.WakeLock mWakeLock;
    private Timer mUpdateTimer;
    private MunchyGLSurfaceView mGLView;
    AppAudio mAudio;

    @Override protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        
        // Keep screen on
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
        mWakeLock.setReferenceCounted(false);
        
        mWakeLock.acquire();
       
        // Set widescreen mode.  Also tell operating system we our viewport will
        // be a different aspect than the default fullscreen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Must come before setContentView, which runs at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		packageName = getApplication().getPackageName();
		PackageManager packMgmr = getApplication().getPackageManager();
		ApplicationInfo applicationInfo;
		try {
		    applicationInfo = packMgmr.getApplicationInfo(packageName,0);
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		    // Without the APK path the native side cannot load assets, so startup stops here.
		    throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = applicationInfo.sourceDir;		
		Log.w("apk path", apkFilePath);
		
		String storagePath = getFilesDir().getAbsolutePath();
		// Gives the files directory plus the package name, e.g. ".../files/com.privador.app";
		// mkdirs creates it if absent.
		storagePath = storagePath.concat(String.format("/%s", packageName));
		File f = new File(storagePath);				
		f.mkdirs();

		// Pass the APK and storage paths to the native renderer
        MunchyRenderer.nativeSetPaths(apkFilePath, storagePath);       
        
        // Instantiate View
        mGLView = new MunchyGLSurfaceView(this);
        
        // Instantiate audio manager
        mAudio = new AppAudio(this);
        
        // Initialize renderer bridge
        MunchyRenderer.mBridge = new Bridge(this);
        
        // Schedule a timer so that the engine will update with Java each frame
        mUpdateTimer = new Timer();
        // Runs the update task every mUpdateLoopTime ms (25 ms, about 40 ticks a second) on the
        // Timer's own thread, not the UI thread.
        mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
        
        // Set view
        setContentView(mGLView);
    }
    
    private class UpdateTask extends TimerTask {
    	@Override
    	public void run() {
    		mAudio.update();

    		if (mFinished)
    			finish();
    	}
    }

	@Override protected void onPause() {
        // Ideally a game should implement onResume() and onPause()
        // to take appropriate action when the activity loses focus
        super.onPause();
        mGLView.onPause();
        mAudio.stopAllSounds();
        mWakeLock.release();
        // Stops updates while paused; onResume sees null and builds a fresh timer.
        mUpdateTimer.cancel();
        mUpdateTimer = null;
    }

    @Override protected void onDestroy() {
        // Releases the wake lock; onPause has already let it go and onResume takes it again.
        mWakeLock.release();
        super.onDestroy();
    }

    @Override protected void onResume() {
        // Ideally a game should implement onResume() and onPause()
        // to take appropriate action when the activity looses focus
        super.onResume();
        mGLView.onResume();
        mWakeLock.acquire();
        // onResume also follows onCreate, so the timer scheduled there is cancelled here; without
        // this two update tasks would run at once.
        if (mUpdateTimer != null)
            mUpdateTimer.cancel();
        // A cancelled Timer cannot be scheduled again, so a new one is made on every resume.
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		
		// On SDK 4 and below the back key is handled here;
		// the menu key is handled here on all versions
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			retVal = false;

			onBackPressed();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			retVal = false;

			onMenuPressed();
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			retVal = false;		
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			retVal = false;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			retVal = false;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			retVal = false;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			retVal = false;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * The back key reaches the GL view as key code 1.
	 */
	@Override
	public void onBackPressed() {
		mGLView.onKeyPress(1);
	}

	/**
	 * The menu key reaches the GL view as key code 2.
	 */
	public void onMenuPressed() {
		mGLView.onKeyPress(2);
	}

    static {
        // Loads the native library when the class loads, before any native call such as
        // nativeSetPaths.
        System.loadLibrary("vf");
    }
}
