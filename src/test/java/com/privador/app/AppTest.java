/*
 * Robolectric tests that build and resume App, then check the engine's System.err lines, the
 * latest wake lock, whether the activity is finishing, and the bridge in mBridge. Together they
 * cover startup, rendering, keys, quitting on a timer, lifecycle pauses and sound playback.
 */
package com.privador.app;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.*;

import com.privador.lib.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

// The native stand-in writes a line per call to System.err; the tests read those lines.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private ActivityController<App> controller;
	private App app;

	@Before
	public void start() {
		// Autoflush puts each printed line into err at once.
		System.setErr(new PrintStream(err, true));
		// setup() runs create, start and resume, so the wake lock is already held when a test
		// begins.
		controller = Robolectric.buildActivity(App.class).setup();
		app = controller.get();
	}

	/**
	 * Polls up to 200 times, 10 ms apart, about 2 s, because lines can come from another thread.
	 * The trailing newline stops "nativeKeyPress 1" from matching "nativeKeyPress 12".
	 */
	private void awaitLine(String line) throws InterruptedException {
		for (int i = 0; i < 200 && !err.toString().contains(line + "\n"); i++)
			Thread.sleep(10);
		assertTrue(err.toString(), err.toString().contains(line + "\n"));
	}

	/**
	 * Checks millis / 10 times, so 200 gives 20 checks at 10 ms.
	 */
	private boolean finishesWithin(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 10 && !app.isFinishing(); i++)
			Thread.sleep(10);
		return app.isFinishing();
	}

	private MunchyGLSurfaceView glView() {
		return (MunchyGLSurfaceView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startRunsOnCreateToTheEnd() throws Exception {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		File storage = new File(app.getFilesDir(), "com.privador.app");
		assertTrue(storage.isDirectory());
		awaitLine("vf: nativeSetPaths " + app.getApplicationInfo().sourceDir + " " + storage);
		assertNotNull(glView());
		assertSame(App.class, MunchyRenderer.mBridge.getClass().getEnclosingClass());
	}

	@Test
	public void rendererDrivesTheEngine() throws Exception {
		// GLSurfaceView keeps its renderer in the private mRenderer field; the callbacks are
		// called on the test thread.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView(), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		awaitLine("vf: nativeInit");
		awaitLine("vf: nativeResize 800 480");
		awaitLine("vf: nativeRender");
	}

	@Test
	public void keysReachTheEngine() throws Exception {
		// The back key is consumed on key down, and once the up event follows, the engine must see
		// key 1.
		assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		awaitLine("vf: nativeKeyPress 1");
		// Menu reaches the engine as key 2, yet onKeyDown reports it as not handled.
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		awaitLine("vf: nativeKeyPress 2");
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
	}

	@Test
	public void quitFinishesOnTheNextTick() throws Exception {
		// quit does not finish at once; the finish comes on a later timer tick.
		MunchyRenderer.mBridge.quit();
		assertTrue(finishesWithin(2000));
	}

	@Test
	public void pauseStopsTheTimerResumeStartsOneDestroyReleasesTheWakeLock() throws Exception {
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		MunchyRenderer.mBridge.quit();
		// While paused no tick runs, so the quit stays pending; after resume it finishes.
		assertFalse(finishesWithin(200));
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(finishesWithin(2000));
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void engineSounds() {
		// Every source reports a 100 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MunchyBridge bridge = MunchyRenderer.mBridge;
		// Handles follow load order: 0 and 1.
		int once = bridge.loadSound("beep.ogg"), loop = bridge.loadSound("loop.ogg");
		assertEquals(-1, bridge.loadSound("missing.ogg"));
		bridge.playSound(once, 0);
		bridge.playSound(loop, 1);
		assertEquals(2, bridge.isSoundPlaying(once) + bridge.isSoundPlaying(loop));
		// After 500 ms the 100 ms sound has ended, while the looping one still plays.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(0, bridge.isSoundPlaying(once));
		assertEquals(1, bridge.isSoundPlaying(loop));
		bridge.setSoundVolume(loop, 40);
		List<MediaPlayer> players = ReflectionHelpers.getField(app.mAudio, "mPlayers");
		// Volume 40 becomes 40 / 100f = 0.4 on each channel.
		assertEquals(0.4f, Shadows.shadowOf(players.get(loop)).getLeftVolume(), 1e-6);
		bridge.stopSound(loop);
		assertEquals(0, bridge.isSoundPlaying(loop));
		bridge.playSound(once, 0);
		bridge.playSound(loop, 1);
		bridge.stopAllSounds();
		assertEquals(0, bridge.isSoundPlaying(once) + bridge.isSoundPlaying(loop));
		bridge.playSound(loop, 1);
		// Pausing the activity stops playing sounds as well.
		controller.pause();
		assertEquals(0, bridge.isSoundPlaying(loop));
	}
}
