/*
 * Abstract base for game screens, built on Actor. enter() loads resources and exit() releases
 * them, so every subclass implements both hooks and the input, draw and update callbacks. setState
 * keeps the state being left in previousState. Pause and resume do nothing by default.
 */
package com.game.maingame;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly27.a11.sprite.Actor;
import com.ly27.a11.drawing.GraphicsContext;

public abstract class GameScreen extends Actor
{
	public int state = 0;
	public int previousState = 0;

	public int elapsed = 0;
	public long startTime = 0L;

	public boolean active = true;
	public boolean releaseOnLeave = false;
	public boolean exiting = false;
	public GameScreen parentScreen = null;

	public void enter()
	{
		loadResources();
	}

	public void setState(int targetState)
	{
		// The old state is saved before it is overwritten, so previousState always holds the state
		// just left.
		this.previousState = this.state;
		this.state = targetState;
	}

	public abstract void onKey(KeyEvent event);

	public abstract void onTouch(MotionEvent event);

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public abstract void draw(GraphicsContext graphics);

	public abstract void update();

	public void exit()
	{
		releaseResources();
	}

	public abstract void loadResources();

	public abstract void releaseResources();
}
