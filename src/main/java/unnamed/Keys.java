package unnamed;

/**
 * Tracks key input states for directional movement and combo actions.
 */
public class Keys {
	/** Timestamp of the last processed key press. */
	public static long lastKeyTime;
	/** Most recently pressed key code (or sentinel). */
	private static int lastKeyCode = -100;

	/**
	 * These small codes are compared with the absolute key code, alongside the character codes
	 * '0'-'9' (48-57), '#' (35) and '*' (42). The SLOT_ values are the bit slots keyToNumSlot
	 * gives the soft keys; KEY_BACK and SLOT_SOFT_LEFT are both 9.
	 */
	public static byte KEY_UP = 1;
	public static byte KEY_DOWN = 2;
	public static byte KEY_LEFT = 3;
	public static byte KEY_RIGHT = 4;
	public static byte KEY_FIRE = 5;
	public static byte KEY_SOFT_LEFT = 6;
	public static byte KEY_SOFT_RIGHT = 7;
	public static byte KEY_BACK = 9;
	public static byte SLOT_SOFT_LEFT = 9;
	public static byte SLOT_SOFT_RIGHT = 10;
	/**
	 * Each slot s uses bits 2s and 2s+1, so slot 22 reaches bit 45. A press sets both bits; a
	 * release clears only bit 2s+1.
	 */
	public static long pressedMask;
	public static long heldMask;
	public static boolean keyLatched;
	private static boolean quickTapFlag;
	private static boolean fireUpFlag;
	private static boolean fireLeftFlag;
	private static boolean fireRightFlag;
	private static boolean leftRightFlag;
	private static boolean rightLeftFlag;
	private static boolean fireDownFlag;

	public static boolean centerPressed;

