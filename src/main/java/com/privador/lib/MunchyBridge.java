package com.privador.lib;

/** What the native engine calls back into Java; set as MunchyRenderer.mBridge. */
public abstract class MunchyBridge {
	public abstract void quit();

	public abstract void playSound(int handle, int loop);

	public abstract void stopSound(int handle);

	/**
	 * An int flag, 1 while playing and 0 otherwise; the tests add these up.
	 */
	public abstract int isSoundPlaying(int handle);

	public abstract void setSoundVolume(int handle, int volume);

	public abstract int loadSound(String name);

	public abstract void stopAllSounds();
}
