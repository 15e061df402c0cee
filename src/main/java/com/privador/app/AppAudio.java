package com.privador.app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Plays the engine's sounds, the game's assets: one prepared MediaPlayer per loaded sound,
// its handle the index.
class AppAudio {
	private final Context mContext;
	private final List<MediaPlayer> mPlayers = new CopyOnWriteArrayList<>();

	AppAudio(Context context) {
		mContext = context;
	}

	int loadSound(String name) {
		try (AssetFileDescriptor fd = mContext.getAssets().openFd(name)) {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			mPlayers.add(player);
			// Players are only appended, never removed, so an index stays a valid handle for this
			// object's life.
			return mPlayers.size() - 1;
		} catch (IOException e) {
			return -1;
		}
	}

	void playSound(int handle, int loop) {
		// A bad handle, such as the -1 from a failed load, throws IndexOutOfBoundsException here.
		MediaPlayer player = mPlayers.get(handle);
		player.setLooping(loop != 0);
		// Rewinding first makes a replay start from the beginning, also after stopSound paused it
		// midway.
		player.seekTo(0);
		player.start();
	}

	// Pausing keeps the player prepared; playSound starts it again from the start.
	void stopSound(int handle) {
		MediaPlayer player = mPlayers.get(handle);
		if (player.isPlaying())
			player.pause();
	}

	int isPlaying(int handle) {
		return mPlayers.get(handle).isPlaying() ? 1 : 0;
	}

	void setVolume(int handle, int volume) {
		// Volume is a percent: 40 gives 0.4f on both channels.
		mPlayers.get(handle).setVolume(volume / 100f, volume / 100f);
	}

	void stopAllSounds() {
		for (int i = 0; i < mPlayers.size(); i++)
			stopSound(i);
	}

	void update() {
		// MediaPlayer loops and ends each sound by itself, so a tick has nothing to do.
	}
}
