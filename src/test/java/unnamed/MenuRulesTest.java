/*
 * Checks the rules behind the game menu by calling them directly with chosen inputs. A save record
 * built in memory is written through the record manager and reloaded to test the boots;
 * MathUtil.random is swapped for a Random whose nextInt returns a set roll, and put back in
 * finally blocks, so upgrade and rank tries have fixed outcomes. checkRewards is called per mode
 * with the reward flags preset, and the helpers compare gold, the flags and the banner timer
 * before and after.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules under the game menu: the boots a late save brings back, the upgrade and rank tries,
 * and the milestones of checkRewards. After the first test the game waits on stage 4 with the menu
 * open, which stops play, and the rules are called directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRulesTest {

	private static int roll;
	/**
	 * Only nextInt is overridden, so the rules under test draw their rolls from it.
	 */
	private static final Random FIXED = new Random() {
		public int nextInt() {
			return roll;
		}
	};

	@BeforeClass
	public static void title() {
		Phone.toTitle(false);
	}

	@Test
	public void a_onlyASaveFromStageSixOnBringsTheBootsBack() throws IOException {
		// A stage 5 save leaves hasBoots false and a stage 6 save sets it.
		load(5);
		assertFalse(Unit.hasBoots);
		load(6);
		assertTrue(Unit.hasBoots);

		Phone.newGame();
		Phone.toStage(4);
		Phone.press(Phone.LSK);
		assertEquals(0, GameScreen.menuCursor);
	}

	@Test
	public void b_anUpgradeSucceedsBelowTheRollItsLevelSetsAndStopsAtFive() {
		// All rewards are marked earned so no reward gold mixes into the coin checks.
		setRewards(true);
		GameScreen.unitIndex = 1;
		// level, highest roll that succeeds, lowest roll that fails (10: none)
		int[][] cases = {{0, 9, 10}, {1, 6, 7}, {2, 4, 5}, {3, 1, 2}, {4, 0, 1}};
		for (int i = 0; i < cases.length; i++) {
			int level = cases[i][0];
			// Each try costs the full 100, pass or fail: level 2 with roll 4 rises to 3, with roll
			// 5 stays at 2, and gold is 0 either way.
			assertEquals("level " + level, 1, tryUpgrade(level, cases[i][1]));
			assertEquals(level + 1, Unit.statBytes[1]);
			assertEquals(0, GameScreen.player.coins);
			if (cases[i][2] < 10) {
				assertEquals("level " + level, 2, tryUpgrade(level, cases[i][2]));
				assertEquals(level, Unit.statBytes[1]);
				assertEquals(0, GameScreen.player.coins);
			}
		}
		// At level 5 the try returns 6 and keeps both the stat and the 100 gold.
		assertEquals(6, tryUpgrade(5, 0));
		assertEquals(5, Unit.statBytes[1]);
		assertEquals(100, GameScreen.player.coins);
		Unit.statBytes[1] = 0;
	}

	@Test
	public void c_theRankRisesFiveStepsThenStops() {
		Unit.rank = -1;
		GameScreen.player.coins = 500;
		// Roll 9 passes every rank try: five at 100 each take the rank from -1 to 4 and 500 gold
		// to 0; a sixth returns 6 and takes nothing.
		roll = 9;
		MathUtil.random = FIXED;
		try {
			for (int i = 0; i < 5; i++) {
				assertEquals(1, GameScreen.tryBuildUnit());
			}
			assertEquals(4, Unit.rank);
			assertEquals(0, GameScreen.player.coins);
			assertEquals(6, GameScreen.tryBuildUnit());
			assertEquals(0, GameScreen.player.coins);
		} finally {
			MathUtil.random = new Random();
			Unit.rank = -1;
		}
	}

	@Test
	public void d_killsEarnTheirRewardsOnce() {
		setRewards(false);
		Unit.score = 19;
		// A score of 19 earns nothing and 20 earns reward 0 with 10 gold; calling again earns
		// nothing, and 200 earns rewards 1 to 3 in one call for 170.
		assertNothing(0);
		Unit.score = 20;
		assertEarned(0, 0, 10);
		assertNothing(0);
		Unit.score = 200;
		assertEarned(0, 3, 20 + 50 + 100);
		assertTrue(Unit.unlockedRewards[1] && Unit.unlockedRewards[2]);
	}

	@Test
	public void e_goldTotalsEarnTheirRewards() {
		setRewards(false);
		GameScreen.player.coins = 99;
		assertNothing(1);
		// 100 gold earns reward 4 (20); at 1800 rewards 5 to 7 add 450.
		GameScreen.player.coins = 100;
		assertEarned(1, 4, 20);
		GameScreen.player.coins = 1800;
		assertEarned(1, 7, 50 + 100 + 300);
	}

	@Test
	public void f_stagesReachedEarnTheirRewards() {
		setRewards(false);
		int stage = GameScreen.stage;
		try {
			// Stage 8 earns nothing, stage 9 earns reward 8 (80), and stage 17 reaches reward 10
			// for 160 more; the stage is restored afterwards.
			GameScreen.stage = 8;
			assertNothing(2);
			GameScreen.stage = 9;
			assertEarned(2, 8, 80);
			GameScreen.stage = 17;
			assertEarned(2, 10, 160);
		} finally {
			GameScreen.stage = stage;
		}
	}

	@Test
	public void g_questsDoneEarnTheirRewards() {
		setRewards(false);
		// One finished quest earns reward 12 (50) and three earn reward 13 (60).
		Unit.tasksDone = 0;
		assertNothing(3);
		Unit.tasksDone = 1;
		assertEarned(3, 12, 50);
		Unit.tasksDone = 3;
		assertEarned(3, 13, 60);
		Unit.tasksDone = 0;
	}

	@Test
	public void h_skillsRaisedEarnTheirRewardsAndAllFullEarnsTheLast() {
		setRewards(false);
		Unit.rank = -1;
		assertNothing(4);
		Unit.rank = 0;
		assertEarned(4, 14, 100);
		Unit.rank = 4;
		// With rank 4 and stats 5, 5, 5, 4 the call earns five rewards worth 1100, ending at 20,
		// but not 17 or 21; raising the last stat to 5 then earns both for 700.
		byte[] full = {5, 5, 5, 4};
		Unit.statBytes = full;
		assertEarned(4, 20, 200 + 300 + 200 + 200 + 200);
		assertFalse(Unit.unlockedRewards[17]);
		assertFalse(Unit.unlockedRewards[21]);
		full[3] = 5;
		assertEarned(4, 21, 500 + 200);
		assertTrue(Unit.unlockedRewards[17]);
		// Stats and rank are reset so later tests start from zero.
		Unit.statBytes = new byte[4];
		Unit.rank = -1;
	}

	private static void load(int stage) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Fields in load order: an int, three booleans, the stage, seven ints (the first 1), one
		// int, a boolean per reward, a short and a byte.
		out.writeInt(-1);
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeInt(stage);
		for (int i = 0; i < 7; i++) {
			out.writeInt(i == 0 ? 1 : 0);
		}
		out.writeInt(0);
		for (int i = 0; i < Unit.unlockedRewards.length; i++) {
			out.writeBoolean(false);
		}
		out.writeShort(0);
		out.writeByte(0);
		((RecordManager) Phone.field(GameScreen.class, "recordStore")).write(bytes.toByteArray());
		// hasBoots is cleared first so only loadProgress can set it.
		Unit.hasBoots = false;
		GameScreen.loadProgress();
	}

	private static int tryUpgrade(int level, int fixedRoll) {
		// Sets the stat at unitIndex to the level and gives exactly the 100 gold a try costs.
		Unit.statBytes[GameScreen.unitIndex] = (byte) level;
		GameScreen.player.coins = 100;
		roll = fixedRoll;
		MathUtil.random = FIXED;
		try {
			return GameScreen.tryUpgrade();
		} finally {
			MathUtil.random = new Random();
		}
	}

	private static void setRewards(boolean earned) {
		for (int i = 0; i < Unit.unlockedRewards.length; i++) {
			Unit.unlockedRewards[i] = earned;
		}
	}

	private static void assertNothing(int mode) {
		boolean[] before = (boolean[]) Unit.unlockedRewards.clone();
		int coins = GameScreen.player.coins;
		// The timer is preset to 60 so any banner the call starts would show as a changed value.
		GameScreen.rewardTimer = 60;
		GameScreen.checkRewards((byte) mode);
		assertEquals(coins, GameScreen.player.coins);
		assertEquals(60, GameScreen.rewardTimer);
		for (int i = 0; i < before.length; i++) {
			assertEquals("reward " + i, before[i], Unit.unlockedRewards[i]);
		}
	}

	/** The call earns the reward (the last of the call, the one its banner shows) and the gold. */
	private static void assertEarned(int mode, int reward, int gold) {
		int coins = GameScreen.player.coins;
		GameScreen.rewardTimer = 60;
		GameScreen.checkRewards((byte) mode);
		assertTrue("reward " + reward, Unit.unlockedRewards[reward]);
		assertEquals(coins + gold, GameScreen.player.coins);
		assertEquals(reward, GameScreen.rewardType);
		// A timer below 50 after the preset 60 shows the call restarted the banner.
		assertTrue(GameScreen.rewardTimer < 50);
	}
}
