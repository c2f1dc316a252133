package unnamed;

/**
 * Enemy entity whose behaviour depends on its type, with range-based activation.
 */
public class Monster extends Sprite {
	/** Internal timer used to pace behaviours. */
	private int stateTimer;
	/** Movement applied in the last update. */
	public int deltaX;
	public int deltaY;
	/** Whether the player is within activation range. */
	public boolean inRange;
	/** When false, horizontal velocity is cleared after each update. */
	public boolean keepsVelocity;

	/**
	 * Constructs an empty monster instance.
	 */
	public Monster() {
		inRange = false;
		keepsVelocity = true;
	}

	/**
	 * Configures stats and movement rules based on entity type.
	 * @param data raw entity definition
	 */
	public Monster(short[] data) {
		super(data);
		inRange = false;
		keepsVelocity = true;

		setupFromData(data);

		// For these types, checkPlayerContact uses width as health and height as defence.
		switch (type) {
			case 41:
			case 42:
				width = 20;
				height = 5;
				// With keepsVelocity false, velX is zeroed after each move, so horizontal motion
				// lasts one update.
				keepsVelocity = false;
				useGravity = false;
				break;
			case 45:
			case 46:
				width = 20;
				height = 5;
				break;
		}
	}

	/**
	 * Hook for extra configuration from the definition; does nothing.
	 * @param data raw entity definition
	 */
	private void setupFromData(short[] data) {
	}

	/**
	 * Updates the current behaviour based on monster type, range, and animation state.
	 */
	public void runBehaviour() {
		if (dead) {
			return;
		}
		super.runBehaviour();
		computeBounds();

		switch (type) {
			case 36:
				if (isLastFrame()) {
					GameScreen.removeEntity(this);
				}
				break;
			case 41:
			case 42:
				// Activates within 60 pixels horizontally; vertical distance is ignored.
				if (Math.abs(GameScreen.player.x - x) < 60) {
					inRange = true;
				} else {
					inRange = false;
				}

				if (!inRange) {
					if (getAnimIndex() != 0) {
						setAnim(0, true);
					}
				} else if (!inRange || dead) {
				} else if (bottomBlocked) {
					stateTimer++;
					if (stateTimer >= 10) {
						if (getAnimIndex() != 3) {
							setAnim(3, true);
						} else if (isLastFrame()) {
							setAnim(1, true);
							bottomBlocked = false;
							stateTimer = 0;
						}
					}
				} else if (!bottomBlocked) {
					stateTimer++;
					if (stateTimer >= 10) {
						if (getAnimIndex() != 2) {
							setAnim(2, true);
						} else if (isLastFrame()) {
							setAnim(0, true);
							bottomBlocked = true;
							stateTimer = 0;
						}
					}
				}
				break;
			case 43:
				// inRange is not recomputed for this type; checkPlayerContact sets it on the first touch.
				if (!inRange) {
					if (getAnimIndex() != 0) {
						setAnim(0, true);
					}
				} else if (getAnimIndex() != 1) {
					setAnim(1, true);
				}
				break;
			case 44:
				if (Math.abs(GameScreen.player.x - x) < 60) {
					inRange = true;
				} else {
					inRange = false;
				}

				if (!inRange) {
					if (getAnimIndex() != 0) {
						setAnim(0, true);
					}
				} else if (!inRange || dead) {
				} else if (bottomBlocked) {
					stateTimer++;
					if (stateTimer >= 10) {
						if (getAnimIndex() != 1) {
							setAnim(1, true);
						} else if (isLastFrame()) {
							setAnim(3, true);
							bottomBlocked = false;
							stateTimer = 0;
						}
					}
				} else if (!bottomBlocked) {
					stateTimer++;
					if (stateTimer >= 10) {
						if (getAnimIndex() != 2) {
							setAnim(2, true);
						} else if (isLastFrame()) {
							setAnim(0, true);
							bottomBlocked = true;
							stateTimer = 0;
						}
					}
				}
				break;
			case 45:
			case 46:
				if (Math.abs(GameScreen.player.x - x) < 60 && Math.abs(GameScreen.player.y - y) < 20) {
					inRange = true;
				} else {
					inRange = false;
				}

				if (inRange) {
					// Faces the player: flags is 0 when the player is to the right.
					if (GameScreen.player.x - x > 0) {
						flags = 0;
					} else {
						flags = 1;
					}
					if (getAnimIndex() != 1) {
						setAnim(1, true);
					}
				} else if (getAnimIndex() != 0) {
					setAnim(0, true);
				}
				break;
		}

		// Collision runs before the move, using the position from the previous update.
		checkPlayerContact();
		deltaX = velX;
		deltaY = velY;
		x += deltaX;
		y += deltaY;

		if (!keepsVelocity) {
			velX = 0;
		}
	}

