package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real DBAgameMidlet under MicroEmulator's headless runner, in this
 * class loader, and sends keys the way the phone's keypad does.
 */
public class Phone {
	/**
	 * Arrows, Fire and the soft keys use negative codes. Digit keys are their character codes, as
	 * with '2' or '4' in the tests.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, KEY5 = '5';

	/**
	 * Only the first call launches the game. It then lives for the rest of the JVM, and every test
	 * class shares it.
	 */
	private static boolean started;

	/** Starts the game once per JVM and waits for the sound prompt (state 1). */
	public static void start() {
		if (!started) {
			started = true;
			// --usesystemclassloader loads the MIDlet in this class loader, so the tests read and
			// set its static fields directly. --rms memory keeps record stores in memory.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.db.j2me.DBAgameMidlet"});
		}
		waitState(1);
	}

	/** Starts the game, turns the music on or off at the prompt and skips the opening scenes. */
	public static void toTitle(boolean music) {
		start();
		// At the sound prompt, the left soft key turns the music on and the right one turns it
		// off.
		press(music ? LSK : RSK);
		waitState(7);
		if (GameScreen.musicOn != music) {
			throw new AssertionError("music " + GameScreen.musicOn);
		}
		waitState(12);
		press(RSK);
		waitState(2);
	}

	/** From the title: a new game, through the story and loading, into play on stage 3. */
	public static void newGame() {
		titleItem(0);
		press(LSK);
		waitState(3);
		press(RSK);
		press(RSK);
		waitState(5);
	}

