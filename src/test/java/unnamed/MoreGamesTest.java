/*
 * Checks that title item 5, confirmed with the left soft key, sends a URL out through
 * MicroEmulator's message listeners and closes the game. The listener keeps the matching text in
 * the static request so the assertions can read it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.db.j2me.DBAgameMidlet;

public class MoreGamesTest {
	static String request;

	@Test
	public void theLinkGoesToThePhoneAndTheGameCloses() {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text != null && text.indexOf("URL") >= 0) {
					request = text;
				}
			}
		});
		Phone.toTitle(false);
		Phone.titleItem(5);
		Phone.waitState(10);
		// Backing out with the right soft key must bring the title (state 2) back before the item
		// is chosen again.
		Phone.press(Phone.RSK);
		Phone.waitState(2);
		Phone.titleItem(5);
		Phone.waitState(10);
		Phone.press(Phone.LSK);
		Phone.frames(5);
		assertTrue(String.valueOf(request), request != null);
		assertFalse(GameEngine.running);
		assertNull(DBAgameMidlet.s_instance);
	}
}
