package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Talking on stage 3: walk up to the first person, open the dialogue with Fire and page it. */
public class TalkTest {

	@Test
	public void fireOpensThePersonsDialogueAndTurnsItsPagesAfterTheWait() {
		Phone.toTitle(false);
		Phone.newGame();
		Sprite person = GameScreen.findEntityAt(10);
		assertEquals(83, person.type);

		Phone.display().keyPressed(Phone.RIGHT);
		for (int i = 0; i < 40 && GameScreen.unitCursor != 10; i++) {
			Phone.frames(1);
		}
		Phone.display().keyReleased(Phone.RIGHT);
		// Each frame clears the cursor before the person is drawn and sets it again.
		for (int i = 0; i < 10 && GameScreen.unitCursor != 10; i++) {
			Phone.frames(1);
		}
		assertEquals(10, GameScreen.unitCursor);
		// A newline in the first page's body ends its first line.
		short[] body = GameScreen.dialogText[(person.exitLevel - 1) * 2 + 1].tileIds;
		// The newline itself is not drawn: the first line keeps one tile, and the second starts at
		// body[2].
		body[1] = '\n';

		// The second Fire follows as soon as the page opens, well inside its 500 ms.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitForTalk();
		assertTrue(GameScreen.taskShowing);
		assertEquals(person.exitLevel, GameScreen.taskIndex);
		assertEquals(372, GameScreen.currentLine[0]);
		assertEquals(1, GameScreen.taskLines[0].length);
		assertEquals(body[2], GameScreen.taskLines[1][0]);
		Phone.press(Phone.FIRE);
		assertEquals("a page waits 500 ms", person.exitLevel, GameScreen.taskIndex);

		int x = GameScreen.player.x;
		// While a page shows, a held movement key does not move the player.
		Phone.hold(Phone.RIGHT, 4);
		assertEquals("the world waits", x, GameScreen.player.x);

		turnPage();
		assertEquals(person.exitLevel + 1, GameScreen.taskIndex);
		assertTrue(GameScreen.taskShowing);
		turnPage();
		assertFalse(GameScreen.taskShowing);
		assertFalse(GameScreen.levelActive);
		Phone.hold(Phone.RIGHT, 4);
		assertTrue(GameScreen.player.x > x);
	}

	private static void turnPage() {
		// 550 ms leaves a 50 ms margin over the page's 500 ms wait.
		while (!GameScreen.taskReady || System.currentTimeMillis() - GameScreen.phaseStartTime < 550) {
			Phone.frames(1);
		}
		Phone.press(Phone.FIRE);
	}
}
