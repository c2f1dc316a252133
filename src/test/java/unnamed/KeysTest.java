/*
 * Feeds presses and releases to Keys directly and replays the per-frame mask update between reads,
 * checking one-shot presses, held keys, taps shorter than a frame and the two-key combos. Every
 * test starts from reset masks and cleared pair flags.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The key masks that every screen reads, fed as the canvas feeds them. */
public class KeysTest {

	@Before
	public void clear() {
		Keys.reset();
		Keys.clearPairFlags();
	}

	/** The two lines GameScreen.runFrame starts every frame with. */
	private static void frame() {
		Keys.heldMask = Keys.pressedMask;
		// heldMask gets the whole mask first; then pressedMask keeps only its odd-numbered bits,
		// so the even bits clear each frame.
		Keys.pressedMask &= 0XAAAAAAAAAAAAAAAAL;
	}

	@Test
	public void aPressIsReadOnceWhenConsumed() {
		Keys.pressKey(Phone.FIRE);
		frame();
		// Reading with true consumes the press: the second read in the same frame and the read
		// next frame are both false.
		assertTrue(Keys.pressedFire(true));
		assertFalse(Keys.pressedFire(true));
		frame();
		assertFalse(Keys.pressedFire(true));
	}

	@Test
	public void aHeldKeyReadsEveryFrameUntilReleased() {
		Keys.pressKey(Phone.RIGHT);
		frame();
		// Reading with false does not consume, so a held key reads true each frame until released.
		assertTrue(Keys.pressedRight(false));
		frame();
		assertTrue(Keys.pressedRight(false));
		Keys.releaseKey(Phone.RIGHT);
		frame();
		assertFalse(Keys.pressedRight(false));
	}

	@Test
	public void aTapWithinOneFrameIsStillSeen() {
		// A press released before the frame still registers as select and not as cancel.
		Keys.pressKey(Phone.LSK);
		Keys.releaseKey(Phone.LSK);
		frame();
		assertTrue(Keys.pressedSelect());
		assertFalse(Keys.pressedCancel());
	}

	@Test
	public void aDoubleTapOfRightIsADashRightOnly() {
		Keys.pressKey(Phone.RIGHT);
		Keys.releaseKey(Phone.RIGHT);
		// One tap is no combo 3; after the second tap combo 2 stays false and combo 3 is true.
		assertFalse(Keys.consumeTapCombo((byte) 3));
		Keys.pressKey(Phone.RIGHT);
		Keys.releaseKey(Phone.RIGHT);
		assertFalse(Keys.consumeTapCombo((byte) 2));
		assertTrue(Keys.consumeTapCombo((byte) 3));
	}

	@Test
	public void aDoubleTapOfAnotherKeyLeavesNoDashForOneTapOfRight() {
		Keys.pressKey(Phone.RSK);
		Keys.releaseKey(Phone.RSK);
		Keys.pressKey(Phone.RSK);
		Keys.releaseKey(Phone.RSK);
		Keys.pressKey(Phone.RIGHT);
		Keys.releaseKey(Phone.RIGHT);
		assertFalse(Keys.consumeTapCombo((byte) 3));
	}

	@Test
	public void fireThenUpIsTheRisingSlashAndIsConsumed() {
		Keys.pressKey(Phone.FIRE);
		Keys.releaseKey(Phone.FIRE);
		Keys.pressKey(Phone.UP);
		Keys.releaseKey(Phone.UP);
		// FIRE then UP is the up combo only, and consuming it once clears it.
		assertFalse(Keys.consumeFireDown());
		assertTrue(Keys.consumeFireUp());
		assertFalse(Keys.consumeFireUp());
	}
}
