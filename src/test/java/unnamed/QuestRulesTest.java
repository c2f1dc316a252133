/*
 * Drives the quest rules directly on static game state, with no level running. The class setup
 * takes the game to the title and builds the player. Before each test the task table is rebuilt,
 * so states and counts start at zero. The tests then call TaskTable.startTask and advanceTask,
 * page and close dialogues with GameScreen.advanceTask, and round-trip progress through
 * saveProgress and loadProgress, checking the public fields each call leaves behind.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, called directly while the game sits on the title (no level running):
 * TaskTable, the dialogue paging of GameScreen.advanceTask, and the save record.
 */
public class QuestRulesTest {

	@BeforeClass
	public static void title() {
		Phone.toTitle(false);
		// A zeroed 20-entry record with two fields set is all Unit needs to build the player that
		// later tests move and save.
		short[] record = new short[20];
		record[1] = 1;
		record[8] = 1;
		new Unit(record); // becomes GameScreen.player
	}

	/** Task 1: kill two of type 1 for 100 gold; task 2: collect two of item 2 for 60 experience. */
	@Before
	public void tasks() {
		// Rows are matched by their first value, the task id. taskIds lists ids by place, so task
		// 1 sits at place 1, which the first test reads back as taskIndex, while its row, and so
		// its state slot, is 0.
		TaskTable.taskRows = new short[][] {{1, 1, 2, -1, -1, -1, 0, 100, -1}, {2, -1, 0, 2, 0, 3, 2, -1, 60}};
		TaskTable.taskIds = new short[] {2, 1};
		// Fresh arrays for each test, because every field here is static and the tests change
		// them.
		TaskTable.taskState = new byte[2];
		TaskTable.taskProgress = new byte[2];
		TaskTable.taskCounts = new byte[2];
		TaskTable.completedCount = 0;
	}

	@Test
	public void aTaskStartsOnlyOnceAndOnlyIfItExists() {
		// Starting sets the row's state to 1 and raises completedCount; a second start and an id
		// with no row both return false and change nothing.
		assertTrue(TaskTable.startTask(1));
		assertEquals(1, TaskTable.taskState[0]);
		assertEquals(1, TaskTable.completedCount);
		assertEquals("its place in the task list", 1, TaskTable.taskIndex);
		assertFalse(TaskTable.startTask(1));
		assertFalse(TaskTable.startTask(9));
		assertEquals(1, TaskTable.completedCount);
		assertEquals(0, TaskTable.taskState[1]);
	}

	@Test
	public void killsOfTheTargetCountForAStartedTaskUpToItsCount() {
		// Before startTask, a matching kill returns false and leaves the count at 0.
		assertFalse(TaskTable.advanceTask(1, -1));
		assertEquals("not started", 0, TaskTable.taskCounts[0]);
		TaskTable.startTask(1);
		TaskTable.advanceTask(3, -1);
		assertEquals("another type", 0, TaskTable.taskCounts[0]);
		assertFalse(TaskTable.advanceTask(1, -1));
		assertEquals(1, TaskTable.taskCounts[0]);
		// The second kill reaches count 2, so only that call returns true; later kills neither
		// count nor change the state.
		assertTrue("the last kill finishes it", TaskTable.advanceTask(1, -1));
		assertFalse(TaskTable.advanceTask(1, -1));
		assertEquals(2, TaskTable.taskCounts[0]);
		assertEquals(1, TaskTable.taskState[0]);
	}

	@Test
	public void itemsMoveAnItemTaskOnUpToItsCount() {
		TaskTable.startTask(2);
		TaskTable.advanceTask(-1, 5);
		assertEquals(0, TaskTable.taskProgress[1]);
		// Item 5 did not match; item 2 counts, the second one reaches 2 and returns true, and
		// lastTaskIndex then names row 1.
		assertFalse(TaskTable.advanceTask(-1, 2));
		assertTrue(TaskTable.advanceTask(-1, 2));
		assertFalse(TaskTable.advanceTask(-1, 2));
		assertEquals(2, TaskTable.taskProgress[1]);
		assertEquals(1, TaskTable.lastTaskIndex);
	}

