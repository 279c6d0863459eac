package com.bradetro.slots;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test-compile exec:java -Dexec.args="wait 5 tap 400 240 back"` starts the
 * server stand-in and the game under Robolectric, plays the steps (wait SECONDS, tap X Y in the
 * game's 800x480 coordinates, back) and prints the screen, the dialog, coins and level after
 * each.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	public static void main(String[] args) {
		System.setProperty("play.steps", String.join(" ", args));
		Result result = JUnitCore.runClasses(Play.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() {
		String[] steps = System.getProperty("play.steps", "").trim().split("\\s+");
		GameDriver driver = new GameDriver().startToMenu();
		System.out.println("== started\n" + driver.report());
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.equals("wait")) {
				step += " " + steps[++i];
				driver.waitSeconds(Float.parseFloat(steps[i]));
			} else if (step.equals("tap")) {
				step += " " + steps[i + 1] + " " + steps[i + 2];
				driver.tap(Float.parseFloat(steps[++i]), Float.parseFloat(steps[++i]));
			} else if (step.equals("back")) {
				driver.back();
			} else if (step.isEmpty()) {
				continue;
			} else {
				throw new IllegalArgumentException("unknown step " + step + " (wait SECONDS, tap X Y, back)");
			}
			System.out.println("== " + step + "\n" + driver.report());
		}
		driver.stop();
	}
}
