package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Fighting on stage 4, in order: the enemies at 900, 1000 (type 1) and 1100 (type 3), the spikes
 * at 1200 and the breakable at 1350, then the special moves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayFightTest {

	/**
	 * Runs once. The tests share this one game in name order, each starting from where the last
	 * one left off, so the enemies are killed in turn.
	 */
	@BeforeClass
	public static void stageFour() {
		Phone.toTitle(false);
		Phone.newGame();
		Phone.toStage(4);
		Phone.frames(3);
	}

	/** The first living entity of the type. */
	private static Sprite living(int type) {
		for (int i = 0; i < GameScreen.entities.length; i++) {
			Sprite e = GameScreen.entities[i];
			if (e != null && e.type == type && !e.dead) {
				return e;
			}
		}
		return null;
	}

	/** Attacks the enemy with Fire from just in front of it until it dies; true if a level-up effect showed. */
	private static boolean kill(Sprite enemy) {
		boolean levelUpShown = false;
		for (int i = 0; i < 12 && !enemy.dead; i++) {
			// standAt faces the player right, so this puts the player 18 px left of the enemy and
			// facing it.
			Phone.standAt(enemy.x - 18);
			Phone.press(Phone.FIRE);
			for (int f = 0; f < 4; f++) {
				// Type 34 is taken as the level-up effect. It is checked every frame, since it may
				// last only briefly.
				levelUpShown |= living(34) != null;
				Phone.frames(1);
			}
		}
		assertTrue(enemy.dead);
		return levelUpShown;
	}

	@Test
	public void aEnemyPatrolsThenChasesAndHurtsOnContact() {
		Sprite enemy = living(1);
		// At 130 px the enemy only has to move. At 80 px it must close the gap and hit.
		Phone.standAt(enemy.x - 130);
		int from = enemy.x;
		Phone.frames(6);
		assertTrue(enemy.x != from);
		int hp = GameScreen.player.width;
		Phone.standAt(enemy.x - 80);
		int gap = enemy.x - GameScreen.player.x;
		for (int i = 0; i < 40 && GameScreen.player.width == hp; i++) {
			Phone.frames(1);
		}
		assertTrue(enemy.x - GameScreen.player.x < gap);
		// Contact damage is always taken in even amounts.
		assertEquals(0, (hp - GameScreen.player.width) % 2);
		assertTrue(GameScreen.player.width < hp);
	}

	@Test
	public void bTheGroundComboHitsShowsDamageAndAKillGivesExperience() {
		Sprite enemy = living(1);
		Phone.standAt(enemy.x - 18);
		// Animations 7 and 8 are the first and second ground swings.
		assertTrue(Phone.pressShows(Phone.FIRE, 7, 3));
		assertTrue(Phone.pressShows(Phone.FIRE, 8, 8));
		Sprite number = living(61);
		assertNotNull(number);
		// Type 61 is the damage number. It reads 45 with exitLevel 3 for a plain hit, or 90 with
		// exitLevel 2 for a critical.
		assertTrue(number.width == 45 && number.exitLevel == 3 || number.width == 90 && number.exitLevel == 2);
		assertTrue(enemy.width < 60);
		kill(enemy);
		// A type 1 kill gives 10 experience.
		assertEquals(10, GameScreen.player.reward);
		assertEquals(1, GameScreen.player.subtype);
	}

	/** Stage 3 skips the actions a second jump runs through, so it is tried here. */
	@Test
	public void c1ASecondJumpInTheAirGoesHigher() {
		Phone.standAt(720);
		Phone.press(Phone.UP);
		int single = Phone.peak(16);
		assertEquals(319, GameScreen.player.y);
		Phone.press(Phone.UP);
		// '2' pressed in the air is the second jump.
		Phone.press('2');
		int twice = Phone.peak(20);
		assertEquals(319, GameScreen.player.y);
		// The second jump must reach over 16 px higher. For example, a single peak at 250 needs
		// the double jump's peak below 234.
		assertTrue(twice < single - 16);
	}

	@Test
	public void c2TheAirComboSwingsInTheAir() {
		Phone.standAt(800);
		Phone.press(Phone.UP);
		assertTrue(Phone.pressShows(Phone.FIRE, 12, 4));
		assertFalse(GameScreen.player.onGround);
		assertTrue(Phone.pressShows(Phone.FIRE, 13, 8));
	}

	@Test
	public void dSpikesHurtAndASwordBreaksTheBreakable() {
		// Health is read at 1160, clear of the spikes at 1200.
		Phone.standAt(1160);
		int hp = GameScreen.player.width;
		Phone.standAt(1200);
		Phone.frames(2);
		assertTrue(GameScreen.player.width < hp);
		Sprite box = living(45);
		Phone.standAt(box.x - 20);
		Phone.press(Phone.FIRE);
		Phone.frames(6);
		assertTrue(box.dead);
	}

	@Test
	public void eTheThirdKillRaisesTheLevelAndRefillsHealth() {
		// Second type 1 kill: 20 experience is not over the threshold of 20, so the level stays 1.
		// The type 3 kill then passes it, and 10 is left at level 2.
		assertFalse(kill(living(1)));
		assertEquals(20, GameScreen.player.reward);
		assertEquals(1, GameScreen.player.subtype);
		// Lowered to 50 so the refill to 110 can be seen.
		GameScreen.player.width = 50;
		assertTrue(kill(living(3)));
		assertEquals(2, GameScreen.player.subtype);
		assertEquals(10, GameScreen.player.reward);
		assertEquals(110, GameScreen.player.maxHealth);
		assertEquals(53, GameScreen.player.attackPower);
		assertEquals(110, GameScreen.player.width);
	}

	/** Each special move needs its skill rank and costs its energy. */
	@Test
	public void fSpecialMovesFollowTheRankAndCostEnergy() {
		Unit p = GameScreen.player;
		Phone.standAt(760);
		Unit.rank = 0;
		// Energy is reset before each try, so each "< 80" check measures one move's cost.
		p.energy = 100;
		assertFalse(fireThen(Phone.DOWN, 19, 4));
		p.energy = 100;
		assertTrue(fireThen(Phone.UP, 16, 3));
		assertTrue(p.energy < 80);
		Phone.frames(12);

		Unit.rank = 1;
		Phone.standAt(760);
		p.energy = 100;
		assertTrue(fireThen(Phone.DOWN, 19, 3));
		assertTrue(p.energy < 80);
		Phone.frames(12);
		Phone.standAt(760);
		p.flags = 1;
		Phone.press(Phone.FIRE);
		assertTrue(Phone.pressShows(Phone.RIGHT, 26, 4));
		Phone.frames(12);

		Unit.rank = 3;
		Phone.standAt(760);
		p.energy = 100;
		Phone.display().keyPressed(Phone.UP);
		Phone.display().keyReleased(Phone.UP);
		// Down is pressed only once the player is more than 64 px above the ground, or after 12
		// frames.
		for (int i = 0; i < 12 && p.y > 319 - 64; i++) {
			Phone.frames(1);
		}
		Phone.display().keyPressed(Phone.DOWN);
		assertTrue(Phone.shows(17, 6));
		Phone.display().keyReleased(Phone.DOWN);
		assertTrue(p.energy < 40);
		Phone.frames(20);

		Unit.rank = 4;
		Phone.standAt(760);
		p.energy = 100;
		// Looked for while Fire is held: the move starts after a second and is over in twelve frames.
		Phone.display().keyPressed(Phone.FIRE);
		boolean screenAttack = Phone.shows(20, 30) || Phone.shows(22, 6);
		Phone.display().keyReleased(Phone.FIRE);
		assertTrue(screenAttack);
		assertTrue(p.energy < 10);
	}

	/** Fire, then the key within the 400 ms a pair allows; true if the player shows the animation. */
	private static boolean fireThen(int key, int anim, int frameCount) {
		Phone.display().keyPressed(Phone.FIRE);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.frames(1);
		return Phone.pressShows(key, anim, frameCount);
	}

	/** The energy bar shows the part above the last full hundred; each full hundred is a dot. */
	@Test
	public void gTheEnergyBarShowsWhatIsAboveTheLastFullHundred() {
		int max = Unit.maxEnergy;
		Unit.maxEnergy = 200; // no refill while the HUD is drawn
		GameScreen.player.energy = 200;
		String hud = Phone.drawHud();
		// Restored before asserting, so a failure does not leave maxEnergy at 200 for the tests
		// after it.
		Unit.maxEnergy = max;
		assertTrue(hud, hud.indexOf("fillRect 41,21,120,7;") >= 0);
	}
}
