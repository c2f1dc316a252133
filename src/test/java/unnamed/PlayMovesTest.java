package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Moving on stage 3 (no enemies): the player starts at x 48 on the ground (feet at y 319), the
 * map's left edge is solid, and a one-row platform spans x 448..543 at y 256.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayMovesTest {

	@BeforeClass
	public static void play() {
		Phone.toTitle(false);
		Phone.newGame();
		// The two soft key presses through the story leave a stale double-tap flag that would
		// turn the first Right into a dash (see StaleTapTest).
		Keys.clearPairFlags();
	}

	/** Two taps of the key within the 400 ms a double tap allows. */
	private static void doubleTap(int key) {
		// No frame passes between a press and its release, and only one passes between the taps,
		// which keeps both taps inside 400 ms.
		Phone.display().keyPressed(key);
		Phone.display().keyReleased(key);
		Phone.frames(1);
		Phone.display().keyPressed(key);
		Phone.display().keyReleased(key);
	}

	@Test
	public void aWalkingMovesTheCameraAndStopsAtTheWall() {
		Unit p = GameScreen.player;
		int camera = GameScreen.cameraX;
		Phone.hold(Phone.RIGHT, 20);
		assertFalse(p.dashing);
		// From the start at x 48, the player must be more than 120 px further right.
		assertTrue(p.x > 48 + 120);
		assertTrue(GameScreen.cameraX > camera);
		// '4' walks left like LEFT and must stop against the solid left edge.
		Phone.hold('4', 40);
		assertTrue(p.x >= 16 + 8 && p.x < 40);
		int x = p.x;
		Phone.hold(Phone.LEFT, 3);
		assertEquals(x, p.x);
	}

	/** A jump, and 3 and 1 jump right and left (the second jump needs stage 4: see PlayFightTest). */
	@Test
	public void bUpJumpsAndThreeAndOneJumpSideways() {
		Unit p = GameScreen.player;
		p.x = 200;
		Phone.press(Phone.UP);
		// The jump must rise more than 48 px.
		assertTrue(Phone.peak(16) < 319 - 48);
		assertEquals(319, p.y);
		int x = p.x;
		Phone.press('3');
		assertTrue(Phone.peak(3) < 319);
		assertTrue(p.x > x);
		Phone.frames(16);
		x = p.x;
		Phone.press('1');
		assertTrue(Phone.peak(3) < 319);
		assertTrue(p.x < x);
		Phone.frames(16);
	}

	@Test
	public void cTheJumpPassesUpThroughThePlatformAndADoubleDownDropsThrough() {
		Unit p = GameScreen.player;
		// x 496 is the middle of the platform, which spans 448..543.
		p.x = 496;
		Phone.frames(2);
		// A double Down on the floor does nothing; the player stays at 319.
		doubleTap(Phone.DOWN);
		Phone.frames(4);
		assertEquals(319, p.y);
		Phone.press(Phone.UP);
		Phone.frames(16);
		// 255 is one pixel above the platform's top row at 256, so the player is standing on it.
		assertEquals(255, p.y);
		assertTrue(p.onGround);
		// '8' is taken as Down.
		doubleTap('8');
		Phone.frames(10);
		assertEquals(319, p.y);
	}

	@Test
	public void dADoubleTapOfRightDashes() {
		Unit p = GameScreen.player;
		p.x = 600;
		Phone.frames(2);
		doubleTap(Phone.RIGHT);
		boolean dashed = false;
		for (int i = 0; i < 4; i++) {
			Phone.frames(1);
			dashed |= p.dashing;
		}
		assertTrue(dashed);
		assertTrue(p.x > 600 + 60);
	}

	/** A screen flash draws the scene over its colour once a frame, so animations keep their pace. */
	@Test
	public void eTheAnimationsKeepTheirPaceThroughAScreenFlash() {
		GameScreen.player.clearFlags(); // stage 3 skips the unit's actions, so a dash never ends
		GameScreen.flashFrom = 0;
		GameScreen.flashTo = Short.MAX_VALUE;
		GameScreen.flashColor = 0; // the ticks count, nothing is drawn
		int plain = pace();
		GameScreen.flashColor = 3; // white
		int flashed = pace();
		GameScreen.flashFrom = -1;
		GameScreen.flashTo = -1;
		// The flashed pace must be under 1.25 times the plain one. For example, with 20 plain
		// steps the flash allows up to 24.
		assertTrue(plain + " steps in a hundred ticks, " + flashed + " in the flash", flashed * 4 < plain * 5);
	}

	/** Animation steps of the walking player in a hundred flash ticks. */
	private static int pace() {
		Unit p = GameScreen.player;
		Phone.standAt(200);
		int tick = GameScreen.flashTick;
		int steps = p.totalTicks;
		Phone.hold(Phone.RIGHT, 10);
		// Steps per hundred flash ticks. For example, 12 steps over 60 ticks gives 20. If
		// flashTick does not advance, this divides by zero.
		return (p.totalTicks - steps) * 100 / (GameScreen.flashTick - tick);
	}

	/** A level may hold more than a hundred effects out of sight; play goes on. */
	@Test
	public void fAHundredAndOneEffectsOutOfSightLeavePlayGoing() {
		// x 3000 is out of sight. They are removed at the end only if the assertion passes.
		Sprite[] effects = new Sprite[101];
		for (int i = 0; i < effects.length; i++) {
			effects[i] = new Sprite();
			effects[i].type = 30;
			effects[i].x = 3000;
			effects[i].solid = false;
			GameScreen.addEntity(effects[i]);
		}
		Unit p = GameScreen.player;
		p.clearFlags();
		Phone.standAt(200);
		Phone.hold(Phone.RIGHT, 4);
		assertTrue(p.x > 200);
		for (int i = 0; i < effects.length; i++) {
			GameScreen.removeEntity(effects[i]);
		}
	}
}
