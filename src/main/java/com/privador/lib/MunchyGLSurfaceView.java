package com.privador.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The GL view the engine draws in. */
public class MunchyGLSurfaceView extends GLSurfaceView {
	public MunchyGLSurfaceView(Context context) {
		super(context);
		setRenderer(new MunchyRenderer());
	}

	/** Hands a key code to the engine on the GL thread. */
	public void onKeyPress(final int key) {
		// queueEvent moves the call onto the GL thread, where the renderer's native calls run.
		queueEvent(() -> MunchyRenderer.nativeKeyPress(key));
	}
}