	/**
	 * Handles player overlap for damage/reward logic based on monster type.
	 */
	private void checkPlayerContact() {
		if (dead) {
			return;
		}

		switch (type) {
			case 41:
			case 42:
				// The player's hit is tested first, so a mutual overlap damages only the monster.
				if (GameScreen.player.overlapsAnyBox(this)) {
					if (GameScreen.player.flags == 0) {
						flags = 1;
					} else {
						flags = 0;
					}
					topBlocked = true;

					// Power 8 against height 5 deals 3, taking width from 20 to 17. Power below
					// height gives negative damage, which adds to width.
					int damage = GameScreen.player.attackPower - height;
					width -= damage;
					if (width <= 0) {
						dead = true;
						waiting = false;
						spawnBubble();
						// With the boxes cleared, no further overlap is found.
						bounds = null;
						childBounds = null;
						extraBounds = null;
					}
					spawnFloatingText(damage, (byte) 3, false);
				} else if (overlapsAnyBox(GameScreen.player)) {
					if (flags == 0) {
						GameScreen.player.flags = 1;
					} else if (flags == 1) {
						GameScreen.player.flags = 0;
					}
					GameScreen.player.topBlocked = true;
					// Bonus drops by 2 but never below 0.
					if (GameScreen.player.coins >= 2) {
						GameScreen.player.coins -= 2;
						spawnFloatingText(2, (byte) 4, false);
					} else {
						GameScreen.player.coins = 0;
					}
				}
				break;
			case 43:
				if (!inRange && GameScreen.player.overlapsBox(this)) {
					// inRange latches, so the 100 bonus is given once.
					inRange = true;
					GameScreen.player.coins += 100;
                    GameScreen.checkRewards((byte) 1);
					Unit.spawnSparks(10);
				}
				break;
			case 44:
				if (overlapsAnyBox(GameScreen.player)) {
					if (flags == 0) {
						GameScreen.player.flags = 1;
					} else if (flags == 1) {
						GameScreen.player.flags = 0;
					}
					GameScreen.player.topBlocked = true;
					// Width drops by 5 but never below 1.
					if (GameScreen.player.width > 5) {
						GameScreen.player.width -= 5;
					} else {
						GameScreen.player.width = 1;
					}
				}
				break;
			case 45:
			case 46:
				computeBounds();
				if (GameScreen.player.overlapsAnyBox(this)) {
					if (GameScreen.player.flags == 0) {
						flags = 1;
					} else {
						flags = 0;
					}
					topBlocked = true;

					int damage = GameScreen.player.attackPower - height;
					width -= damage;
					if (width <= 0) {
						dead = true;
						waiting = false;
						spawnBubble();
						bounds = null;
						childBounds = null;
						extraBounds = null;
					}
					spawnFloatingText(damage, (byte) 3, false);
				} else if (overlapsAnyBox(GameScreen.player)) {
					if (flags == 0) {
						GameScreen.player.flags = 1;
					} else if (flags == 1) {
						GameScreen.player.flags = 0;
					}
					GameScreen.player.topBlocked = true;
					if (GameScreen.player.width > 5) {
						GameScreen.player.width -= 5;
					} else {
						GameScreen.player.width = 1;
					}
				}
				break;
		}
	}
}
