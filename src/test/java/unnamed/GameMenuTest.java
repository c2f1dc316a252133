/*
 * Drives the in-game menu through one new game in name order: stage 3 first, stage 4 after its
 * skip, stage 5 after the exit. Each test opens the menu with the left soft key, moves with UP and
 * DOWN, enters with the left soft key or FIRE and backs out with the right soft key, then checks
 * GameScreen's cursors and lock flags or EffectList's map state. Every test must leave the menu
 * closed (menuCursor -1) for the next; the helpers find entities by type and stage id, rooms by
 * subtype, and put the player on a trigger.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu's five pages, played with the phone's keys: from stage 3 through the tutorial
 * on stage 4 to the rooms and quest of stage 5. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {

	@BeforeClass
	public static void play() {
		Phone.toTitle(false);
		Phone.newGame();
	}

	@Test
	public void a_theQuestEntryDoesNothingBeforeAnyTask() {
		// taskState is null until a task exists. Two UPs from entry 0 wrap to 4 and then 3, the
		// quest page.
		assertEquals(null, TaskTable.taskState);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.menuCursor);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(3, GameScreen.subMenuCursor);
		Phone.press(Phone.LSK);
		// The lock flag is saved before the menu is closed by hand, so the assert reads what the
		// key did.
		boolean opened = GameScreen.subMenuLocked;
		// Stage 3 takes the right soft key as "skip the stage", so the menu is closed by hand.
		GameScreen.subMenuLocked = false;
		GameScreen.menuCursor = -1;
		assertFalse("the quest page opened with no task", opened);
	}

	@Test
	public void b_statusOpensWithFireAndTheRightSoftKeyBacksOut() {
		// On stage 3 this right soft key skips the stage; state 11 then ends with the right soft
		// key and play resumes on stage 4 in state 5.
		Phone.press(Phone.RSK);
		Phone.waitState(11);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		assertEquals(4, GameScreen.stage);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.menuCursor);
		assertEquals(0, GameScreen.subMenuCursor);
		// FIRE on entry 0 locks into the status page; the first right soft key only unlocks it,
		// the second closes the menu.
		Phone.press(Phone.FIRE);
		assertTrue(GameScreen.subMenuLocked);
		Phone.press(Phone.RSK);
		assertFalse(GameScreen.subMenuLocked);
		assertEquals(0, GameScreen.menuCursor);
		Phone.press(Phone.RSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void c_upgradesAreLockedBeforeTheTutorial() {
		// Entry 2 before the tutorial marks the menu busy but does not lock into the page, and
		// DOWN still moves the cursor.
		Phone.press(Phone.LSK);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LSK);
		assertTrue(EffectList.menuBusy);
		assertFalse(GameScreen.subMenuLocked);
		Phone.press(Phone.DOWN);
		assertEquals(2, GameScreen.subMenuCursor);
		Phone.press(Phone.RSK);
		assertFalse(EffectList.menuBusy);
		Phone.press(Phone.RSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void d_theTutorialUnlocksUpgradesAndAnUpgradeRaisesTheStatAndEarnsTheSkillReward() {
		// Trigger 53/64 starts the tutorial; the keys then follow the same path as in
		// FarmStageTest and leave the upgrades page open on entry 2.
		touch(find(53, 64));
		Phone.closeDialogue();
		assertEquals(0, GameScreen.chapterPhase);
		int coins = GameScreen.player.coins;
		Phone.press(Phone.LSK);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LSK);
		Phone.press(Phone.KEY5);
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.chapterPhase);
		assertTrue(Unit.hasShield);
		assertTrue(GameScreen.subMenuLocked);
		assertEquals(2, GameScreen.subMenuCursor);
		assertEquals(coins + 100, GameScreen.player.coins);

		// unitIndex 0 is the attack stat: one successful upgrade (waitState 1) raises statBytes[0]
		// to 1 and attackPower by 5.
		int attack = GameScreen.player.attackPower;
		assertEquals(0, GameScreen.unitIndex);
		upgrade();
		assertEquals(1, GameScreen.waitState);
		assertEquals(1, Unit.statBytes[0]);
		assertEquals(attack + 5, GameScreen.player.attackPower);
		assertEquals(2, Unit.lastSlot);
		// 100 paid, 100 back from the first skill reward.
		assertTrue(Unit.unlockedRewards[14]);
		assertEquals(coins + 100, GameScreen.player.coins);
		assertEquals(14, GameScreen.rewardType);
		assertTrue(GameScreen.rewardTimer < 50);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.waitState);
	}

	@Test
	public void e_anUpgradeWithoutTheGoldShowsItsMessageAndChangesNothing() {
		// 60 gold is below the 100 an upgrade costs, so waitState 3 shows the message and neither
		// gold nor the stat moves.
		GameScreen.player.coins = 60;
		upgrade();
		assertEquals(3, GameScreen.waitState);
		assertEquals(60, GameScreen.player.coins);
		assertEquals(1, Unit.statBytes[0]);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.waitState);
	}

	@Test
	public void f_theSkillRankNeedsTheBoots() {
		// UP from entry 0 reaches entry 4, the rank; without boots FIRE gives waitState 6, and
		// with boots and 100 gold the rank goes from -1 to 0 and costs all 100.
		Phone.press(Phone.UP);
		assertEquals(4, GameScreen.unitIndex);
		Phone.press(Phone.FIRE);
		assertEquals(6, GameScreen.waitState);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.waitState);
		Unit.hasBoots = true;
		GameScreen.player.coins = 100;
		upgrade();
		assertEquals(1, GameScreen.waitState);
		assertEquals(0, Unit.rank);
		assertEquals(0, GameScreen.player.coins);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		assertFalse(GameScreen.subMenuLocked);
	}

	@Test
	public void g_achievementsScrollThroughTheTwentyTwoRewards() {
		// On the achievements page shopOffset is shopIndex less shopScroll: after three DOWNs 3 -
		// 1 = 2, and three UPs bring all to 0.
		assertEquals(0, GameScreen.subMenuCursor);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(4, GameScreen.subMenuCursor);
		assertTrue(GameScreen.subMenuLocked);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(2, GameScreen.shopOffset);
		assertEquals(3, GameScreen.shopIndex);
		assertEquals(1, GameScreen.shopScroll);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, GameScreen.shopOffset);
		assertEquals(0, GameScreen.shopIndex);
		assertEquals(0, GameScreen.shopScroll);
		// Set near the end, two DOWNs stop at index 21, the last of 22 rewards, with scroll 19
		// keeping the offset at 2.
		GameScreen.shopOffset = 2;
		GameScreen.shopIndex = 20;
		GameScreen.shopScroll = 18;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(21, GameScreen.shopIndex);
		assertEquals(19, GameScreen.shopScroll);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void h_theAreaMapMarksTheVisitedRoomsAndPans() {
		// Phone.toStage waits without end; a menu left open would stop the exit.
		touch(Phone.find(53, 3));
		// Fails after 100 frames with the open menu's cursor if the exit never fires.
		for (int i = 0; GameScreen.stage == 4; i++) {
			assertTrue("stage 4 not left, menu " + GameScreen.menuCursor, i < 100);
			Phone.frames(1);
		}
		Phone.waitState(11);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		// On arrival at stage 5 the player is on floor 0: room 1 is visited, room 2 not.
		assertEquals(0, Unit.floorIndex);
		assertTrue(room(1).landed);
		assertFalse(room(2).landed);
		Phone.press(Phone.LSK);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LSK);
		assertTrue(GameScreen.subMenuLocked);
		assertEquals(1, GameScreen.subMenuCursor);
		int x = EffectList.offsetX;
		int y = EffectList.offsetY;
		// The map page starts with the view offset at half the screen width and focused on the
		// centre of the room the player is in.
		assertEquals(GameEngine.screenWidth / 2, x);
		assertEquals(room(1).x + room(1).width / 2, EffectList.focusX);
		// A tenth room, left side blocked, has no room after it to share that side with.
		EffectList.tiles[9] = new Sprite(new short[] {54, 99, 300, 10, 9, 0, 0, 0, 0, 40, 20, 0, 0, 1, 0, 0, 0});
		// The extra room is drawn once and removed again so later drawing and tests see the
		// stage's own rooms.
		Phone.drawHud();
		EffectList.tiles[9] = null;
		// Holding RIGHT and UP pans the map: offsetX grows and offsetY shrinks.
		Phone.hold(Phone.RIGHT, 4);
		Phone.hold(Phone.UP, 4);
		assertTrue(EffectList.offsetX > x);
		assertTrue(EffectList.offsetY < y);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);

		// Door 50 takes the player to floor 1; after reopening, the map focuses on room 2's
		// centre.
		touch(find(53, 50));
		Phone.frames(3);
		assertEquals(1, Unit.floorIndex);
		assertTrue(room(2).landed);
		Phone.press(Phone.LSK);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LSK);
		Phone.frames(2);
		assertEquals(room(2).x + room(2).width / 2, EffectList.focusX);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void i_theQuestListShowsTheStartedTask() {
		// Trigger 52/33 is the quest giver; its talk starts task 0.
		touch(find(52, 33));
		Phone.closeDialogue();
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.menuCursor);
		assertEquals(1, TaskTable.completedCount);
		Phone.press(Phone.LSK);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.LSK);
		assertTrue(GameScreen.subMenuLocked);
		assertEquals(0, TaskTable.currentTask);
		assertEquals(1, TaskTable.taskState[0]);
		// With one task listed, DOWN changes neither taskStep nor currentTask.
		Phone.press(Phone.DOWN);
		assertEquals(0, TaskTable.taskStep);
		assertEquals(0, TaskTable.currentTask);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	/** The entity of the type with the id its stage record gives it. */
	private static Sprite find(int type, int id) {
		for (int i = 0; i < GameScreen.entities.length; i++) {
			Sprite e = GameScreen.entities[i];
			if (e != null && e.type == type && e.typeId == id) {
				return e;
			}
		}
		// Fails naming the type and id that were not found.
		throw new AssertionError("no entity " + type + "/" + id);
	}

	private static Sprite room(int subtype) {
		for (int i = 0; i < EffectList.tiles.length; i++) {
			if (EffectList.tiles[i] != null && EffectList.tiles[i].subtype == subtype) {
				return EffectList.tiles[i];
			}
		}
		throw new AssertionError("no room " + subtype);
	}

	private static void touch(Sprite trigger) {
		// Places the player four units inside bounds[0] and one above bounds[3], then steps three
		// frames for the trigger to fire.
		GameScreen.player.x = trigger.bounds[0] + 4;
		GameScreen.player.y = trigger.bounds[3] - 1;
		Phone.frames(3);
	}

	/** Fire, then the left soft key to confirm, then waits for the bar and the try. */
	private static void upgrade() {
		Phone.press(Phone.FIRE);
		// FIRE must open the confirm state 4; after the left soft key the loop waits, at most 40
		// frames, while waitState is 5 and returns once the result state is set.
		assertEquals(4, GameScreen.waitState);
		Phone.press(Phone.LSK);
		for (int i = 0; GameScreen.waitState == 5; i++) {
			assertTrue("still trying", i < 40);
			Phone.frames(1);
		}
	}
}
