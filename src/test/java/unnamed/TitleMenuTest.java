/*
 * Walks the title menu's sub-pages through Phone, which picks an item, presses keys and reports
 * the shown sub-page by number. The class opens the title once and its tests share it, so the ones
 * that move a cursor set it back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.db.j2me.DBAgameMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The title's own pages: sound, help, about, and continue with no save. Each ends back on the menu. */
public class TitleMenuTest {

	@BeforeClass
	public static void title() {
		Phone.toTitle(true);
	}

	@Test
	public void theSoundItemTurnsTheMusicOffAndOn() {
		Phone.titleItem(2);
		// Sub-page 1 is sound: Right turns music off, Left turns it back on, and the right soft
		// key returns to sub-page 0.
		assertEquals(1, Phone.menuSub());
		Phone.press(Phone.RIGHT);
		assertFalse(GameScreen.musicOn);
		Phone.press(Phone.LEFT);
		assertTrue(GameScreen.musicOn);
		Phone.press(Phone.RSK);
		assertEquals(0, Phone.menuSub());
	}

	@Test
	public void helpTurnsItsTwoPagesWithUpAndDown() {
		Phone.titleItem(3);
		assertEquals(2, Phone.menuSub());
		assertEquals(0, GameScreen.optionCursor);
		// Help's cursor wraps over its two pages: Down from page 1 returns to 0, and Up from 0
		// goes to 1.
		Phone.press(Phone.DOWN);
		assertEquals(1, GameScreen.optionCursor);
		Phone.press(Phone.DOWN);
		assertEquals(0, GameScreen.optionCursor);
		Phone.press(Phone.UP);
		assertEquals(1, GameScreen.optionCursor);
		Phone.press(Phone.RSK);
		assertEquals(0, Phone.menuSub());
		GameScreen.optionCursor = 0;
	}

	@Test
	public void aboutShowsItsPageAndGoesBack() {
		Phone.titleItem(4);
		assertEquals(3, Phone.menuSub());
		Phone.press(Phone.RSK);
		assertEquals(0, Phone.menuSub());
	}

	@Test
	public void continueWithNoSaveShowsTheMessage() {
		// With no save, Continue shows sub-page 5 while state stays 2.
		assertFalse(GameScreen.hasSave);
		Phone.titleItem(1);
		assertEquals(5, Phone.menuSub());
		assertEquals(2, GameScreen.state);
		Phone.press(Phone.RSK);
		assertEquals(0, Phone.menuSub());
	}

	@Test
	public void aHiddenScreenPausesTheGameUntilFiveIsPressed() {
		Display display = Display.getDisplay(DBAgameMidlet.s_instance);
		Displayable canvas = display.getCurrent();
		// Showing another screen hides the canvas, which sets loading; after the canvas returns,
		// Right and Fire change nothing and only key 5 clears it.
		display.setCurrent(new Form("call"));
		Phone.frames(3);
		assertTrue(GameScreen.loading);
		display.setCurrent(canvas);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertTrue(GameScreen.loading);
		assertEquals(0, Phone.menuSub());
		Phone.press(Phone.KEY5);
		assertFalse(GameScreen.loading);
	}

	@Test
	public void theMenuWrapsBothWays() {
		Phone.titleItem(0);
		Phone.press(Phone.RSK);
		// Left from item 0 lands on 6 and Right from 6 on 0, so the menu has seven items.
		Phone.press(Phone.LEFT);
		assertEquals(6, ((Byte) Phone.field(GameScreen.class, "menuSel")).byteValue());
		Phone.press(Phone.RIGHT);
		assertEquals(0, ((Byte) Phone.field(GameScreen.class, "menuSel")).byteValue());
	}
}
