/*
 * Plays effects through one SoundPool and music through one looping MediaPlayer per asset path.
 * soundIds maps a path to its loaded sample, streamIds to the last stream it played, musicPlayers
 * to a cached player, and musicPlaying marks started tracks. pauseMusic keeps a player cached, so
 * playMusic resumes it. stopMusic releases and removes it, so the next playMusic builds a fresh
 * one. setAudioEnabled reapplies levels to every entry in musicPlaying and streamIds.
 */
package com.ly27.a11.drawing;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly27.game.MainActivity;
import com.game.maingame.GameView;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static audio wrapper on the music stream. Music and effect levels run from 0 to 100 and are
 * applied as a 0.0 to 1.0 gain.
 */
public final class SoundManager {
	static private Context context;
	static private AudioManager audioManager;
	static public final int maxVolume;
	static public final int volumeStep;
	static public int volume;
	static public int effectVolume;
	static public int musicVolume;
	static private SoundPool soundPool;
	static private Hashtable soundIds;
	// The stream that each sound last played on; setVolume and stop take stream ids.
	static private Hashtable streamIds;
	static private Hashtable musicPlayers;
	static private Hashtable musicPlaying;

	static {
		context = MainActivity.getAppContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The step is a tenth of the device maximum, but never below 1: a maximum of 15 gives 1,
		// and 25 gives 2.
		volumeStep = ((maxVolume / 10 <= 0) ? 1 : (maxVolume / 10));
		// The device stream is set to half the maximum at class load, and the stored volume
		// starts there too.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume >> 1, AudioManager.FLAG_PLAY_SOUND);
		SoundManager.volume = maxVolume >> 1;
		SoundManager.effectVolume = 50;
		SoundManager.musicVolume = 50;
		// Allows up to 50 effect streams at once, all on the music stream.
		SoundManager.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		SoundManager.soundIds = new Hashtable();
		SoundManager.streamIds = new Hashtable();
		SoundManager.musicPlayers = new Hashtable();
		SoundManager.musicPlaying = new Hashtable();
	}

