/*
 * Checks a first run: the game gets a user id that the local GameServer knows, ends on the machine
 * menu with Intro open, and shows starting money of 1,000.00, the XP bar, Cherry's button and a
 * lock at fixed positions. It also checks that the "00:" timer text is different two seconds
 * later.
 */
package com.bradetro.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradetro.slots.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void firstRunGetsAUserIdAndEndsOnTheMachineMenuWithIntro() {
		GameDriver driver = new GameDriver().startToMenu();
		try {
			String userId = User.getPreference("slotsUser");
			assertNotNull(GameDriver.server().player(userId));
			assertEquals("Intro", driver.dialog());
			assertTrue(driver.shows("\"1,000.00\""));
			assertTrue(driver.shows("xpbarbg"));
			assertTrue(driver.shows("btncherry 106,256"));
			assertTrue(driver.shows("btngold-d"));
			assertTrue(driver.shows("lock 320,280"));
			assertTrue(driver.shows("masterystars0"));
			// The first timer label is kept so it can be compared after the two-second wait.
			String timer = driver.screen().stream().filter(l -> l.startsWith("\"00:")).findFirst().get();
			driver.waitSeconds(2);
			assertTrue(driver.shows("\"00:"));
			assertNotEquals(timer, driver.screen().stream().filter(l -> l.startsWith("\"00:")).findFirst().get());
		} finally {
			driver.stop();
		}
	}
}
