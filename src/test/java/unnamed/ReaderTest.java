/*
 * Checks the resource readers against the shipped files after Phone.start has run the game's own
 * setup: the text index the screens draw from, archive entries read out of order, and the player's
 * animation data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The readers the start rests on, on the shipped files, as the game has set them up. */
public class ReaderTest {

	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@Test
	public void theTextIndexHasEveryLineTheScreensDraw() {
		// Each of the 195 lines must have tiles, each tile between 1 and the glyph count; fontData
		// holds 24 bytes per glyph.
		assertEquals(195, GameScreen.menuText.length);
		for (int i = 0; i < GameScreen.menuText.length; i++) {
			assertNotNull("line " + i, GameScreen.menuText[i]);
			assertTrue("line " + i, GameScreen.menuText[i].count > 0);
		}
		int glyphs = GameScreen.fontData.length / 24;
		for (int i = 0; i < GameScreen.menuText.length; i++) {
			for (int j = 0; j < GameScreen.menuText[i].count; j++) {
				assertTrue(GameScreen.menuText[i].tileIds[j] >= 1 && GameScreen.menuText[i].tileIds[j] <= glyphs);
			}
		}
	}

	@Test
	public void anArchiveEntryIsFoundInEitherChunkAndInAnyOrder() throws Exception {
		ResourceReader.open("/1");
		// Reading entry 90, then 0, then 90 again shows that lookup does not depend on the
		// previous read; both reads of 90 must match byte for byte.
		byte[] late = ResourceReader.readEntry(90);
		byte[] early = ResourceReader.readEntry(0);
		byte[] lateAgain = ResourceReader.readEntry(90);
		ResourceReader.close();
		assertNotNull(early);
		assertEquals(late.length, lateAgain.length);
		for (int i = 0; i < late.length; i++) {
			assertEquals(late[i], lateAgain[i]);
		}
	}

	@Test
	public void thePlayerSpriteHasTheAnimationsAndCellsThePlayerUses() throws Exception {
		ResourceReader.open("/1");
		Animation player = new Animation();
		player.parse(ResourceReader.readEntry(0), 0);
		ResourceReader.close();
		assertTrue(player.indexTable.length >= 27);
		assertTrue(player.cellCount >= 83);
		// Animations 0 to 26 must each have at least one frame.
		for (int anim = 0; anim < 27; anim++) {
			assertTrue("anim " + anim, player.getFrameCount(anim) > 0);
		}
	}
}
