/*
 * Singleton that plays a video asset on the activity's surface view and hands control back to the
 * game when it ends. Playback starts on a new thread whose run waits for a surface and then calls
 * preparePlayer, which builds a fresh MediaPlayer and prepares it asynchronously; onPrepared seeks
 * to resumePosition and starts it. onCompletion clears videoPath, releases the player, posts a
 * message and unpauses the game view. Losing the surface releases every player, and its return
 * prepares a new one.
 */
package com.ly27.a11.drawing;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ly27.game.MainActivity;
import com.game.maingame.GameView;

import java.util.HashSet;
import java.util.Iterator;

public final class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, Runnable {

	private static final VideoPlayer instance = new VideoPlayer();

	private HashSet activePlayers = new HashSet();
	private MediaPlayer mediaPlayer;
	private PlaybackListener listener;
	/**
	 * Playback position in milliseconds that onPrepared seeks to; completion puts it back to 1.
	 */
	private int resumePosition = 1;

	private String videoPath;
	// True while no surface is available for playback.
	private boolean waitingForSurface;

	public static VideoPlayer getInstance(){
		return instance;
	}

	/**
	 * Pausing saves the position and releases the player; resuming prepares a new player on a new
	 * thread, which seeks back to the saved position.
	 */
	public static void setPaused(boolean paused){
		if (instance.videoPath != null){
			if (paused) {
				instance.resumePosition = instance.mediaPlayer.getCurrentPosition();
				instance.mediaPlayer.release();
				instance.mediaPlayer = null;
			} else {
				new Thread(instance).start();
			}
		}
	}
	
	private VideoPlayer(){
		waitingForSurface = true;
	}

	private synchronized void preparePlayer(){
		// Stopping and releasing the old players first leaves exactly one player in the set.
		for (Iterator it = activePlayers.iterator(); it.hasNext();) {
			MediaPlayer player = (MediaPlayer) it.next();
			player.stop();
			player.release();
		}
		activePlayers.clear();

        activePlayers.add( new MediaPlayer() );
        // The set now holds only the new player, so the iterator returns it.
        mediaPlayer = (MediaPlayer) activePlayers.iterator().next();
		mediaPlayer.reset();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setDisplay(MainActivity.getSurfaceView().getHolder());
		try {
			AssetFileDescriptor afd = GameView.getAssetManager().openFd(videoPath);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A video that cannot be opened ends at once, so the game view comes back.
			onCompletion(mediaPlayer);
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		resumePosition = 1;
		instance.videoPath = null;
		activePlayers.remove(mp);
		mp.release();

		Message msg = new Message();
		msg.what = 1;
		MainActivity.postMessage(msg);

		GameView.setPaused(false);
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so an error ends the video like a
		// normal finish.
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		mp.seekTo(resumePosition);
		mp.start();
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	// Waits until a surface exists, then prepares the player.
	@Override
	public final void run() {
		try {
			// Polls every half second; an interrupt ends the wait and the player is prepared
			// anyway.
			while(waitingForSurface) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		preparePlayer();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Clearing the flag also lets any run loop still waiting go on.
		waitingForSurface = false;
		preparePlayer();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		waitingForSurface = true;
		// Players are released and forgotten here; surfaceCreated prepares a new one.
		for (Iterator it = activePlayers.iterator(); it.hasNext();) {
			((MediaPlayer) it.next()).release();
		}
		activePlayers.clear();
	}
}
