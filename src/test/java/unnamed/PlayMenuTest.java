/*
 * Tests run in name order and share one running game, so each starts from where the one before
 * left the system menu. a_ gets into stage 4 play with music on. The menu opens with the right
 * soft key. menuCursor, confirmCursor and optionCursor are read straight off GameScreen, and
 * confirmPending tells whether an item's page is open: it is true after the left soft key and
 * false after the right.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The system menu of play (right soft key): music, help, and quitting to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayMenuTest {

	/**
	 * Phone.field reads the private field by reflection and throws an Error if it is missing.
	 */
	private static boolean confirmPending() {
		return ((Boolean) Phone.field(GameScreen.class, "confirmPending")).booleanValue();
	}

	@Test
	public void a_theStageIntroTextLeadsIntoPlay() {
		Phone.toTitle(true);
		Phone.newGame();
		Phone.press(Phone.RSK);
		Phone.waitState(11);
		assertEquals(4, GameScreen.stage);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		Phone.frames(5);
	}

	@Test
	public void b_theSystemMenuTurnsTheMusicOffAndOn() {
		Phone.press(Phone.RSK);
		assertEquals(1, GameScreen.menuCursor);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LSK);
		assertTrue(confirmPending());
		Phone.press(Phone.RIGHT);
		assertFalse(GameScreen.musicOn);
		Phone.press(Phone.LEFT);
		assertTrue(GameScreen.musicOn);
		Phone.press(Phone.RSK);
		assertFalse(confirmPending());
	}

	@Test
	public void c_theSystemMenuHelpTurnsItsPages() {
		// Relies on b_ leaving the cursor on item 0, so this test fails when run alone.
		assertEquals(0, GameScreen.confirmCursor);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, GameScreen.confirmCursor);
		Phone.press(Phone.LSK);
		assertTrue(confirmPending());
		Phone.press(Phone.DOWN);
		assertEquals(1, GameScreen.optionCursor);
		Phone.press(Phone.UP);
		assertEquals(0, GameScreen.optionCursor);
		Phone.press(Phone.RSK);
		assertFalse(confirmPending());
	}

	@Test
	public void d_quittingAsksThenGoesToTheTitle() {
		Phone.press(Phone.UP);
		assertEquals(3, GameScreen.confirmCursor);
		Phone.press(Phone.LSK);
		assertEquals(3, GameScreen.menuCursor);
		Phone.press(Phone.RSK);
		// The right soft key at the quit prompt closes the menu (cursor -1), and play (state 5)
		// goes on.
		assertEquals(-1, GameScreen.menuCursor);
		assertEquals(5, GameScreen.state);
		Phone.press(Phone.RSK);
		assertEquals(3, GameScreen.confirmCursor);
		Phone.press(Phone.LSK);
		assertEquals(3, GameScreen.menuCursor);
		Phone.press(Phone.LSK);
		Phone.waitState(2);
	}
}
