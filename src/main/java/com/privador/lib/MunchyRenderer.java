/*
 * Forwards each GLSurfaceView callback to a static native method, so the engine sets up, resizes
 * and draws on the GL thread. The engine calls back into Java through the shared static mBridge.
 */
package com.privador.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Hands each GL callback on to the native engine. */
public class MunchyRenderer implements GLSurfaceView.Renderer {
	public static MunchyBridge mBridge;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Public, unlike the other native methods, so code outside this package can pass the paths.
	 */
	public static native void nativeSetPaths(String apkPath, String storagePath);

	static native void nativeInit();

	static native void nativeResize(int width, int height);

	static native void nativeRender();

	static native void nativeKeyPress(int key);
}