	/**
	 * From play: on to the stage, each step through the stage's exit (a type 53 trigger with
	 * animation 3), which the player is put on, past the stage's intro text into play.
	 */
	public static void toStage(int stage) {
		while (GameScreen.stage < stage) {
			int from = GameScreen.stage;
			if (from == 3) {
				// The first stage is skipped with the right soft key.
				press(RSK);
			} else {
				Sprite exit = find(53, 3);
				// Puts the player 4 px inside the exit's left edge, with the feet one pixel above
				// its bottom edge. If the stage has no such exit, find returns null and this line
				// throws.
				GameScreen.player.x = exit.bounds[0] + 4;
				GameScreen.player.y = exit.bounds[3] - 1;
			}
			// Fails after 30 seconds if the stage number has not changed.
			long end = System.currentTimeMillis() + 30000;
			while (GameScreen.stage == from) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no exit taken on stage " + from);
				}
				frames(1);
			}
			// State 11 is the stage's intro text. The right soft key leaves it for play, state 5.
			waitState(11);
			press(RSK);
			waitState(5);
		}
		frames(3);
	}

	/** Waits up to 20 frames for a dialogue to open. */
	public static void waitForTalk() {
		// This returns quietly after 20 frames, so callers must check taskShowing themselves.
		for (int i = 0; i < 20 && !GameScreen.taskShowing; i++) {
			frames(1);
		}
	}

	/** Turns the open dialogue's pages with Fire, each after its wait, until it closes. */
	public static void closeDialogue() {
		for (int i = 0; i < 10 && GameScreen.taskShowing; i++) {
			// This wait has no time limit: a page that never becomes ready hangs the test. At most
			// 10 pages are turned before the check below fails.
			while (!GameScreen.taskReady || System.currentTimeMillis() - GameScreen.phaseStartTime < 550) {
				frames(1);
			}
			press(FIRE);
		}
		if (GameScreen.taskShowing) {
			throw new AssertionError("dialogue still open");
		}
	}

	/** Puts the player on the ground at x facing right, the camera on it, and lets two frames pass. */
	public static void standAt(int x) {
		GameScreen.player.x = x;
		// y 319 is the ground line of the stages the tests play on.
		GameScreen.player.y = 319;
		GameScreen.player.flags = 0;
		GameScreen.cameraX = x - 120;
		frames(2);
	}

	/** The highest point (least y) the player reaches within the frames, looked at every few ms. */
	public static int peak(int frameCount) {
		int top = GameScreen.player.y;
		// Frames are counted as in frames(). For example, with a 50 ms interval, peak(16) watches
		// for 960 ms.
		long end = System.currentTimeMillis() + frameCount * (GameEngine.frameInterval + 10);
		while (System.currentTimeMillis() < end) {
			// Sampled every 5 ms, well under a frame, so a peak that lasts one frame is still
			// seen.
			sleep(5);
			top = Math.min(top, GameScreen.player.y);
		}
		return top;
	}

	/**
	 * Looks every few ms, for up to the frames, for the player to show the animation, so that one
	 * lasting a single game frame is seen too.
	 */
	public static boolean shows(int anim, int frameCount) {
		long end = System.currentTimeMillis() + frameCount * (GameEngine.frameInterval + 10);
		while (GameScreen.player.animIndex != anim) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(5);
		}
		return true;
	}

	/**
	 * Presses the key as press does, looking for the animation from the moment the key goes down
	 * to the frames after its release.
	 */
	public static boolean pressShows(int keyCode, int anim, int frameCount) {
		display().keyPressed(keyCode);
		// Looks during two frames while the key is still down, since some moves start and end
		// before the release. It then keeps looking for frameCount + 2 more frames.
		boolean seen = shows(anim, 2);
		display().keyReleased(keyCode);
		return seen || shows(anim, frameCount + 2);
	}

	/** The first entity of the type showing the animation, or null. */
	public static Sprite find(int type, int anim) {
		for (int i = 0; i < GameScreen.entities.length; i++) {
			Sprite e = GameScreen.entities[i];
			if (e != null && e.type == type && e.animIndex == anim) {
				return e;
			}
		}
		return null;
	}

	/** Moves the title menu to the item and selects it with Fire. */
	public static void titleItem(int item) {
		// Waits with no time limit for the title's intro to finish before steering the menu.
		while (!((Boolean) field(GameScreen.class, "introDone")).booleanValue()) {
			frames(1);
		}
		// The title comes back on the page it was left on (after a game: the new game warning).
		if (menuSub() != 0) {
			press(RSK);
		}
		while (((Byte) field(GameScreen.class, "menuSel")).byteValue() != item) {
			// Leaving the title (state 2) would make this loop run forever, so it fails instead.
			if (GameScreen.state != 2) {
				throw new AssertionError("not on the title: state " + GameScreen.state);
			}
			press(RIGHT);
		}
		press(FIRE);
	}

	public static int menuSub() {
		return ((Byte) field(GameScreen.class, "menuSub")).byteValue();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, holding it for two frames. */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		// Two frames down and two up, so the game runs frames with the key held and frames with it
		// released.
		frames(2);
		display().keyReleased(keyCode);
		frames(2);
	}

	/** Holds a key down for the given number of frames. */
	public static void hold(int keyCode, int frameCount) {
		display().keyPressed(keyCode);
		frames(frameCount);
		display().keyReleased(keyCode);
		frames(1);
	}

	/**
	 * Draws the HUD, and any open game menu page, with the game's own routine onto a graphics that
	 * keeps each call as "name arg,arg,...;".
	 */
	public static String drawHud() {
		final StringBuffer calls = new StringBuffer();
		Graphics2D g = (Graphics2D) Proxy.newProxyInstance(Graphics2D.class.getClassLoader(),
				new Class[] {Graphics2D.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.append(method.getName());
						for (int i = 0; args != null && i < args.length; i++) {
							// Builds entries such as "fillRect 41,21,120,7;".
							calls.append(i == 0 ? " " : ",").append(args[i]);
						}
						calls.append(';');
						// A proxy must not return null for a primitive int, so int methods get 0.
						// Every other method returns null.
						return method.getReturnType() == int.class ? new Integer(0) : null;
					}
				});
		EffectList.drawPlayerStats(g, GameScreen.menuText, GameScreen.sprites, GameScreen.player);
		return calls.toString();
	}

	/** Reads a static field that the game keeps private. */
	public static Object field(Class owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			// get(null) reads static fields only. Any reflection failure, such as a wrong name,
			// becomes an Error that fails the test.
			return f.get(null);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	public static void frames(int count) {
		// Each frame gets the game's interval plus 10 ms of slack. With a 50 ms interval,
		// frames(2) sleeps 120 ms.
		sleep(count * (GameEngine.frameInterval + 10));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new Error(e);
		}
	}

	/** Waits up to 30 seconds for the game to reach the state. */
	public static void waitState(int wanted) {
		long end = System.currentTimeMillis() + 30000;
		// The state is not taken as reached until the engine has set stateManager.
		while (GameEngine.stateManager == null || GameScreen.state != wanted) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + GameScreen.state + ", wanted " + wanted);
			}
			frames(1);
		}
	}
}
