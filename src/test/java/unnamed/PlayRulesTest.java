/*
 * Checks the play rules directly on static game state, without the emulator. Before each test,
 * world() rebuilds a 10 x 10 tile map, puts in a proxy graphics that draws nothing, empties the
 * entity table and makes a fresh player. The collision tests call moveWithCollision on hand-built
 * boxes and check how it cut the velocity. The rest check box overlap, takeDamage and the level
 * and stat formulas. The damage tests change fields on the player built in world() and expect the
 * enemy's takeDamage to follow them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules play rests on, without the phone: tile collision on a small map, the overlap of
 * boxes, and the damage and level-up formulas.
 */
public class PlayRulesTest {

	/**
	 * Tiles are 16 px, so column c spans x 16c..16c+15. STEP is the tile that lifts a walker.
	 */
	private static final int W = 10, AIR = 5, SOLID = 1, STEP = 3;

	private Unit player;

	/** A 10 x 10 map of air, solid along row 9 (y 144..159). */
	@Before
	public void world() {
		TileMap.mapWidth = W;
		TileMap.mapHeight = W;
		// Indices from 9 * W on are row 9, the floor; every other tile is air.
		TileMap.tiles = new byte[W * W];
		for (int i = 0; i < TileMap.tiles.length; i++) {
			TileMap.tiles[i] = (byte) (i >= 9 * W ? SOLID : AIR);
		}
		// A method whose return type is int gets 0, because returning null for a primitive return
		// would throw.
		GameScreen.gfx = (Graphics2D) Proxy.newProxyInstance(Graphics2D.class.getClassLoader(),
				new Class[] {Graphics2D.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == int.class ? new Integer(0) : null;
					}
				});
		// A fresh table, so entities from earlier tests take no part.
		GameScreen.entities = new Sprite[500];
		GameScreen.playerStats = null;
		Unit.rank = -1;
		player = new Unit(new short[] {0, 1, 48, 143, 0, 0, 0, -1, 1});
	}

	private static void solid(int col, int row) {
		// Tiles are stored row by row: (col,row) is at row * W + col.
		TileMap.tiles[row * W + col] = SOLID;
	}

	/** A sprite with a world box, as computeBounds leaves it. */
	private static Sprite box(int type, int x0, int y0, int x1, int y1) {
		Sprite s = new Sprite();
		s.type = type;
		// The box is {left, top, right, bottom}, both ends inclusive.
		s.bounds = new short[] {(short) x0, (short) y0, (short) x1, (short) y1};
		return s;
	}

	@Test
	public void aWalkIntoAWallStopsShortOfItBothWays() {
		solid(5, 8);
		solid(5, 7);
		// Box x 60..75 with feet on the floor at 143. The wall is column 5 (x 80..95), so a move
		// of 10, which would reach 85, must be cut to end before 80.
		Sprite s = box(1, 60, 112, 75, 143);
		s.velX = 10;
		assertTrue(s.moveWithCollision());
		assertTrue(s.onGround);
		assertTrue(75 + s.velX < 80);
		assertTrue(s.velX >= 0);
		s = box(1, 100, 112, 115, 143);
		s.velX = -10;
		assertTrue(s.moveWithCollision());
		assertTrue(100 + s.velX > 95);
		assertTrue(s.velX <= 0);
		// Nothing solid within reach: the method returns false and velX stays 10.
		s = box(1, 20, 112, 35, 143);
		s.velX = 10;
		assertFalse(s.moveWithCollision());
		assertEquals(10, s.velX);
	}

	/** A step tile at a walker's feet lifts it, going either way, but not with a step above it. */
	@Test
	public void aStepLiftsTheWalkerOnlyWhenTheTileAboveItIsOpen() {
		// Each row holds the step's column, the walker's left x and its velX, on the side it walks
		// toward.
		int[][] walks = {{4, 60, 10}, {6, 100, -10}};
		for (int i = 0; i < walks.length; i++) {
			int col = walks[i][0], x = walks[i][1], velX = walks[i][2];
			TileMap.tiles[8 * W + col] = STEP;
			Sprite s = box(1, x, 112, x + 15, 143);
			s.velX = velX;
			s.moveWithCollision();
			// Once lifted, velX is 16 walking right and -16 walking left (velX / 10 * 16).
			assertEquals(velX / 10 * 16, s.velX);
			// A second step in row 7, on top of the row 8 one that stays in place, must block the
			// lift.
			TileMap.tiles[7 * W + col] = STEP;
			s = box(1, x, 112, x + 15, 143);
			s.velX = velX;
			s.moveWithCollision();
			assertEquals("a step above, walking " + velX, velX, s.velX);
		}
	}

	@Test
	public void aFallLandsOnTheFloorAndStopsThere() {
		// Bottom 131 falling 25 would reach 156, inside the floor row (144..159). velY must be cut
		// to 12 so the feet end on 143.
		Sprite s = box(1, 20, 100, 35, 131);
		s.onGround = false;
		s.velY = 25;
		assertTrue(s.moveWithCollision());
		assertTrue(s.onGround);
		assertEquals(143, 131 + s.velY);
	}

	/** Row 4 is a one-row platform: the player jumps up through it; two rows are a ceiling. */
	@Test
	public void thePlayerJumpsUpThroughOneRowButNotThroughTwo() {
		// Row 4 spans y 64..79. A top at 82 moving up 10 would reach 72, inside it.
		for (int c = 0; c < W; c++) {
			solid(c, 4);
		}
		Sprite s = box(0, 20, 82, 35, 113);
		s.onGround = false;
		s.useGravity = false;
		s.velY = -10;
		assertFalse(s.moveWithCollision());
		assertEquals(-10, s.velY);
		for (int c = 0; c < W; c++) {
			// With row 3 solid as well, the move is cut so the top stays at 80 or below it, just
			// under row 4.
			solid(c, 3);
		}
		s = box(0, 20, 82, 35, 113);
		s.onGround = false;
		s.useGravity = false;
		s.velY = -10;
		assertTrue(s.moveWithCollision());
		assertTrue(82 + s.velY >= 80);
	}

	@Test
	public void boxesOverlapWhenTheyShareAPixelAndNotWhenApartOrAPoint() {
		short[] a = {0, 0, 10, 10};
		// Both ends count, so boxes touching only at the corner (10,10) overlap.
		assertTrue(Sprite.boundsOverlap(a, new short[] {10, 10, 20, 20}));
		assertTrue(Sprite.boundsOverlap(a, new short[] {-5, 2, 3, 4}));
		assertFalse(Sprite.boundsOverlap(a, new short[] {11, 0, 20, 10}));
		assertFalse(Sprite.boundsOverlap(a, new short[] {0, -9, 10, -1}));
		// A zero-area box lies inside a yet does not overlap it, and null never overlaps.
		assertFalse(Sprite.boundsOverlap(a, new short[] {5, 5, 5, 5}));
		assertFalse(Sprite.boundsOverlap(a, null));
	}

	/** A hit lands through the attacker's hit box (child box), never its body; a flat hit box hits nothing. */
	@Test
	public void onlyAHitBoxWithAreaHitsTheOthersBody() {
		Sprite attacker = box(1, 0, 0, 16, 32);
		// childBounds[0] is the hit box at x 16..40; the second entry has no area.
		attacker.childBounds = new short[][] {{16, 0, 40, 28}, {0, 0, 0, 0}};
		Sprite target = new Sprite();
		target.cachedBounds = new short[] {30, 0, 46, 32};
		assertTrue(attacker.overlapsAnyBox(target));
		attacker.childBounds[0] = new short[] {16, 10, 40, 10};
		assertFalse(attacker.overlapsAnyBox(target));
		// The target at x 4..12 lies within the attacker's body (0..16) but outside its hit box.
		target.cachedBounds = new short[] {4, 0, 12, 32};
		attacker.childBounds[0] = new short[] {16, 0, 40, 28};
		assertFalse(attacker.overlapsAnyBox(target));
	}

	private static Unit enemy(int hp, int defense) {
		// hp goes in slot 9 and defence in slot 11. The tests read the health back from width.
		return new Unit(new short[] {1, 20, 900, 319, 0, 0, 1, -1, 1, (short) hp, 20, (short) defense, 10, 0, 0, 10});
	}

	/** Attack minus defence, never below 0, doubled on a critical (chance maxDelay / 20 percent). */
	@Test
	public void aSwordHitTakesAttackLessDefenceAndACriticalDoublesIt() {
		// The player's attack is 50, so a hit is 50 - 5 = 45. maxDelay 0 gives no critical, and
		// 2000 (100 % by maxDelay / 20) doubles the hit to 90. A defence of 80, above the attack,
		// leaves 500.
		Unit e = enemy(500, 5);
		player.maxDelay = 0;
		e.takeDamage(false);
		assertEquals(500 - 45, e.width);
		player.maxDelay = 2000;
		e.takeDamage(false);
		assertEquals(500 - 45 - 90, e.width);
		e = enemy(500, 80);
		e.takeDamage(false);
		assertEquals(500, e.width);
	}

	/** Special moves ignore defence: the plunge 1.2 times the attack, the screen attack 1.5. */
	@Test
	public void specialMovesHitByTheMoveNotTheDefence() {
		// With defence 30 ignored: animation 19 takes 50 (500 to 450), 18 takes 60 (to 390) and 22
		// takes 75 (to 315).
		Unit e = enemy(500, 30);
		player.animIndex = 19;
		e.takeDamage(true);
		assertEquals(450, e.width);
		player.animIndex = 18;
		e.takeDamage(true);
		assertEquals(390, e.width);
		player.animIndex = 22;
		e.takeDamage(true);
		assertEquals(315, e.width);
	}

	@Test
	public void experienceOverTheThresholdRaisesTheLevelAndKeepsTheRest() {
		assertEquals(20, Unit.levelThreshold);
		// Exactly the threshold is not enough; the level rises only above it.
		player.reward = 20;
		assertFalse(player.checkLevelUp());
		assertEquals(1, player.subtype);
		// 80 passes the threshold of 20, leaving 60, then the next threshold of 55, leaving 5.
		// Level 1 becomes 3 and the threshold becomes 90.
		player.reward = 20 + 55 + 5;
		assertTrue(player.checkLevelUp());
		assertEquals(3, player.subtype);
		assertEquals(5, player.reward);
		assertEquals(90, Unit.levelThreshold);
		player.updateStats(false);
		assertEquals(120, player.maxHealth);
		assertEquals(56, player.attackPower);
		assertEquals(20, player.defense);
		// Past the top level there is no rise, and the reward is capped one below the threshold.
		player.subtype = 99;
		player.reward = 500;
		assertFalse(player.checkLevelUp());
		assertEquals(Unit.levelThreshold - 1, player.reward);
	}

	@Test
	public void trainedStatsAddTheirBonusToTheLevelStats() {
		Unit.statBytes = new byte[] {1, 2, 3, 5};
		player.subtype = 11;
		player.updateStats(false);
		// Reset to four zeros right after updateStats, before the asserts, so no trained bonus
		// carries into later tests.
		Unit.statBytes = new byte[4];
		assertEquals(50 + 30 + 5, player.attackPower);
		assertEquals(18 + 10 + 17, player.defense);
		assertEquals(100 + 100 + 85, player.maxHealth);
		assertEquals(180 + 10 + 520, player.maxDelay);
		assertEquals(200, Unit.maxEnergy);
	}
}
