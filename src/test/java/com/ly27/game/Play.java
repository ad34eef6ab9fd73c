package com.ly27.game;

import android.view.KeyEvent;

import com.game.maingame.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs MainActivity on this machine's Android host and follows the script in the
 * system property "script", steps separated by ';':
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | tilt left|right|level | key back|volup|voldown |
 * dialog yes|no | shot NAME (saved as target/play/NAME.png).
 * mvn -B test -Dtest=Play -Dscript="wait 3000; shot menu"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class Play {
	@Test
	public void play() throws Exception {
		Host.start();
		// Without the property the script is "wait 3000". split drops trailing empty steps, but an
		// empty step in the middle fails as unknown.
		for (String step : System.getProperty("script", "wait 3000").split(";")) {
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
			case "wait":
				Host.idle(Long.parseLong(w[1]));
				break;
			case "tap":
				Host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				Host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "tilt":
				// Any word other than left or right tilts level.
				Host.tilt(w[1].equals("left") ? 1 : w[1].equals("right") ? 2 : 0);
				break;
			case "key":
				// Any word other than back or volup presses volume down.
				Host.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK
						: w[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
				break;
			case "dialog":
				Host.dialog(w[1].equals("yes"));
				break;
			case "shot":
				Host.shot(w[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			Object scene = GameView.getScene();
			// Logs each step with the screen shown after it.
			System.out.println(step.trim() + " -> " + (scene == null ? "none" : scene.getClass().getSimpleName()));
		}
		Host.stop();
	}
}
