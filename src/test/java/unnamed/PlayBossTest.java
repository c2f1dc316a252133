package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Boss stages: the stage 6 boss (type 16, 400 HP at x 1600) and its death ending the stage, the
 * stage 8 boss's projectiles, then death and game over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayBossTest {

	/**
	 * Runs once. The tests then share this one game in name order (a, b, c, d), each starting
	 * where the last one left off.
	 */
	@BeforeClass
	public static void stageSix() {
		Phone.toTitle(false);
		Phone.newGame();
		Phone.toStage(4);
		Phone.toStage(6);
	}

	private static Unit boss(int type) {
		for (int i = 0; i < GameScreen.entities.length; i++) {
			Sprite e = GameScreen.entities[i];
			if (e != null && e.type == type) {
				// The first entity of the type is cast to Unit, and a plain Sprite here would
				// throw. Returns null when there is none.
				return (Unit) e;
			}
		}
		return null;
	}

	@Test
	public void aTheBossHasItsHealthBarAndLosesHealthToTheSword() {
		Unit boss = boss(16);
		assertSame(boss, GameScreen.boss);
		assertTrue(boss.active);
		// For these units, width holds health.
		assertEquals(400, boss.width);
		for (int i = 0; i < 6 && boss.width == 400; i++) {
			Phone.standAt(boss.x - 20);
			Phone.press(Phone.FIRE);
			Phone.frames(3);
		}
		assertTrue(boss.width < 400);
	}

	/** The kill also gives the boss's 100 experience: level 1 to 3. */
	@Test
	public void bTheBossDyingEndsTheStage() {
		Unit boss = boss(16);
		// Health is cut to 30 so a few sword hits kill the boss within the eight tries.
		boss.width = 30;
		for (int i = 0; i < 8 && GameScreen.stage == 6; i++) {
			Phone.standAt(boss.x - 20);
			Phone.press(Phone.FIRE);
			Phone.frames(3);
		}
		assertEquals(7, GameScreen.stage);
		Phone.waitState(11);
		Phone.press(Phone.RSK);
		Phone.waitState(5);
		// subtype is the player's level.
		assertEquals(3, GameScreen.player.subtype);
	}

	/** Stage 8's boss, hurt below 80 %, rains projectiles on the player. */
	@Test
	public void cTheBossProjectilesHurtThePlayer() {
		Phone.toStage(8);
		Unit boss = boss(18);
		boss.width = 330;
		int hp = GameScreen.player.width;
		for (int i = 0; i < 6 && boss.width == 330; i++) {
			Phone.standAt(boss.x - 20);
			Phone.press(Phone.FIRE);
			Phone.frames(3);
		}
		boolean shot = false;
		for (int i = 0; i < 20 && !shot; i++) {
			for (int k = 0; k < GameScreen.entities.length; k++) {
				// Type 36 entities are taken as the boss's projectiles. Entities are checked every
				// frame for up to 20 frames.
				shot |= GameScreen.entities[k] != null && GameScreen.entities[k].type == 36;
			}
			Phone.frames(1);
		}
		assertTrue(shot);
		assertTrue(GameScreen.player.width < hp);
	}

	/** At zero health the player plays the death animation (21), then the game is over. */
	@Test
	public void dAtZeroHealthTheDeathAnimationLeadsToGameOver() {
		Unit p = GameScreen.player;
		Phone.standAt(1200);
		p.width = 0;
		p.topBlocked = true;
		boolean dying = false;
		// Watches for at most 40 frames while play (state 5) lasts. State 6 is game over.
		for (int i = 0; i < 40 && GameScreen.state == 5; i++) {
			dying |= p.animIndex == 21;
			Phone.frames(1);
		}
		assertTrue(dying);
		assertEquals(6, GameScreen.state);
	}
}
