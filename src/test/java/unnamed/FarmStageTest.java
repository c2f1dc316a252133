/*
 * Plays stage 4 as one game in name order, each test starting where the previous left it. Tests
 * set the player's x, hold or press keys through Phone, and step frames in bounded loops until a
 * dialogue opens, an enemy dies or coins change, then check GameScreen, TaskTable and Unit. The
 * last test reads the save record field by field and reloads it through the title's continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 4 played in order: the tutorial, the quest gate, the quest, the chest behind the gate, and
 * the save point with a continue from the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmStageTest {

	@BeforeClass
	public static void toStageFour() {
		Phone.toTitle(false);
		Phone.newGame();
		Phone.toStage(4);
		Phone.frames(3);
	}

	@Test
	public void a_theTutorialWaitsForEachKeyThenGivesGoldAndTheShield() {
		// The first talk leaves chapterPhase at -1; the second starts the tutorial at phase 0.
		walkUntilTalk(Phone.RIGHT);
		assertEquals(-1, GameScreen.chapterPhase);
		Phone.closeDialogue();
		walkUntilTalk(Phone.RIGHT);
		assertEquals(0, GameScreen.chapterPhase);
		// The talk leads on to an entity that is gone by the time the talk ends.
		GameScreen.pendingTask = 999;
		Phone.closeDialogue();
		// subPhase stays 0 although the pending task names an entity that no longer exists; it is
		// put back to -1 so later talks are not affected.
		assertEquals(0, GameScreen.subPhase);
		GameScreen.pendingTask = -1;

		// While the tutorial waits in subPhase 0, holding RIGHT for four frames must not move the
		// player.
		int x = GameScreen.player.x;
		Phone.hold(Phone.RIGHT, 4);
		assertEquals(x, GameScreen.player.x);
		assertEquals(0, GameScreen.subPhase);
		Phone.press(Phone.LSK);
		assertEquals(1, GameScreen.subPhase);
		assertEquals(0, GameScreen.menuCursor);
		// A second left soft key on entry 0 does nothing; the tutorial only moves on from entry 2,
		// reached with two DOWNs.
		Phone.press(Phone.LSK);
		assertEquals("needs menu entry 2", 1, GameScreen.subPhase);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, GameScreen.subMenuCursor);
		Phone.press(Phone.LSK);
		assertEquals(2, GameScreen.subPhase);
		// In subPhase 2 only KEY5 advances; the left soft key is ignored.
		Phone.press(Phone.LSK);
		assertEquals(2, GameScreen.subPhase);
		Phone.press(Phone.KEY5);
		assertEquals(3, GameScreen.subPhase);
		assertFalse(Unit.hasShield);
		int coins = GameScreen.player.coins;
		// The last left soft key ends the tutorial: chapterPhase back to -1, the shield given and
		// 100 gold added.
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.chapterPhase);
		assertTrue(Unit.hasShield);
		assertEquals(coins + 100, GameScreen.player.coins);
		// Each right soft key backs out one menu level; the bound of five keeps a stuck menu from
		// looping forever.
		for (int i = 0; i < 5 && GameScreen.menuCursor != -1; i++) {
			Phone.press(Phone.RSK);
		}
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void b_theQuestGatePushesThePlayerBack() {
		// The gate is the type 52 entity with id 2; starting at x 160 puts the player to its
		// right.
		Sprite gate = Phone.find(52, 2);
		GameScreen.player.x = 160;
		walkUntilTalk(Phone.LEFT);
		assertEquals("the gate's message", 144, GameScreen.taskIndex);
		// After the push, x less 8 must still lie right of the gate's bounds[2].
		assertTrue("pushed out to the right", GameScreen.player.x - 8 > gate.bounds[2]);
		Phone.closeDialogue();
		walkUntilTalk(Phone.LEFT);
		assertTrue(GameScreen.player.x - 8 > gate.bounds[2]);
		Phone.closeDialogue();
		// The gate stays while its task is unfinished.
		assertNotNull(Phone.find(52, 2));
	}

	@Test
	public void c_theGiverGivesItsTaskWithThePanel() {
		// Task 1 is not started (state 0) until the player reaches its giver at x 560; the talk
		// opens the panel at menuCursor 2 and sets state 1.
		int row = row(1);
		assertEquals(0, TaskTable.taskState[row]);
		GameScreen.player.x = 560;
		Phone.waitForTalk();
		assertTrue(GameScreen.taskShowing);
		assertEquals(2, GameScreen.menuCursor);
		assertEquals(1, TaskTable.taskState[row]);
		Phone.closeDialogue();
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void d_killingTheTargetsMovesTheTaskOnAndTheGiverPaysItsGold() {
		int row = row(1);
		// Entities 20 and 21 are the task's targets; each kill raises the count and stamps
		// lastTaskIndex and lastTaskTime, checked against the clock with a 3 s margin.
		kill(GameScreen.findEntityAt(20));
		assertEquals(1, TaskTable.taskCounts[row]);
		assertEquals(row, TaskTable.lastTaskIndex);
		assertTrue(System.currentTimeMillis() - TaskTable.lastTaskTime < 3000);
		kill(GameScreen.findEntityAt(21));
		assertEquals(2, TaskTable.taskCounts[row]);
		// Two kills are not enough to finish: state stays 1 until the giver is visited again.
		assertEquals(1, TaskTable.taskState[row]);

		int coins = GameScreen.player.coins;
		GameScreen.player.x = 560;
		Phone.waitForTalk();
		assertEquals(2, TaskTable.taskState[row]);
		// The paying talk opens the panel at menuCursor 4.
		assertEquals(4, GameScreen.menuCursor);
		// column 7 pays 100; the first finished quest adds reward 12 (50)
		assertEquals(coins + 100 + 50, GameScreen.player.coins);
		Phone.closeDialogue();
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.menuCursor);
	}

	@Test
	public void e_theChestBehindTheOpenGateGivesGoldAndCoinsOnce() {
		for (int i = 4; i < 8; i++) {
			Unit.unlockedRewards[i] = true; // so only the chest's own gold counts
		}
		int coins = GameScreen.player.coins;
		GameScreen.player.x = 160;
		// LEFT is held up to 60 frames until the coin total changes, which shows the gate opened
		// and the chest was reached.
		Phone.display().keyPressed(Phone.LEFT);
		for (int i = 0; i < 60 && GameScreen.player.coins == coins; i++) {
			Phone.frames(1);
		}
		Phone.display().keyReleased(Phone.LEFT);
		assertNull("the finished task opens the gate", Phone.find(52, 2));
		assertTrue(GameScreen.player.coins >= coins + 100);
		// The chest throws 30 type 62 coins; at this point some may be picked up and some still
		// flying, but they total 30.
		assertEquals(30, coins(false) + coins(true));
		for (int i = 0; i < 80 && coins(false) > 0; i++) {
			Phone.frames(1);
		}
		// Once no coin is flying, the total is the chest's 100 plus one per thrown coin: 100 + 30.
		assertEquals(coins + 100 + 30, GameScreen.player.coins);
	}

	@Test
	public void f_aSavePointSavesAndAContinueReturnsToIt() throws Exception {
		GameScreen.player.x = 680;
		// width is the player's health here: the save point must raise it back to maxHealth, so it
		// is lowered first.
		GameScreen.player.width = 10;
		// 40 is the save point's task id; FIRE then opens menu 5 and the left soft key saves.
		for (int i = 0; i < 20 && GameScreen.pendingTaskId != 40; i++) {
			Phone.frames(1);
		}
		Phone.press(Phone.FIRE);
		assertEquals(5, GameScreen.menuCursor);
		Phone.press(Phone.LSK);
		assertTrue(EffectList.lockedFlag);
		assertEquals(GameScreen.player.maxHealth, GameScreen.player.width);
		int coins = GameScreen.player.coins;

		// Layout read here: save point id 40, three bytes, stage 4, one int skipped, coins, five
		// ints skipped, the task count equal to taskState's length, one more int, then one byte
		// per task; skipping row(1) bytes lands on task 1's state, 2 when finished.
		RecordStore store = RecordStore.openRecordStore("gameSave2.djs", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(40, in.readInt());
		in.skipBytes(3);
		assertEquals(4, in.readInt());
		in.readInt();
		assertEquals(coins, in.readInt());
		in.skipBytes(5 * 4);
		int tasks = in.readInt();
		assertEquals(TaskTable.taskState.length, tasks);
		in.readInt();
		in.skipBytes(row(1));
		assertEquals(2, in.readByte());

		// Closes the save menu, then leaves through the in-game menu to state 2, the title.
		Phone.press(Phone.LSK);
		assertEquals(-1, GameScreen.menuCursor);
		Phone.press(Phone.RSK);
		Phone.press(Phone.UP);
		Phone.press(Phone.LSK);
		Phone.press(Phone.LSK);
		Phone.waitState(2);
		// introDone is private, so it is read by reflection; title items are picked only once the
		// intro is done, and this loop has no frame limit.
		while (!((Boolean) Phone.field(GameScreen.class, "introDone")).booleanValue()) {
			Phone.frames(1);
		}
		// Title item 1 continues from the save; the stage, position, gold and task state must all
		// come back as saved.
		Phone.titleItem(1);
		Phone.waitState(11);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		Phone.frames(2);
		assertEquals(4, GameScreen.stage);
		assertEquals(680, GameScreen.player.x);
		assertEquals(coins, GameScreen.player.coins);
		assertEquals(2, TaskTable.taskState[row(1)]);
	}

	/** Holds the key until a dialogue opens. */
	private static void walkUntilTalk(int key) {
		Phone.display().keyPressed(key);
		for (int i = 0; i < 60 && !GameScreen.taskShowing; i++) {
			Phone.frames(1);
		}
		// One frame after the release lets the game see it before the next test's input.
		Phone.display().keyReleased(key);
		Phone.frames(1);
		assertTrue(GameScreen.taskShowing);
	}

	/** Stands left of the enemy, facing it, and presses Fire until it dies. */
	private static void kill(Sprite enemy) {
		for (int i = 0; i < 30 && !enemy.dead; i++) {
			// x and flags are set again before each press, since the hit may push the player or
			// enemy; up to 30 presses.
			GameScreen.player.x = enemy.x - 24;
			GameScreen.player.flags = 0;
			Phone.press(Phone.FIRE);
		}
		assertTrue(enemy.dead);
	}

	/**
	 * Returns the first row whose column 0 is the task id.
	 */
	private static int row(int task) {
		for (int i = 0; i < TaskTable.taskRows.length; i++) {
			if (TaskTable.taskRows[i][0] == task) {
				return i;
			}
		}
		throw new AssertionError("no task " + task);
	}

	/** The thrown coins (type 62) picked up, or still flying. */
	private static int coins(boolean pickedUp) {
		int n = 0;
		for (int i = 0; i < GameScreen.entities.length; i++) {
			Sprite e = GameScreen.entities[i];
			// topBlocked is the picked-up flag for type 62 coins.
			if (e != null && e.type == 62 && e.topBlocked == pickedUp) {
				n++;
			}
		}
		return n;
	}
}
