/*
 * Walks a new game from the title through its story into play on stage 3. It then skips with the
 * right soft key to stage 4's intro text (state 11) and into play again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void aNewGameStartsOnStageThreeWhichSkipsOnToFour() {
		Phone.toTitle(false);
		Phone.titleItem(0);
		// The first choice of item 0 opens sub-page 4 of the title menu, and the right soft key
		// must close it back to page 0.
		assertEquals(4, Phone.menuSub());
		Phone.press(Phone.RSK);
		assertEquals(0, Phone.menuSub());
		Phone.titleItem(0);
		Phone.press(Phone.LSK);
		Phone.waitState(3);
		Phone.press(Phone.RSK);
		assertEquals(1, EffectList.introState);
		Phone.press(Phone.RSK);
		Phone.waitState(4);
		Phone.waitState(5);
		assertEquals(3, GameScreen.stage);
		assertNotNull(GameScreen.player);
		Phone.press(Phone.RSK);
		Phone.waitState(11);
		assertEquals(4, GameScreen.stage);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		assertNotNull(GameScreen.player);
	}
}
