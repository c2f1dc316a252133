/*
 * Picks title item 6 twice: the right soft key first backs out to state 2, then the left soft key
 * goes on to state 9, where a last right soft key must stop the engine and clear the midlet
 * instance.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.db.j2me.DBAgameMidlet;

public class ExitTest {

	@Test
	public void exitAsksTwiceThenDestroysTheMidlet() {
		Phone.toTitle(false);
		Phone.titleItem(6);
		Phone.waitState(8);
		Phone.press(Phone.RSK);
		Phone.waitState(2);
		Phone.titleItem(6);
		Phone.waitState(8);
		Phone.press(Phone.LSK);
		Phone.waitState(9);
		Phone.press(Phone.RSK);
		Phone.frames(5);
		assertFalse(GameEngine.running);
		assertNull(DBAgameMidlet.s_instance);
	}
}
