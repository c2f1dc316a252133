/*
 * Plays the start from launch to the title, pressing soft keys through the opening states, and
 * checks that music is on and that Right moves the title menu on by one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void reachesTheTitleWithMusicOn() {
		Phone.start();
		Phone.press(Phone.LSK);
		Phone.waitState(7);
		assertTrue(GameScreen.musicOn);
		Phone.waitState(12);
		Phone.press(Phone.RSK);
		Phone.waitState(2);
		byte before = ((Byte) Phone.field(GameScreen.class, "menuSel")).byteValue();
		Phone.frames(10);
		Phone.press(Phone.RIGHT);
		assertEquals(before + 1, ((Byte) Phone.field(GameScreen.class, "menuSel")).byteValue());
	}
}