	/**
	 * Handles key press, updating the combo flags and the pressed mask.
	 * @param keyCode platform key code (its absolute value is used)
	 */
	public static void pressKey(int keyCode) {
		int comboKeyCode = Math.abs(keyCode);
		// A quick tap holds only until the next press: an older one must not make a later single
		// tap a dash.
		quickTapFlag = false;

		// -100 means there is no previous key. The first press only records the code and time.
		if (lastKeyCode == -100) {
			lastKeyCode = comboKeyCode;
			lastKeyTime = System.currentTimeMillis();
		} else if (lastKeyCode == comboKeyCode && (lastKeyCode == 49 || lastKeyCode == 51 || lastKeyCode == KEY_UP || lastKeyCode == 53 || lastKeyCode == KEY_FIRE)) {
		} else if (lastKeyCode == comboKeyCode) {
			if (System.currentTimeMillis() - lastKeyTime < 400) {
				quickTapFlag = true;
			}
		} else if (System.currentTimeMillis() - lastKeyTime < 400) {
			if ((lastKeyCode == KEY_FIRE || lastKeyCode == 53) && (comboKeyCode == KEY_UP || comboKeyCode == 50)) {
				fireUpFlag = true;
			} else if ((lastKeyCode == KEY_FIRE || lastKeyCode == 53) && (comboKeyCode == KEY_LEFT || comboKeyCode == 52)) {
				fireLeftFlag = true;
			} else if ((lastKeyCode == KEY_FIRE || lastKeyCode == 53) && (comboKeyCode == KEY_RIGHT || comboKeyCode == 54)) {
				fireRightFlag = true;
			} else if ((lastKeyCode == KEY_LEFT || lastKeyCode == 52) && (comboKeyCode == KEY_RIGHT || comboKeyCode == 54)) {
				leftRightFlag = true;
			} else if ((lastKeyCode == KEY_RIGHT || lastKeyCode == 54) && (comboKeyCode == KEY_LEFT || comboKeyCode == 52)) {
				rightLeftFlag = true;
			} else if ((lastKeyCode == KEY_FIRE || lastKeyCode == 53) && (comboKeyCode == KEY_DOWN || comboKeyCode == 56)) {
				fireDownFlag = true;
			}
		}
		lastKeyCode = comboKeyCode;
		lastKeyTime = System.currentTimeMillis();

		int absKeyCode = Math.abs(keyCode);

		if (absKeyCode == 53 || absKeyCode == KEY_FIRE) {
			centerPressed = true;
			lastKeyTime = System.currentTimeMillis();
		}

		try {
			int bitSlot = keyToSlot(absKeyCode);
			if (bitSlot >= 0) {
				// '5' (53) maps to slot 16, so this sets 3L << 32.
				pressedMask |= 3L << (bitSlot << 1);
			}
			int numSlot = keyToNumSlot(absKeyCode);
			if (numSlot >= 0) {
				pressedMask |= 3L << (numSlot << 1);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Handles key release and clears the held bit of the key in the pressed mask.
	 * @param keyCode platform key code
	 */
	public static void releaseKey(int keyCode) {
		int absKeyCode = Math.abs(keyCode);

		if (absKeyCode == 53 || absKeyCode == KEY_FIRE) {
			centerPressed = false;
		}

		try {
			int bitSlot = keyToSlot(absKeyCode);
			if (bitSlot >= 0) {
				// Only the upper bit is cleared; the lower bit stays set until consumeKey clears
				// it.
				pressedMask &= ~(2L << (bitSlot << 1));
			}
			int numSlot = keyToNumSlot(absKeyCode);
			if (numSlot >= 0) {
				pressedMask &= ~(2L << (numSlot << 1));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Maps a key code to its bit slot for directional keys (0-4).
	 * @param keyCode platform key code
	 * @return bit slot index, or -1 if not a directional key
	 */
	public static int keyToSlot(int keyCode) {
		if (keyCode == KEY_UP) {
			return 0;
		} else if (keyCode == KEY_DOWN) {
			return 1;
		} else if (keyCode == KEY_LEFT) {
			return 2;
		} else if (keyCode == KEY_RIGHT) {
			return 3;
		} else if (keyCode == KEY_FIRE) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * Maps a key code to its bit slot for extended keys (star, pound, digits).
	 * @param keyCode platform key code
	 * @return bit slot index, or -1 if not an extended key
	 */
	public static int keyToNumSlot(int keyCode) {
		// Digits map to slots 11-20: '0' to 11 and '9' to 20. KEY_SOFT_LEFT and KEY_SOFT_RIGHT take
		// slots 9 and 10, the same slots pressedSelect and pressedCancel test.
		if (keyCode == 35) {
			return 21;
		} else if (keyCode == 42) {
			return 22;
		} else if (keyCode == KEY_SOFT_LEFT) {
			return 9;
		} else if (keyCode == KEY_SOFT_RIGHT) {
			return 10;
		} else if (keyCode >= 48 && keyCode <= 57) {
			return 11 + (keyCode - 48);
		} else {
			return -1;
		}
	}

	/**
	 * Tests whether any key is currently held.
	 * @return true when the held mask is non-zero
	 */
	public static final boolean anyKeyHeld() {
		return heldMask != 0;
	}

	/**
	 * Tests whether a given bit slot key is held, optionally consuming it.
	 * @param slot bit slot index
	 * @param consume whether to clear the bits for this slot
	 * @return true if the key was held
	 */
	public static final boolean consumeKey(int slot, boolean consume) {
		long clickBits = 2L << (slot << 1);
		long pressBits = 1L << (slot << 1);
		long combined = clickBits | pressBits;

		// Tests heldMask. Consuming also clears the same bits in pressedMask.
		boolean held = (heldMask & combined) != 0;
		if (consume && held) {
			pressedMask &= ~combined;
			heldMask &= ~combined;
		}
		return held;
	}

	/** Clears all click/press latches. */
	public static void reset() {
		// Pair and quick-tap flags stay set; clearPairFlags clears those.
		heldMask = 0;
		pressedMask = 0;
		lastKeyCode = -100;
	}

	/**
	 * Tests whether fire or key 5 is held and optionally consumes it.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedFire(boolean consume) {
		// || short-circuits, so when the first slot is held the second is neither tested nor
		// consumed.
		return consumeKey(4, consume) || consumeKey(16, consume);
	}

	/**
	 * Tests whether up or key 2 is held and optionally consumes it.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedUp(boolean consume) {
		return consumeKey(0, consume) || consumeKey(13, consume);
	}

	/**
	 * Tests whether down or key 8 is held and optionally consumes it.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedDown(boolean consume) {
		return consumeKey(1, consume) || consumeKey(19, consume);
	}

	/**
	 * Tests whether left or key 4 is held and optionally consumes it.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedLeft(boolean consume) {
		return consumeKey(2, consume) || consumeKey(15, consume);
	}

	/**
	 * Tests whether right or key 6 is held and optionally consumes it.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedRight(boolean consume) {
		return consumeKey(3, consume) || consumeKey(17, consume);
	}

	/**
	 * Consumes a held key in the SLOT_SOFT_RIGHT slot if present.
	 * @return true if the key was held
	 */
	public static boolean pressedCancel() {
		// Slot 10 is the slot keyToNumSlot gives KEY_SOFT_RIGHT.
		return consumeKey(SLOT_SOFT_RIGHT, true);
	}

	/**
	 * Consumes a held key in the SLOT_SOFT_LEFT slot if present.
	 * @return true if the key was held
	 */
	public static boolean pressedSelect() {
		// Slot 9 is the slot keyToNumSlot gives KEY_SOFT_LEFT.
		return consumeKey(SLOT_SOFT_LEFT, true);
	}

	/**
	 * Tests whether key 5 is held.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedStart(boolean consume) {
		return consumeKey(16, consume);
	}

	/**
	 * Tests whether key 1 is held.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedKey1(boolean consume) {
		if (consumeKey(12, consume)) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether key 3 is held.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedKey3(boolean consume) {
		return consumeKey(14, consume);
	}

	/**
	 * Tests whether key 7 is held.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedKey7(boolean consume) {
		return consumeKey(18, consume);
	}

	/**
	 * Tests whether key 9 is held.
	 * @param consume whether to clear the bits
	 * @return true if held
	 */
	public static boolean pressedKey9(boolean consume) {
		return consumeKey(20, consume);
	}

	/** Clears all double-tap and pair combo flags. */
	public static void clearPairFlags() {
		// Restoring the sentinel makes the next press start a new sequence.
		lastKeyCode = -100;
		quickTapFlag = false;
		fireUpFlag = false;
		fireLeftFlag = false;
		fireRightFlag = false;
		leftRightFlag = false;
		rightLeftFlag = false;
		fireDownFlag = false;
	}

	/**
	 * Consumes the fire-then-up pair combo.
	 * @return true when the pattern triggers
	 */
	public static boolean consumeFireUp() {
		if (fireUpFlag) {
			clearPairFlags();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Consumes the fire-then-down pair combo.
	 * @return true when the pattern triggers
	 */
	public static boolean consumeFireDown() {
		if (fireDownFlag) {
			clearPairFlags();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Consumes a quick-tap pattern matching the requested combo type.
	 * @param combo combo type identifier
	 * @return true when the pattern triggers
	 */
	public static boolean consumeTapCombo(byte combo) {
		// Combos 1, 2 and 3 match a repeated down, left or right. A mismatch keeps the flag, and
		// an unknown combo clears it.
		if (quickTapFlag) {
			int keyCode = Math.abs(lastKeyCode);
			switch (combo) {
				case 1:
					if (keyCode == 56 || keyCode == KEY_DOWN) {
						clearPairFlags();
						return true;
					}
					break;
				case 2:
					if (keyCode == 52 || keyCode == KEY_LEFT) {
						clearPairFlags();
						return true;
					}
					break;
				case 3:
					if (keyCode == 54 || keyCode == KEY_RIGHT) {
						clearPairFlags();
						return true;
					}
					break;
				default:
					quickTapFlag = false;
					break;
			}
		}
		return false;
	}
}
