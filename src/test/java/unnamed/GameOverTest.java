package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Dying, the game over page, continuing from the save, and the ending after the last stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	/** The player is hit with no health left, as a last blow leaves it. */
	private static void die() {
		// width is the health. topBlocked marks the hit; state 6 is the game over page.
		GameScreen.player.width = 0;
		GameScreen.player.topBlocked = true;
		Phone.waitState(6);
	}

	@Test
	public void a_deathLeadsToGameOverAndTheRightSoftKeyToTheTitle() {
		Phone.toTitle(false);
		Phone.newGame();
		Phone.toStage(4);
		Phone.toStage(5);
		die();
		// The ending also uses state 6; stageComplete tells them apart.
		assertFalse(GameScreen.stageComplete);
		Phone.press(Phone.RSK);
		Phone.waitState(2);
		// Each stage exit saves, so the title offers Continue.
		assertTrue(GameScreen.hasSave);
	}

	@Test
	public void b_continueLoadsTheSavedStage() {
		Phone.titleItem(1);
		// State 4 loads the save, then state 11 shows before play.
		Phone.waitState(4);
		Phone.waitState(11);
		assertEquals(5, GameScreen.stage);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
	}

	@Test
	public void c_theLeftSoftKeyContinuesFromTheSave() {
		Phone.toStage(6);
		die();
		Phone.press(Phone.LSK);
		Phone.waitState(4);
		Phone.waitState(11);
		assertEquals(6, GameScreen.stage);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
	}

	@Test
	public void d_theLastStageEndsTheGameAndFiveGoesToTheTitle() {
		// Stage 13 is left through its cave, so the count is moved on to the last stages here.
		GameScreen.stage = 19;
		Phone.toStage(20);
		// Type 53 id 3 is the stage's exit.
		Sprite exit = Phone.find(53, 3);
		GameScreen.player.x = exit.bounds[0] + 4;
		GameScreen.player.y = exit.bounds[3] - 1;
		Phone.waitState(6);
		assertTrue(GameScreen.stageComplete);
		// On the ending, key 5 goes to the title.
		Phone.press(Phone.KEY5);
		Phone.waitState(2);
	}
}
