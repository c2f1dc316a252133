/*
 * Plays one new game through story triggers in name order, so each test starts where the one
 * before left the player: stage 4 after the class setup, then 5, then 13. The player is placed on
 * an entity found by its stage id, and frames are stepped in bounded loops of at most 20 until the
 * expected change appears. The first test reads the save record from the record store, and the
 * last checks that the player object itself survives a map swap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story triggers that move the player: a stage's exit, a door on stage 5, quest items behind it, a warp on stage 13. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DoorAndWarpTest {

	@BeforeClass
	public static void toStageFour() {
		Phone.toTitle(false);
		Phone.newGame();
		Phone.toStage(4);
	}

	@Test
	public void a_theExitSavesAndLoadsTheNextStage() throws Exception {
		Phone.toStage(5);
		// Record 1 starts with an int that is -1 for a save made at an exit (the save point in
		// FarmStageTest writes 40 there), three bytes, then the stage int.
		RecordStore store = RecordStore.openRecordStore("gameSave2.djs", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(-1, in.readInt());
		// MenuRulesTest.load writes these three bytes as three booleans.
		in.skipBytes(3);
		assertEquals(5, in.readInt());
	}

	@Test
	public void b_aDoorTakesThePlayerToTheOtherRoomAndMarksItVisited() {
		// Rooms are the EffectList tiles picked by subtype; landed marks a room the player has
		// been in, so room 2 must still be unvisited here.
		Sprite room2 = room(2);
		assertTrue(room(1).landed);
		assertFalse(room2.landed);
		// Entity 50 is the door; ten units past bounds[0] puts the player inside it.
		Sprite door = GameScreen.findEntityAt(50);
		GameScreen.player.x = door.bounds[0] + 10;
		// The loop stops on the first frame floorIndex leaves 0, or after 20 frames, so the
		// asserts see the state right after the move.
		for (int i = 0; i < 20 && Unit.floorIndex == 0; i++) {
			Phone.frames(1);
		}
		assertEquals(1, Unit.floorIndex);
		assertTrue(room2.landed);
		// The player arrives 50 units to the right of entity 51, the door's other side.
		assertEquals(GameScreen.findEntityAt(51).x + 50, GameScreen.player.x);
	}

	@Test
	public void c_theQuestItemsMoveTheirTaskOnAndTheGiverPaysExperience() {
		// x 300 puts the player at the giver of task 2; waitForTalk then steps until its dialogue
		// opens.
		GameScreen.player.x = 300;
		Phone.waitForTalk();
		int row = -1;
		// Keeps the last row whose column 0 is task 2; if none matches, row stays -1 and the index
		// below throws.
		for (int i = 0; i < TaskTable.taskRows.length; i++) {
			if (TaskTable.taskRows[i][0] == 2) {
				row = i;
			}
		}
		assertEquals(1, TaskTable.taskState[row]);
		Phone.closeDialogue();
		// The left soft key closes the task panel the talk leaves open.
		Phone.press(Phone.LSK);
		for (int id = 60; id <= 61; id++) {
			Sprite item = GameScreen.findEntityAt(id);
			assertEquals(77, item.type);
			GameScreen.player.x = item.x;
			// Items 60 and 61 are taken one at a time, so taskProgress reads id - 59: 1, then 2.
			for (int i = 0; i < 20 && GameScreen.findEntityAt(id) != null; i++) {
				Phone.frames(1);
			}
			assertNull("taken once", GameScreen.findEntityAt(id));
			assertEquals(id - 59, TaskTable.taskProgress[row]);
		}
		// subtype is checked as the player's level: 1 before the reward, 2 after.
		assertEquals(1, GameScreen.player.subtype);
		GameScreen.player.x = 300;
		Phone.waitForTalk();
		assertEquals(2, TaskTable.taskState[row]);
		assertEquals("60 experience is a level", 2, GameScreen.player.subtype);
		Phone.closeDialogue();
		Phone.press(Phone.LSK);
	}

	@Test
	public void d_aWarpLoadsTheCaveMapAndKeepsThePlayer() {
		GameScreen.stage = 12; // the exit then loads 13 at once, saving about 30 s of stages 6..12
		Phone.toStage(13);
		Unit player = GameScreen.player;
		assertNotNull(GameScreen.findEntityAt(10));
		Sprite warp = Phone.find(53, 1);
		player.x = warp.bounds[0] + 10;
		// 1350 is the x of the cave map's type 0 record, which MapLoader.loadMap copies into the
		// player.
		for (int i = 0; i < 20 && player.x != 1350; i++) {
			Phone.frames(1);
		}
		assertSame(player, GameScreen.player);
		assertEquals(1350, player.x);
		// Entity 10 was asserted present before the warp, so its absence shows the old map was
		// unloaded.
		assertNull("the stage's own entities are gone", GameScreen.findEntityAt(10));
		assertEquals("the cave's chest", 1620, GameScreen.findEntityAt(52).x);
		assertEquals(8, GameScreen.flashTo);
	}

	/**
	 * Fails with the subtype in the message when no room tile has it.
	 */
	private static Sprite room(int sub) {
		for (int i = 0; i < EffectList.tiles.length; i++) {
			if (EffectList.tiles[i] != null && EffectList.tiles[i].subtype == sub) {
				return EffectList.tiles[i];
			}
		}
		throw new AssertionError("no room " + sub);
	}
}