	@Test
	public void aLongBodyFillsTwoLinesAPageAndTheRestGoesOnTheNext() {
		TileRenderer[] shipped = GameScreen.dialogText;
		TileRenderer speaker = new TileRenderer(2);
		TileRenderer body = new TileRenderer(40);
		// Tile ids 101 to 140 make each index readable from a page: id 118 is index 17, id 135 is
		// index 34.
		for (short i = 0; i < 40; i++) {
			body.tileIds[i] = (short) (101 + i);
		}
		GameScreen.dialogText = new TileRenderer[] {speaker, body};
		try {
			// Pair 0 is dialogText[0] as speaker and [1] as body; taskCount 1 means there is one
			// pair to show.
			GameScreen.taskIndex = 0;
			GameScreen.taskCount = 1;
			GameScreen.taskShowing = true;
			GameScreen.levelActive = true;
			GameScreen.advanceTask();
			// A line holds 17 tiles: indices 0-16 and 17-33 fill the first page, and the 6 left,
			// 34-39, make a second page with no second line.
			assertEquals(17, GameScreen.taskLines[0].length);
			assertEquals(118, GameScreen.taskLines[1][0]);
			assertEquals("same pair, second page next", 0, GameScreen.taskIndex);
			GameScreen.advanceTask();
			assertEquals(6, GameScreen.taskLines[0].length);
			assertEquals(135, GameScreen.taskLines[0][0]);
			assertNull(GameScreen.taskLines[1]);
			assertEquals(1, GameScreen.taskIndex);
			assertTrue(GameScreen.taskShowing);
			// With taskIndex equal to taskCount, the next call closes the dialogue and clears
			// levelActive.
			GameScreen.advanceTask();
			assertFalse(GameScreen.taskShowing);
			assertFalse(GameScreen.levelActive);
		} finally {
			GameScreen.dialogText = shipped;
		}
	}

	@Test
	public void closingADialogueStartsItsPendingTask() {
		// taskIndex equal to taskCount makes this call close at once; pendingSlot 2 names task 2,
		// whose row 1 gets state 1, and the slot is reset to -1.
		GameScreen.taskIndex = 3;
		GameScreen.taskCount = 3;
		GameScreen.taskShowing = true;
		GameScreen.pendingSlot = 2;
		GameScreen.advanceTask();
		assertEquals(1, TaskTable.taskState[1]);
		assertEquals(-1, GameScreen.pendingSlot);
		assertFalse(GameScreen.taskShowing);
	}

	@Test
	public void closingADialogueRunsItsFollowUpDoor() {
		// Door 71 leads to 72, so closing with pendingTask 71 puts the player at the other door's
		// x plus 50.
		Sprite door = door(71, 500, 1, 72);
		Sprite other = door(72, 900, 0, 71);
		GameScreen.taskIndex = 3;
		GameScreen.taskCount = 3;
		GameScreen.taskShowing = true;
		GameScreen.pendingTask = 71;
		try {
			GameScreen.advanceTask();
		} finally {
			// Reset in finally, because pendingTask and the entity list are static and would carry
			// into later tests.
			GameScreen.pendingTask = -1;
			GameScreen.removeEntity(door);
			GameScreen.removeEntity(other);
		}
		assertEquals(other.x + 50, GameScreen.player.x);
		assertFalse(GameScreen.taskShowing);
	}

	/** A type 53 door trigger (animation 2) leading to the trigger with id target. */
	private static Sprite door(int id, int x, int flags, int target) {
		short[] d = new short[20];
		d[0] = 53;
		d[1] = (short) id;
		d[2] = (short) x;
		d[3] = 257;
		d[5] = 2;
		d[6] = (short) flags;
		d[9] = 32;
		d[10] = 64;
		d[11] = (short) target;
		d[15] = -1;
		d[16] = -1;
		Sprite s = new Sprite(d);
		// Registered so advanceTask can find the door by id; callers must remove it.
		GameScreen.addEntity(s);
		return s;
	}

	@Test
	public void aSaveOverwritesRecordOneAndLoadsBack() throws Exception {
		GameScreen.player.coins = 345;
		GameScreen.stage = 7;
		TaskTable.startTask(1);
		TaskTable.taskState[0] = 2;
		TaskTable.taskCounts[0] = 2;
		TaskTable.taskProgress[1] = 1;
		// Two saves leave one record, so a save replaces record one instead of adding; the
		// argument of the last save comes back as pendingTaskId.
		GameScreen.saveProgress(-1);
		GameScreen.saveProgress(40);
		RecordStore store = RecordStore.openRecordStore("gameSave2.djs", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		GameScreen.stage = 0;
		// Nulling the state array shows that loadProgress rebuilds the task arrays rather than
		// filling existing ones.
		TaskTable.taskState = null;
		GameScreen.loadProgress();
		assertEquals(40, GameScreen.pendingTaskId);
		assertEquals(7, GameScreen.stage);
		// The player's coins come back in playerStats slot 1.
		assertEquals(345, GameScreen.playerStats[1]);
		assertArrayEquals(new byte[] {2, 0}, TaskTable.taskState);
		assertArrayEquals(new byte[] {2, 0}, TaskTable.taskCounts);
		assertArrayEquals(new byte[] {0, 1}, TaskTable.taskProgress);
		assertEquals(1, TaskTable.completedCount);
		// Static fields are reset so later tests do not start with a pending task or on stage 7.
		GameScreen.pendingTaskId = -1;
		GameScreen.stage = 0;
	}
}