	static public int adjustVolume(final int delta) {
		SoundManager.volume += delta;
		// Keeps the volume within 0 to maxVolume. With a maximum of 15, a volume of 14 and a delta
		// of 3 give 15. The stream is unmuted before the level is set.
		SoundManager.volume = ((SoundManager.volume > SoundManager.maxVolume) ? SoundManager.maxVolume : ((SoundManager.volume < 0) ? 0 : SoundManager.volume));
		SoundManager.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		SoundManager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SoundManager.volume, AudioManager.FLAG_PLAY_SOUND);
		return SoundManager.volume;
	}

	/**
	 * Returns the cached sample id, or loads and caches one. On IOException nothing is cached and
	 * minus one is returned, so a later call tries again.
	 */
	static public int loadSound(final String s) {
		int load = -1;
		if (SoundManager.soundIds.containsKey(s)) {
			load = (int) SoundManager.soundIds.get(s);
		} else {
			try {
				final AssetFileDescriptor descriptor = GameView.getAssetManager().openFd(s);
				load = SoundManager.soundPool.load(descriptor, 1);
				descriptor.close();
				final float level = SoundManager.effectVolume / 100.0f;
				SoundManager.soundPool.setVolume(load, level, level);
				SoundManager.soundIds.put(s, load);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return load;
	}

	static public void setAudioEnabled(final boolean soundEnabled) {
		GameConfig.soundEnabled = soundEnabled;
		final int volume = SoundManager.volume;
		final int musicVolume = SoundManager.musicVolume;
		final int effectVolume = SoundManager.effectVolume;
		// When disabled, zero levels are applied temporarily; the stored levels are restored at the end
		if (!GameConfig.soundEnabled) {
			SoundManager.volume = 0;
			SoundManager.musicVolume = 0;
			SoundManager.effectVolume = 0;
		}
		SoundManager.volume = ((SoundManager.volume > SoundManager.maxVolume) ? SoundManager.maxVolume : ((SoundManager.volume < 0) ? 0 : SoundManager.volume));
		SoundManager.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		SoundManager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SoundManager.volume, AudioManager.FLAG_PLAY_SOUND);
		SoundManager.musicVolume = ((SoundManager.musicVolume > 100) ? 100 : ((SoundManager.musicVolume < 0) ? 0 : SoundManager.musicVolume));
		final float musicLevel = SoundManager.musicVolume / 100.0f;
		// Paused players are still marked in musicPlaying, so they get the new level too.
		final Enumeration<String> keys = (Enumeration<String>) SoundManager.musicPlaying.keys();
		while (keys.hasMoreElements()) {
			final MediaPlayer mediaPlayer = (MediaPlayer) SoundManager.musicPlayers.get(keys.nextElement());
			mediaPlayer.setVolume(musicLevel, musicLevel);
		}
		SoundManager.effectVolume = ((SoundManager.effectVolume > 100) ? 100 : ((SoundManager.effectVolume < 0) ? 0 : SoundManager.effectVolume));
		final float effectLevel = SoundManager.effectVolume / 100.0f;
		final Enumeration<String> soundKeys = (Enumeration<String>) SoundManager.streamIds.keys();
		while (soundKeys.hasMoreElements()) {
			SoundManager.soundPool.setVolume((int) SoundManager.streamIds.get(soundKeys.nextElement()), effectLevel, effectLevel);
		}
		SoundManager.volume = volume;
		SoundManager.musicVolume = musicVolume;
		SoundManager.effectVolume = effectVolume;
	}

	static public void playSound(final String s) {
		if (!SoundManager.soundIds.containsKey(s)) {
			// If loading fails, the key is still absent and the sound is not played.
			if (loadSound(s) < 0) {
				return;
			}
		}
		final float level = SoundManager.effectVolume / 100.0f;
		// play starts a new stream on each call, and streamIds keeps only the newest one per path.
		// stopSound can therefore stop only the latest of several overlapping plays.
		final int streamId = SoundManager.soundPool.play((int) SoundManager.soundIds.get(s), level, level, 1, 0, 1.0f);
		SoundManager.soundPool.resume(streamId);
		SoundManager.streamIds.put(s, streamId);
	}

	static public void stopSound(final String s) {
		if (SoundManager.soundIds.containsKey(s)) {
			final int intValue = (int) SoundManager.soundIds.get(s);
			if (SoundManager.streamIds.containsKey(s)) {
				// The sample is unloaded as well, so the next playSound reads it from assets
				// again.
				SoundManager.soundPool.stop((int) SoundManager.streamIds.remove(s));
			}
			SoundManager.soundPool.unload(intValue);
			SoundManager.soundIds.remove(s);
		}
	}

	static public void playMusic(final String s) {
		if (!SoundManager.musicPlayers.containsKey(s)) {
			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				final AssetFileDescriptor descriptor = GameView.getAssetManager().openFd(s);
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				mediaPlayer.prepare();
			} catch (Exception ex) {
				ex.printStackTrace();
				// A player that failed to prepare is released, not cached or started.
				mediaPlayer.release();
				return;
			}
			SoundManager.musicPlayers.put(s, mediaPlayer);
		}
		// A cached player, whether paused or new, is restarted with looping on and the current
		// music level.
		final MediaPlayer player = (MediaPlayer) SoundManager.musicPlayers.get(s);
		player.setLooping(true);
		final float level = SoundManager.musicVolume / 100.0f;
		player.setVolume(level, level);
		player.start();
		SoundManager.musicPlaying.put(s, true);
	}

	static public void pauseMusic(final String s) {
		if (SoundManager.musicPlayers.containsKey(s)) {
			((MediaPlayer) SoundManager.musicPlayers.get(s)).pause();
		}
	}

	static public void stopMusic(final String s) {
		if (SoundManager.musicPlaying.containsKey(s)) {
			SoundManager.musicPlaying.remove(s);
		}
		if (SoundManager.musicPlayers.containsKey(s)) {
			final MediaPlayer mediaPlayer = (MediaPlayer) SoundManager.musicPlayers.get(s);
			// Stopping also releases the player, so it must be removed from the cache and never
			// reused.
			mediaPlayer.stop();
			mediaPlayer.release();
			SoundManager.musicPlayers.remove(s);
		}
	}
}
