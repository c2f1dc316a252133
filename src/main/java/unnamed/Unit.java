/*
 * Implements the player and every enemy and boss as one Sprite subclass, whose type code picks
 * both the stats read in the constructor and the branch taken in each per-tick method. Each tick
 * runBehaviour reads keys for the player (handleInput) or picks and runs an AI behaviour code for
 * an enemy (decideBehavior). It then resolves hits through checkPlayerHit, takeDamage and
 * damagePlayerOnContact, moves the unit and sets direction, and applyAction turns that direction
 * into an animation. update draws the sprite and advances its frames. Many fields are static, so
 * timers, boss phases, combo counters and the jump stage are one shared copy for all units,
 * reached through the shared screen and engine references.
 */
package unnamed;

public class Unit extends Sprite {

    // fields
    public int distanceX = 0;
    /**
     * distanceX (above) and this field hold the absolute x and y gaps between this unit and
     * targetX/targetY. Both are recomputed at the start of every decideBehavior call, and pursue
     * compares them with its range arguments.
     */
    public int distanceY = 0;
    /**
     * Behaviour code chosen by decideBehavior and run by its second switch: 21 patrol, 22 pursue
     * and attack, 23 stand, 24 face the target and fire, 25 jump between fixed points, 27 a
     * type-specific special move, 28 chase, and 29 and 30 boss attack patterns. It keeps its value
     * between ticks, which type 20 and the type 23 standing delay rely on.
     */
    public int behaviour = 0;

    /**
     * Call count used by hasElapsed. decideBehavior resets it to 0 whenever drift goes from 0 to
     * 1, so behaviour 22 runs in cycles of 30 calls.
     */
    public int tickCounter;
    public int actionCount = 0;
    public int moveSpeed = 7;
    /**
     * Number of swings still to play in the player's attack chain. A fire press during a swing
     * sets it from the current animation (anim 8 gives 3, for example). applyAction decrements it
     * at each swing's last frame and starts the next swing while it stays above zero.
     */
    public int comboStep = 0;
    /**
     * Step counter for the player's knockback in applyAction case 8 and attackSequence. It runs
     * from 0 up to 6 and goes back to 0 when the knockback ends.
     */
    public int sequenceStep = 0;
    public int stunCount = 0;
    /**
     * In pursue, counts in-range ticks from 0 up to its maxPhase argument, with an attack at each
     * 0. Type 22 instead uses it in runBehaviour as a 0 to 51 cycle that gates its attack
     * animation.
     */
    public int attackPhase = 0;
    public int stunTimer = 0;

    public int fallCount = 0;

    // sparks 飞溅的火花
    public static boolean sparksEnabled = false;

    public static boolean flagB = false;

    public static boolean cursorLocked = false;

    public static boolean[] unlockedRewards = new boolean[22];

    /**
     * Count of units killed, raised once per kill in takeDamage.
     */
    public static short score;

    public static byte tasksDone;
    /**
     * Player energy. Special moves spend 30, 70 or 100 of it, and runBehaviour gives back one
     * point per 100 ms up to maxEnergy.
     */
    public int energy;
    /**
     * Energy cap set by updateStats: 100, plus 100 for every full ten levels, limited to 1000. It
     * is static, so there is one value for the game.
     */
    public static int maxEnergy;
    public int attackPower;
    /**
     * width holds current health. The constructor and level-ups set it to maxHealth, every hit
     * subtracts from it, and the unit dies once it reaches 0 or below.
     */
    public int maxHealth;
    /**
     * Used by takeDamage as the crit input: MathUtil.chance receives the player's maxDelay divided
     * by 20, so the starting value of 180 gives 9. Upgrade slot 3 adds to it.
     */
    public int maxDelay;
    /**
     * On an enemy, the experience granted when it dies. On the player, the experience gathered
     * toward levelThreshold, which checkLevelUp reduces when a level is gained.
     */
    public int reward;
    public int coins;
    /**
     * Subtracted from the attacker's attackPower on normal hits, with the result floored at zero.
     */
    public int defense;
    /**
     * Read from data[12] and passed to pursue as its maxPhase, so it sets how many in-range ticks
     * pass between attacks.
     */
    public short spawnTypeId;
    /**
     * Experience needed for the next level, 20 + (level - 1) * 35; level 2, for example, needs 55.
     * It is static and always follows the player's level.
     */
    public static int levelThreshold;
    /**
     * Time the last energy point was gained; regen waits until 100 ms after it.
     */
    private long energyRegenTime;

    public boolean attacking;
    /**
     * Set while the player attacks in the air and cleared on landing. While it is set, a fire
     * press in the air is ignored unless a chain is already queued.
     */
    public boolean guarding;
    /**
     * Set by the first fire press of a chain. applyAction consumes it on the next attack tick to
     * start anim 7 on the ground or anim 12 in the air.
     */
    public boolean queuedAttack;
    public boolean waitState = false;
    /**
     * True during a dash started by a double tap. It blocks walking and new dashes. applyAction
     * case 10 ends it once velX no longer points the way the player faces.
     */
    public boolean dashing = false;
    /**
     * Cleared at the start of every runBehaviour and set again by walking input or pursuit, so it
     * only reflects the current tick.
     */
    public boolean moving = false;
    public boolean active = true;

    /**
     * Horizontal nudge with two uses. For the player, applyAction sets it to a signed 8 or 12 when
     * a chain moves to its next swing, and runBehaviour adds it to velX while attacking on the
     * ground. For enemies, behaviour 22 uses it as a gate: 0 restarts tickCounter and becomes 1,
     * and hasElapsed(30) sets it back to 0.
     */
    public int drift = 0;
    /**
     * Signed distance walked since patrol last turned; patrol reverses once it reaches +120 or
     * -120.
     */
    public int patrolOffset = 0;

    public static int spareCount = 0;
    /**
     * Jump stage, shared as a static. requestJump sets 1 for a ground jump and 2 when jump is
     * pressed again in the air. The airborne branch of runBehaviour reads it together with
     * attackCounter to pick the rising, flip and fall directions.
     */
    public static int attackStage;
    /**
     * Counts the steps already taken within the current jump. requestJump resets it to 0, and the
     * airborne branch raises it when it adds a hop or a boost.
     */
    public static int attackCounter;

    /**
     * Hit-combo state. comboStart is set true again on every player tick and cleared by the first
     * counted hit, so checkPlayerHit counts at most one hit per player tick. comboTimer counts
     * player ticks since the last counted hit, and comboCount goes back to 0 after more than 10.
     */
    public static boolean comboActive = false;
    public static boolean comboStart = true;
    public static int comboCount = 0;
    public static int comboTimer = 0;
    /**
     * True during the last two swings of the ground chain (anims 10 and 11). While it is set,
     * checkPlayerHit marks a hit unit bottomBlocked.
     */
    public static boolean chainActive = false;
    public static boolean spareStatic = false;
    public static int spareStaticInt = 0;
    /**
     * Set by a diagonal jump (key 1 or key 3). While it is set, runBehaviour adds 10 per tick in
     * the facing direction and handleInput skips the normal walk speed. It clears on landing or on
     * an up-jump.
     */
    public static boolean rushing = false;
    public static boolean hasSword, hasShield, hasBoots, seenFarm, seenTown, seenMill;
    public static int floorIndex;
    /**
     * Game screen and engine shared by all units. screen must be set before any Unit is built,
     * because the constructor writes screen.player or screen.boss.
     */
    static GameScreen screen;
    static GameEngine engine;
    /**
     * Player position, written on each player tick; decideBehavior, pursue and faceTarget aim at
     * it. Static, so all units share one target.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Upgrade counts for four stats. Index i feeds levelBonus kind i, which adds to attackPower,
     * defense, maxHealth and maxDelay in that order.
     */
    public static byte[] statBytes = new byte[4];
    public static byte lastSlot = -1;
    /**
     * Skill rank that unlocks moves in handleInput. 0 unlocks the rising attack, 1 the rush attack
     * and the turn-back attack, above 2 the air slam, and 4 the held-centre move; -1 unlocks none.
     * updateStats also adds rank + 1 to the level used for the tier.
     */
    public static byte rank = -1;
    public static byte initFlag;
    /**
     * Timestamp for every timed boss phase and special move. Each branch that starts a phase or
     * action writes it; being static, one value serves all units.
     */
    private static long stateTimer;
    /**
     * Per-unit flag for a move in progress. For the player it is set while a special move
     * animation plays, and it makes handleInput return at once; runBehaviour clears it when that
     * animation ends. Types 16 and 19 set it during their lunge and summon.
     */
    private boolean blocked;
    /**
     * Static sub-mode for the boss state machines. It holds which attack pattern types 17, 21 and
     * 22 are in, whether type 20 is descending, which attack type 23 plays and whether type 19 is
     * summoning.
     */
    public static byte subState;
    /**
     * Length in ms of the current timed boss phase. A phase ends when stateTimer + phaseDuration
     * is earlier than the current time.
     */
    private static long phaseDuration;
    /**
     * When type 22 last dropped a sprite 31 during its sweep; it limits the drops to one per 1000
     * ms.
     */
    private static long lastSpawnTime;
    /**
     * Static switch reused by several bosses. It enables type 17's volleys, sets the direction of
     * type 22's sweep in behaviour 29, and marks that type 22 has already jumped beside the player
     * in behaviour 30.
     */
    private static boolean turnLeft;
    /**
     * Static phase counter. It is the step in the type 17, 21 and 22 cycles and the volley count
     * for type 20. For type 18 it is the health stage 0 to 3, which also picks the rage burst
     * pattern.
     */
    public static byte phaseIndex = 0;
    /**
     * Type 17 countdown from 5 to 0 that sets phase lengths. Each phase change sets phaseDuration
     * to 5000 + shotsLeft * 1000 and then decrements it, wrapping -1 back to 5.
     */
    public static byte shotsLeft = 0;
    /**
     * Volleys fired in the current type 17 pattern, counted up to 5 in behaviour 29 and up to 4 in
     * behaviour 30 before the pattern ends.
     */
    public static byte hitCount = 0;
    /**
     * One marker per second of the 14-second type 18 rage. A marker is set when its burst spawns,
     * so each burst spawns once; clearBurst resets all of them when a new stage starts.
     */
    private static boolean[] burstFired = new boolean[14];
    /**
     * True while type 18 is in its stage pause; during it runBehaviour spawns sprite 36 bursts at
     * the player for 14 s from stateTimer.
     */
    private static boolean rageActive = false;
    /**
     * Time of the last tap combo 1. For 20 ms after it the player moves 16 px down per tick
     * without collision, and for 500 ms the camera is recentred each tick.
     */
    static long lastSwingTime;
    /**
     * Player position saved when anim 20 ends; while anim 22 plays, the player is put back here on
     * every tick.
     */
    private static short savedX;
    private static short savedY;
    /**
     * Set when a stage 2 jump stops rising with attackCounter at 1; while it is true, the boost
     * branch that needs it false is skipped.
     */
    private static boolean pendingSwing;

    // history index for the dash afterimage
    public int historyIndex = 0;

    /**
     * The switch groups types by how they move. The first group keeps gravity, and type 23 in it
     * also becomes screen.boss. The second group has no gravity and is frozen. The third registers
     * as screen.boss. The fourth is a boss with no gravity. Bosses start with solid false, and
     * runBehaviour turns it true once the unit is on screen. type is not assigned here, so the
     * switch sees whatever Sprite's constructor leaves in it.
     */
    public Unit(short[] data) {
        super(data);
        // Layout of data shared by all types: [7] itemId, [8] subtype (the level), [9] maxHealth,
        // [10] attackPower, [11] defense, [12] spawnTypeId and [15] reward.
        subtype = data[8];
        itemId = data[7];
        switch (type) {
            case 0:
                screen.player = this;
                // The player's stats come from the save or from defaults rather than from data;
                // scrollOffset and initFlag are set only for the player.
                loadPlayerStats();
                this.scrollOffset = 3;
                initFlag = 1;
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 23:
                // width starts equal to maxHealth, so a spawned enemy is at full health.
                this.maxHealth = data[9];
                this.width = this.maxHealth;
                this.attackPower = data[10];
                this.reward = data[15];
                this.defense = data[11];
                this.spawnTypeId = data[12];
                // Grows by one per level above 1; subtype 5 gives 184.
                this.maxDelay = 180 + ((this.subtype - 1) * 1);
                if (type == 23) {
                    screen.boss = this;
                    solid = false;
                }
                break;
            case 2:
            case 6:
            case 7:
            case 8:
            case 11:
                this.maxHealth = data[9];
                this.width = this.maxHealth;
                this.attackPower = data[10];
                this.reward = data[15];
                this.defense = data[11];
                this.spawnTypeId = data[12];
                this.maxDelay = 180 + ((this.subtype - 1) * 1);
                // No gravity, and frozen: runBehaviour skips moveWithCollision for these types,
                // leaving only the direct velX and velY step at its end.
                this.useGravity = false;
                this.frozen = true;
                break;
            case 16:
            case 18:
            case 19:
                this.maxHealth = data[9];
                this.width = this.maxHealth;
                this.attackPower = data[10];
                this.reward = data[15];
                this.defense = data[11];
                this.spawnTypeId = data[12];
                this.maxDelay = 180 + ((this.subtype - 1) * 1);
                this.itemId = data[7];
                screen.boss = this;
                solid = false;
                break;
            case 17:
            case 20:
            case 21:
            case 22:
                // In stage 0 or 18, type 17 returns here without reading stats or registering as
                // screen.boss; runBehaviour also returns early for type 17 in stage 0.
                if (screen.stage == 0 && type == 17) {
                    return;
                }
                if (screen.stage == 18 && type == 17) {
                    return;
                }
                this.maxHealth = data[9];
                this.width = this.maxHealth;
                this.attackPower = data[10];
                this.reward = data[15];
                this.defense = data[11];
                this.spawnTypeId = data[12];
                this.maxDelay = 180 + ((this.subtype - 1) * 1);
                this.itemId = data[7];
                this.useGravity = false;
                screen.boss = this;
                solid = false;
                break;
            // Any type not listed throws an Error, so every type code placed in a level must
            // appear in one of these groups.
            default:
                throw new Error("有没有的动画 ");
        }
    }

    // loads the saved player stats, or the defaults for a new game
    public void loadPlayerStats() {
        // A null screen.playerStats means a new game: the upgrade counts are zeroed and the level
        // is 1. A saved array is read as [0] level, [1] coins, [2] rank and [3..6] the four
        // upgrade counts. Both paths call updateStats(true) and then refill width to maxHealth.
        if (screen.playerStats == null) {
            for (byte idx = 0; idx < statBytes.length; idx++) {
                statBytes[idx] = 0;
            }
            this.subtype = 1;
            lastSlot = -1;
            updateStats(true);
            this.width = maxHealth;
        } else {
            this.subtype = screen.playerStats[0];
            this.coins = screen.playerStats[1];
            rank = (byte) screen.playerStats[2];
            for (byte idx = 0; idx < 4; idx++) {
                statBytes[idx] = (byte) screen.playerStats[idx + 3];
            }
            lastSlot = -1;
            updateStats(true);
            this.width = maxHealth;
        }
    }

    /**
     * Recomputes every player stat from the level (subtype) and the upgrade counts. Level 1 gives
     * maxHealth 100, maxEnergy 100, attackPower 50, defense 18, maxDelay 180 and levelThreshold
     * 20. Level 25 gives 340, 300, 122, 42, 204 and 860. With updateTier it also passes a tier to
     * the state manager, which needs a stage above 3.
     */
    public void updateStats(boolean updateTier) {
        this.maxHealth = 100 + (this.subtype - 1) * 10;
        // Integer division makes energy rise in steps of ten levels: level 9 gives 100, 10 gives
        // 200, and 90 or more gives 1000.
        maxEnergy = 100 + ((int) (this.subtype / 10)) * 100;
        if (maxEnergy > 1000) {
            maxEnergy = 1000;
        }
        this.attackPower = 50 + (this.subtype - 1) * 3;
        this.defense = 18 + (this.subtype - 1) * 1;
        this.maxDelay = 180 + (this.subtype - 1) * 1;
        levelThreshold = 20 + (((int) this.subtype) - 1) * 35;
        byte sum = 0;
        // Slot i adds levelBonus(i, count) to the stat for that slot, while sum totals all counts
        // for the tier level.
        for (byte slot = 0; slot < 4; slot++) {
            sum = (byte) (sum + statBytes[slot]);
            switch (slot) {
                case 0:
                    this.attackPower += levelBonus((byte) 0, statBytes[slot]);
                    break;
                case 1:
                    this.defense += levelBonus((byte) 1, statBytes[slot]);
                    break;
                case 2:
                    this.maxHealth += levelBonus((byte) 2, statBytes[slot]);
                    break;
                case 3:
                    this.maxDelay += levelBonus((byte) 3, statBytes[slot]);
                    break;
                default:
                    break;
            }
        }
        // The tier level is all upgrade counts plus rank + 1. Counts {2, 1, 0, 0} with rank 0 give
        // 4, which falls in the 2 to 4 band and picks tier 3. Rank -1 with no upgrades gives 0 and
        // tier 1.
        byte level = (byte) (sum + (rank + 1));
        if (updateTier) {
            int tierIndex = 0;
            int tier;
            if (level >= 24) {
                tier = 8;
            } else if (level >= 19) {
                tier = 7;
            } else if (level >= 14) {
                tier = 6;
            } else if (level >= 9) {
                tier = 5;
            } else if (level >= 5) {
                tier = 4;
            } else if (level >= 2) {
                tier = 3;
            } else if (level >= 1) {
                tier = 2;
            } else {
                tier = 1;
            }
            // In stages up to 3 the tier is computed but not passed on.
            if (screen.stage > 3) {
                engine.stateManager.setPlayerMode((byte) tier);
            }
        }
    }

    /**
     * Returns the cumulative bonus for owning count upgrades of one kind; each step adds on top of
     * the earlier ones, and counts above 5 give the same as 5. Kinds 0 and 1 share the steps 5,
     * 12, 30, 60, 120, so count 3 gives 47 and count 5 gives 227. Kind 2 reaches 320 and kind 3
     * reaches 520. A count of 0 or below, or any other kind, gives 0.
     */
    public static int levelBonus(byte kind, int count) {
        int bonus = 0;
        switch (kind) {
            case 0:
                if (count > 0) {
                    bonus += 5;
                    if (count > 1) {
                        bonus += 12;
                        if (count > 2) {
                            bonus += 30;
                            if (count > 3) {
                                bonus += 60;
                                if (count > 4) {
                                    bonus += 120;
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (count > 0) {
                    bonus += 5;
                    if (count > 1) {
                        bonus += 12;
                        if (count > 2) {
                            bonus += 30;
                            if (count > 3) {
                                bonus += 60;
                                if (count > 4) {
                                    bonus += 120;
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                if (count > 0) {
                    bonus += 10;
                    if (count > 1) {
                        bonus += 25;
                        if (count > 2) {
                            bonus += 50;
                            if (count > 3) {
                                bonus += 100;
                                if (count > 4) {
                                    bonus += 135;
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                if (count > 0) {
                    bonus += 20;
                    if (count > 1) {
                        bonus += 60;
                        if (count > 2) {
                            bonus += 100;
                            if (count > 3) {
                                bonus += 140;
                                if (count > 4) {
                                    bonus += 200;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return bonus;
    }

    /**
     * Stops the unit completely: action flags off, and velocity and acceleration zero. Callers use
     * it before a task or state change so that no motion carries over.
     */
    public void clearFlags() {
        moving = false;
        this.attacking = false;
        this.bottomBlocked = false;
        this.topBlocked = false;
        this.dashing = false;
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
    }

    // a hit interrupts the unit's own attack or dash
    private void clearHitFlags() {
        this.attacking = false;
        this.dashing = false;
    }

    /**
     * Moves toward the player only when more than speed pixels away on x. With speed 5 and the
     * player 3 px to the right, velX is not set, so the unit does not overshoot back and forth.
     * Flying units other than types 5 and 11 also drift 2 px per tick toward the player's y.
     */
    public void chase(byte speed) {
        this.attacking = false;
        if (screen.player.x > this.x) {
            if (screen.player.x - this.x > speed) {
                this.flags = 0;
                this.velX = speed;
            }
        } else {
            if (screen.player.x - this.x < -speed) {
                this.flags = 1;
                this.velX = -speed;
            }
        }
        if (!this.useGravity) {
            if (this.type == 5 || this.type == 11) {
                return;
            }
            if (screen.player.y > this.y) {
                this.velY = 2;
            } else {
                this.velY = -2;
            }
        }
    }

    /**
     * Looks at the tile one row below the unit's bottom edge on its leading side: the left edge
     * when moving left, one pixel past the right edge otherwise, both offset by stepDx and stepDy.
     * With 16 px tiles, bounds[0] of 40 and bounds[3] of 95 give column 2 and row (95 + 15) / 16 =
     * 6. computeBounds runs first so the bounds match the current position.
     */
    private boolean canStep(boolean movingLeft) {
        computeBounds();
        int index = 0;
        if (movingLeft) {
            index = (bounds[0] + stepDx) / 16;
            index += ((bounds[3] + 16) - 1 + stepDy) / 16 * TileMap.mapWidth;
            return isPassable(index);
        } else {
            index = ((bounds[2] + 1) + stepDx) / 16;
            index += ((bounds[3] + 16) - 1 + stepDy) / 16 * TileMap.mapWidth;
            return isPassable(index);
        }
    }

    /**
     * Walks back and forth at 3 px per tick, so a full 120 px leg takes 40 ticks. It turns early
     * when canStep reports false for the next tile. patrolOffset is updated before that check and
     * reset on every turn.
     */
    public void patrol() {
        this.attacking = false;
        if (this.flags == 0) {
            if (this.patrolOffset < 120) {
                moving = true;
                this.velX = 3;
                this.patrolOffset += this.velX;
                if (!canStep(false)) {
                    this.patrolOffset = 0;
                    this.flags = 1;
                }
            } else {
                this.flags = 1;
                this.patrolOffset = 0;
            }
        } else {
            if (this.patrolOffset > -120) {
                moving = true;
                this.velX = -3;
                this.patrolOffset += this.velX;
                if (!canStep(true)) {
                    this.patrolOffset = 0;
                    this.flags = 0;
                }
            } else {
                this.flags = 0;
                this.patrolOffset = 0;
            }
        }
    }

    /**
     * Stops walking and attacking and turns toward targetX; flags 0 means facing increasing x.
     */
    private void faceTarget() {
        moving = false;
        this.attacking = false;
        if (targetX > this.x) {
            this.flags = 0;
        } else {
            this.flags = 1;
        }
    }

    /**
     * Moves at speed toward targetX. When both distances are below the range arguments, it stops
     * and attacks on a cycle: attackPhase 0 sets attacking and counts on, and once the count
     * reaches maxPhase it wraps back to 0. With maxPhase 2 it attacks on every third in-range tick
     * (0, 1, 2, then 0 again).
     */
    public void pursue(int maxPhase, int speed, int rangeX, int rangeY) {
        if (targetX > this.x) {
            this.flags = 0;
            this.velX = speed;
        } else {
            this.flags = 1;
            this.velX = -speed;
        }
        if (!this.useGravity) {
            if (this.distanceX - rangeX < 7) {
                this.velX = 0;
            } else {
                if (rangeX - this.distanceX < 7) {
                    this.velX = 0;
                }
            }
        }
        if (this.distanceX < rangeX && this.distanceY < rangeY) {
            int inRange = 1;
            if (!this.useGravity && this.distanceY >= rangeY) {
                inRange = 0;
            }
            if (inRange != 0) {
                this.velX = 0;
                moving = false;
                switch (this.attackPhase) {
                    case 0:
                        this.attacking = true;
                        this.attackPhase++;
                        break;
                    default:
                        if (this.attackPhase >= maxPhase) {
                            this.attackPhase = -1;
                        }
                        this.attackPhase++;
                        break;
                }
            }
            // Ground units never move vertically here. Flying units other than types 5 and 11 also
            // close in on targetY at the same speed, whether in range or not.
            if (this.useGravity) {
                return;
            }
            if (this.type == 5 || this.type == 11) {
                return;
            }
            if (targetY > this.y) {
                this.velY = speed;
            } else {
                this.velY = -speed;
            }
        } else {
            // Out of range, the unit keeps walking the way flags faces after the turn at the top,
            // and drops any attack.
            moving = true;
            this.attacking = false;
            if (this.flags == 0) {
                this.velX = speed;
            } else {
                this.velX = -speed;
            }
            if (this.useGravity) {
                return;
            }
            if (this.type == 5 || this.type == 11) {
                return;
            }
            if (targetY > this.y) {
                this.velY = speed;
            } else {
                this.velY = -speed;
            }
        }
    }

    /**
     * Draws the unit, then advances its animation only during play (levelActive false and no menu
     * open). A positive recoverTimer holds the current frame and counts down one per call; once it
     * runs out, frames advance again. Always returns true.
     */
    public boolean update() {
        switch (this.type) {
            case 0:
                // While the player dashes (direction 10), recordHistory draws afterimages before
                // the sprite, so they appear behind it. Any other direction resets historyIndex so
                // the next dash starts a new trail.
                switch (this.direction) {
                    case 10:
                        recordHistory();
                        drawSprite(screen.cameraX, screen.cameraY);
                        break;
                    default:
                        this.historyIndex = 0;
                        drawSprite(screen.cameraX, screen.cameraY);
                        break;
                }
                break;
            default:
                drawSprite(screen.cameraX, screen.cameraY);
                break;
        }
        if (!screen.levelActive && screen.menuCursor == -1) {
            if (this.recoverTimer > 0) {
                this.recoverTimer--;
                if (this.recoverTimer == 0) {
                    this.recoverTimer--;
                }
            } else {
                advanceFrame();
            }
        }
        return true;
    }

    /**
     * Keeps up to three past frames, newest in slot 0, shifting them down one slot per call. The
     * first dash tick only stores. The second draws one afterimage. From the third on it draws
     * two, oldest first, each with the frame, position and facing it was saved with. Only the
     * historyIndex values 0, 1 and above 1 matter.
     */
    private void recordHistory() {
        if (this.historyIndex == 0) {
            this.history[0][0] = frameIndex;
            this.history[0][1] = x;
            this.history[0][2] = y;
            this.history[0][3] = flags;
        } else {
            if (this.historyIndex == 1) {
                this.history[1][0] = this.history[0][0];
                this.history[1][1] = this.history[0][1];
                this.history[1][2] = this.history[0][2];
                this.history[1][3] = this.history[0][3];
                animation.drawTransformedFrame(screen.gfx, animIndex, history[1][0], history[1][1], history[1][2], history[1][3], screen.cameraX, screen.cameraY);
                this.history[0][0] = frameIndex;
                this.history[0][1] = x;
                this.history[0][2] = y;
                this.history[0][3] = flags;
            } else {
                this.history[2][0] = this.history[1][0];
                this.history[2][1] = this.history[1][1];
                this.history[2][2] = this.history[1][2];
                this.history[2][3] = this.history[1][3];
                animation.drawTransformedFrame(screen.gfx, animIndex, history[2][0], history[2][1], history[2][2], history[2][3], screen.cameraX, screen.cameraY);
                this.history[1][0] = this.history[0][0];
                this.history[1][1] = this.history[0][1];
                this.history[1][2] = this.history[0][2];
                this.history[1][3] = this.history[0][3];
                animation.drawTransformedFrame(screen.gfx, animIndex, history[1][0], history[1][1], history[1][2], history[1][3], screen.cameraX, screen.cameraY);
                this.history[0][0] = frameIndex;
                this.history[0][1] = x;
                this.history[0][2] = y;
                this.history[0][3] = flags;
            }
        }
        this.historyIndex++;
    }

    /**
     * Scans tile rows at column x / 16, starting one row above y / 16 and moving to higher rows.
     * It returns how many rows the first passable tile lies from y's row, or -1 if the scan runs
     * past the map. For y of 160 it starts at row 9; if row 14 is the first passable one, the
     * result is 4. The last index checked is left in tileEnd.
     */
    private int findGroundAbove(int x, int y) {
        int tileY = (y / 16) - 1;
        while (true) {
            if (tileY >= TileMap.mapHeight) {
                return -1;
            }
            int tileX = x / 16;
            tileEnd = tileX + (tileY * TileMap.mapWidth);
            if (isPassable(tileEnd)) {
                return tileY - (y / 16);
            }
            tileY++;
        }
    }

    /**
     * Tests the tile two rows below the player's y row, in the player's column, and treats values
     * 1 and 2 as wall. It reads screen.player, not this unit.
     */
    private boolean isOnWall() {
        int tileX = screen.player.x / 16;
        int tileY = (screen.player.y / 16) + 2;
        int index = tileX + (tileY * TileMap.mapWidth);
        if (index > TileMap.tiles.length) {
            throw new Error("不可能 ");
        } else {
            if (TileMap.tiles[index] == 1) {
                return true;
            }
            if (TileMap.tiles[index] == 2) {
                return true;
            }
            return false;
        }
    }

    /**
     * Reads player controls in a fixed order: ground-only moves (turn-back attack, dashes, tap
     * combo 1, energy specials), then jumps, walking, the fire button and the held centre key.
     * Starting a special move returns at once, and so does lacking the energy for one, which skips
     * the rest of that tick's input. Nothing is read in chapterPhase 0 or while blocked.
     */
    private void handleInput() {
        if (screen.chapterPhase == 0) {
            return;
        }
        if (this.blocked) {
            return;
        }

        if (onGround) {
            // Pressing against the facing direction mid-attack with rank 1 or more switches to
            // anim 26. While it plays on the ground, runBehaviour pushes the player 8 px per tick
            // toward the pressed side.
            if (this.attacking && rank >= 1) {
                if (this.flags == 1 && Keys.pressedRight(true)) {
                    if (getAnimIndex() != 26) {
                        this.setAnim(26, false);
                        Keys.clearPairFlags();
                    }
                } else {
                    if (this.flags == 0 && Keys.pressedLeft(true)) {
                        if (getAnimIndex() != 26) {
                            this.setAnim(26, false);
                            Keys.clearPairFlags();
                        }
                    }
                }
            }

            // Each consumeTapCombo call runs before the onGround and dashing tests, so a combo
            // entered mid-dash is used up with no effect. A dash starts at 35 px per tick, with
            // accelX of 4 working against it.
            if (Keys.consumeTapCombo((byte) 3) && onGround && this.dashing == false) {
                this.flags = 0;
                this.dashing = true;
                this.accelX = -4;
                this.velX = 35;
            } else {
                if (Keys.consumeTapCombo((byte) 2) && onGround && this.dashing == false) {
                    this.dashing = true;
                    this.accelX = 4;
                    this.velX = -35;
                    this.flags = 1;
                } else {
                    // Tap combo 1 starts runBehaviour's 16 px per tick downward move only when
                    // isOnWall is false.
                    if (!isOnWall() && Keys.consumeTapCombo((byte) 1)) {
                        lastSwingTime = System.currentTimeMillis();
                    } else {
                        // Up-fire with 30 energy starts anim 16, which subtracts 12 from velY each
                        // tick after frame 1. Down-fire with rank 1 and 30 energy starts anim 19,
                        // a rush at 10 px per tick in the facing direction. Both block input until
                        // their last frame. consumeFireDown is only asked when consumeFireUp
                        // returned false.
                        if (Keys.consumeFireUp()) {
                            if (rank >= 0) {
                                if (energy < 30) {
                                    return;
                                }
                                if (screen.player.getAnimIndex() != 16) {
                                    energy -= 30;
                                    screen.player.setAnim(16, false);
                                    screen.player.blocked = true;
                                    return;
                                }
                            }
                        } else if (this.flags == 1) {
                            if (rank >= 1) {
                                if (Keys.consumeFireDown()) {
                                    if (energy < 30) return;
                                    if (screen.player.getAnimIndex() != 19) {
                                        energy = energy - 30;
                                        screen.player.flags = 1;
                                        screen.player.setAnim(19, true);
                                        screen.player.blocked = true;
                                        if (screen.player.attacking) {
                                            screen.player.attacking = false;
                                        }
                                        return;
                                    }
                                }
                            }
                        } else {
                            if (this.flags == 0) {
                                if (rank >= 1) {
                                    if (Keys.consumeFireDown()) {
                                        if (energy < 30) return;
                                        if (screen.player.getAnimIndex() != 19) {
                                            energy = energy - 30;
                                            screen.player.flags = 0;
                                            screen.player.setAnim(19, true);
                                            screen.player.blocked = true;
                                            if (screen.player.attacking) {
                                                screen.player.attacking = false;
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Up jumps through requestJump unless the player is attacking or knocked back; a second
        // press in the air asks for the stage 2 jump.
        if (Keys.pressedUp(true)) {
            if (!attacking && !topBlocked) {
                requestJump();
                rushing = false;
            }
        } else {
            // Down in the air, with rank above 2 and 70 energy, starts the slam (anim 17). It
            // needs ground more than 3 rows below and groundY * 16 + lastDy below
            // engine.screenHeight. runBehaviour then forces velY to 50 while anim 17 plays in the
            // air.
            if (Keys.pressedDown(true)) {
                if (!onGround) {
                    if (rank > 2) {
                        if (energy < 70) return;
                        // try to find the ground
                        int groundY = findGroundAbove(screen.player.x, screen.player.y);
                        if (screen.player.getAnimIndex() != 17) {
                            if (groundY > 3) {
                                if ((groundY * 16 + screen.player.lastDy) < engine.screenHeight) {
                                    energy = energy - 70;
                                    screen.player.setAnim(17, true);
                                    screen.player.blocked = true;
                                    screen.player.velX = 0;
                                    rushing = false;
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Keys 1 and 3 are diagonal jumps: a normal jump plus rushing, facing lower x
                // (flags 1) for key 1 and higher x (flags 0) for key 3. bgScrollFlag is written
                // even if the jump itself is refused.
                if (Keys.pressedKey1(true) && !dashing && !attacking) {
                    if (!this.attacking && !this.blocked) {
                        requestJump();
                        rushing = true;
                        this.flags = 1;
                    }
                    screen.bgScrollFlag = true;
                } else {
                    if (Keys.pressedKey3(true) && !dashing && !attacking) {
                        if (!this.attacking && !this.blocked) {
                            requestJump();
                            rushing = true;
                            this.flags = 0;
                        }
                        screen.bgScrollFlag = false;
                    }
                }
            }
        }

        // Walking sets facing and moving, and sets velX to 10 unless rushing already supplies
        // speed. The right key wins when both are held.
        if (Keys.pressedRight(false) && !dashing && !attacking) {
            if (this.flags != 0) {
                this.flags = 0;
            }
            moving = true;
            screen.bgScrollFlag = false;
            if (!rushing) {
                if (!this.blocked) {
                    this.velX = 10;
                }
            }
        } else {
            if (Keys.pressedLeft(false) && !dashing && !attacking) {
                if (this.flags != 1) {
                    this.flags = 1;
                }
                this.moving = true;
                screen.bgScrollFlag = true;
                if (!rushing) {
                    if (!this.blocked) {
                        this.velX = -10;
                    }
                }
            }
        }

        if (Keys.pressedFire(true)) {

            // Fire serves interactions first. A pending task opens menu 5. A selected unit with an
            // exit level and slot starts that task, with taskIndex set to level - 1, and returns
            // before any attack.
            if (screen.pendingTaskId != -1) {
                screen.menuCursor = 5;
                EffectList.lockedFlag = false;
                return;
            } else {
                if (screen.unitCursor != -1) {
                    Sprite sprite = screen.findEntityAt(screen.unitCursor);
                    if (sprite == null) {
                        return;
                    }
                    short level = (short) sprite.exitLevel;
                    short slot = (short) sprite.exitSlot;
                    if (level != -1 && slot != -1) {
                        screen.taskShowing = true;
                        screen.taskIndex = level - 1;
                        screen.taskCount = slot;
                        screen.player.clearFlags();
                        screen.levelActive = true;
                        screen.advanceTask();
                        screen.cameraMode = 0;
                        return;
                    }
                }
            }

            // Fire in the air while guarding is ignored unless a chain is already queued
            // (comboStep above 0).
            if (!onGround && guarding && comboStep == 0) {
                return;
            }
            if (!this.blocked) {
                // A press during a swing queues the next one: ground anims 7 to 10 map to
                // comboStep 2 to 5, and air anims 12 to 14 map to 2 to 4. A press during anim 8
                // sets 3; at anim 8's last frame applyAction drops it to 2 and starts anim 9.
                if (this.attacking) {
                    if (getAnimIndex() == 7) {
                        comboStep = 2;
                    } else {
                        if (getAnimIndex() == 8) {
                            comboStep = 3;
                        } else {
                            if (getAnimIndex() == 9) {
                                comboStep = 4;
                            } else {
                                if (getAnimIndex() == 10) {
                                    comboStep = 5;
                                } else {
                                    if (getAnimIndex() == 12) {
                                        comboStep = 2;
                                    } else {
                                        if (getAnimIndex() == 13) {
                                            comboStep = 3;
                                        } else {
                                            if (getAnimIndex() == 14) {
                                                comboStep = 4;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The first press sets comboStep to 1 along with queuedAttack, so without a
                    // further press the chain ends after the first swing.
                    comboStep = 1;
                    queuedAttack = true;
                    this.attacking = true;
                }
            }
        }

        // Holding the centre key more than 1000 ms past Keys.lastKeyTime, with rank 4 and 100
        // energy, starts anim 20. runBehaviour then moves the player for anim 22, and takeDamage
        // scores both anims at 1.5 times attackPower. centerPressed is cleared so one hold fires
        // only once.
        if (Keys.centerPressed && (System.currentTimeMillis() - Keys.lastKeyTime) > 1000
                && rank >= 4) {
            if (energy < 100) {
                return;
            } else {
                if (getAnimIndex() != 20) {
                    energy -= 100;
                    this.flags = 0;
                    setAnim(20, true);
                    this.blocked = true;
                    Keys.centerPressed = false;
                }
            }

        }
    }

    /**
     * Picks a behaviour code for this enemy from its type, its distance to the target and the
     * static boss timers, then runs that code in the second switch. Nothing happens in stages
     * below 3. Several cases write subState, phaseIndex and stateTimer, which are shared statics.
     */
    private void decideBehavior() {
        if (screen.stage < 3) {
            return;
        }

        distanceX = Math.abs(targetX - x);
        distanceY = Math.abs(targetY - y);

        switch (type) {
            // Ordinary enemies patrol until the player is within 120 px on x; ground units also
            // need a y gap under 5 px.
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                behaviour = 21; // patrol
                if (useGravity) {
                    if (distanceX < 120 && distanceY < 5) {
                        behaviour = 22; // close range attack
                        break;
                    }
                } else {
                    if (distanceX < 120) {
                        behaviour = 22;
                        break;
                    }
                }
                break;
            // Type 5 faces and aims (24) in the 120 to 200 px band with a y gap under 25, and
            // pursues inside 120 px with a y gap under 10.
            case 5:
                behaviour = 21;
                if (distanceX < 200 && distanceY < 25 && distanceX > 120) {
                    behaviour = 24; // face the target
                    break;
                }
                if (distanceX < 120 && distanceY < 10) {
                    behaviour = 22;
                    break;
                }
                break;

            // While blocked (mid-lunge), type 16 keeps its previous behaviour. Otherwise it
            // pursues inside 120 px and lunges (27) from 121 to 149 px; both need a y gap under 5.
            case 16:
                if (!blocked) {
                    behaviour = 21;
                    if (distanceX < 120 && distanceY < 5) {
                        behaviour = 22;
                        break;
                    }
                    if (distanceY < 5 && distanceX < 150) {
                        if (distanceX > 120) {
                            behaviour = 27;
                            break;
                        }
                    }
                }
                break;
            // Type 17 is pinned to fixed points per stage, and in stage 18 it does nothing else.
            case 17:
                if (screen.stage == 18) {
                    if (x != 1800) {
                        x = 1800;
                    }
                    if (y != 238) {
                        y = 238;
                    }
                    return;
                } else {
                    if (screen.stage == 20) {
                        if (x != 1800) {
                            x = 1800;
                        }
                        if (y != 302) {
                            y = 302;
                        }
                    }
                }

                // When a phase expires with subState 0, phaseIndex 0 and 1 pick pattern 2 and
                // phaseIndex 2 picks pattern 1, so the order is 2, 2, 1. Durations use shotsLeft
                // before the decrement: 10000, 9000, down to 5000 ms, then 10000 again. Within a
                // phase turnLeft is set, which lets the chosen pattern fire; the pattern sets
                // subState back to 0 when it is done.
                if ((stateTimer + phaseDuration) < System.currentTimeMillis()) {
                    if (subState == 0) {
                        stateTimer = System.currentTimeMillis();
                        switch (phaseIndex) {
                            case 0:
                            case 1:
                                subState = 2;
                                phaseIndex++;
                                break;
                            case 2:
                                subState = 1;
                                phaseIndex = 0;
                                break;
                            default:
                                break;
                        }
                        phaseDuration = 5000 + shotsLeft * 1000;
                        shotsLeft--;
                        if (shotsLeft == -1) {
                            shotsLeft = 5;
                        }
                    }
                } else {
                    turnLeft = true;
                }

                switch (subState) {
                    case 0:
                        behaviour = 23; // stand
                        break;
                    case 1:
                        behaviour = 29;
                        break;
                    case 2:
                        behaviour = 30;
                        break;
                    default:
                        break;
                }
                break;
            // For type 18, dead marks a stage pause that takeDamage sets at 80, 60 and 40 percent
            // health. During the pause rageActive is raised and the boss stands.
            case 18:
                if (!dead) {
                    behaviour = 21;
                    if (distanceX < 120 && distanceY < 5) {
                        behaviour = 22;
                        break;
                    }
                } else {
                    rageActive = true;
                    behaviour = 23;
                }

                break;
            // Type 19 fights normally above 60 percent health and summons (27) from then on. With
            // maxHealth 1000, width 600 is no longer above 600, so it switches to summoning.
            case 19:
                behaviour = 21;
                if (width > maxHealth * 0.6) {
                    if (distanceX < 120 && distanceY < 5) {
                        behaviour = 22; // close-range attack
                        break;
                    }
                } else {
                    behaviour = 27;
                }
                break;
            // In subState 0, type 20 fires (24) between 121 and 199 px, pursues within 120 and
            // otherwise chases. Behaviour 24 sets subState 1 after its sixth volley, and 27 then
            // runs until it resets subState. stateTimer restarts only when 27 is first entered.
            case 20:
                if (subState == 0) {
                    behaviour = 28;
                    if (distanceX < 200 && distanceX > 120) {
                        behaviour = 24;
                        break;
                    }
                    if (distanceX < 120) {
                        behaviour = 22;
                        break;
                    }
                } else {
                    if (behaviour != 27) {
                        behaviour = 27;
                        stateTimer = System.currentTimeMillis();
                    }
                }
                break;
            // On the tick a phase expires, type 21 switches to subState 1 or 2, alternating, and
            // that same tick runs 24 (fire) or 25 (jump). On the next tick the timer has not
            // expired, so subState goes back to 0 and phaseDuration becomes 2000, replacing the
            // 1500. The result is one action tick roughly every 2 s, with standing in between.
            case 21:
                if ((stateTimer + phaseDuration) < System.currentTimeMillis()) {
                    if (subState == subState) {
                        stateTimer = System.currentTimeMillis();
                        switch (phaseIndex) {
                            case 0:
                                phaseDuration = (1500);
                                subState = 1;
                                phaseIndex = 1;
                                break;
                            case 1:
                                phaseDuration = (1500);
                                subState = 2;
                                phaseIndex = 0;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    if (subState != 0) {
                        subState = 0;
                        phaseDuration = (2000);
                    }
                }
                switch (subState) {
                    case 0:
                        behaviour = 23; // stand
                        break;
                    case 1:
                        behaviour = 24;
                        break;
                    case 2:
                        behaviour = 25;
                        break;
                    default:
                        break;
                }

                break;
            // Type 22 cycles on phaseIndex: 10 s of subState 0 (chase, or stand and attack within
            // 20 by 40 px), then 1 s of subState 2 (behaviour 30, one jump beside the player),
            // then 10 s of subState 1 (behaviour 29, the sweep). turnLeft is cleared at each
            // change, so behaviour 30 fires once and the sweep starts toward higher x.
            case 22:
                if ((stateTimer + phaseDuration) < System.currentTimeMillis()) {
                    turnLeft = false;
                    stateTimer = System.currentTimeMillis();
                    switch (phaseIndex) {
                        case 0:
                            phaseDuration = (10000);
                            subState = 0;
                            phaseIndex = 1;
                            break;
                        case 1:
                            phaseDuration = (1000);
                            subState = 2;
                            phaseIndex = 2;
                            break;
                        case 2:
                            phaseDuration = (10000);
                            subState = 1;
                            phaseIndex = 0;
                            break;
                        default:
                            break;
                    }
                }
                switch (subState) {
                    case 0:
                        if (distanceX < 20 && distanceY < 40) {
                            behaviour = 23; // stand
                            attacking = true;
                            break;
                        } else {
                            behaviour = 28; // chase
                            moving = true;
                        }
                        break;
                    case 1:
                        behaviour = 29;
                        break;
                    case 2:
                        behaviour = 30;
                        break;
                    default:
                        break;
                }
                break;
            // Type 23 holds a stand for 3000 ms from stateTimer. Within 120 px with no attack
            // running, a randomRange(0, 100) result below 80 starts an attack whose kind comes
            // from a second roll: below 30 anim 19, 30 to 50 anim 16, above 50 the 7 to 11 chain.
            // Otherwise it stands and restarts the timer. Farther away it chases.
            case 23:
                if (behaviour == 23) {
                    if (stateTimer + (3000) > System.currentTimeMillis()) {
                        return;
                    }
                }
                if (distanceX < 120) {
                    if (subState == 0) {
                        if (MathUtil.randomRange(0, 100) < 80) {
                            behaviour = 27; // attack
                            int roll = MathUtil.randomRange(0, 100);
                            if (roll < 30) {
                                subState = 1;
                                break;
                            }
                            if (roll >= 30 && roll <= 50) {
                                subState = 2;
                                break;
                            }
                            if (roll > 50 && roll <= 100) {
                                subState = 3;
                                break;
                            }
                            break;
                        } else {
                            behaviour = 23; // stand
                            stateTimer = System.currentTimeMillis();
                            subState = 0;
                            break;
                        }

                    }
                } else {
                    behaviour = 28; // chase
                    subState = 0;
                    break;
                }

                break;
            default:
                break;
        }

        switch (behaviour) {
            case 21:
                patrol();
                switch (type) {
                    case 16:
                        blocked = false;
                        break;
                    default:
                        if (getAnimIndex() != 1) {
                            setAnim(1, true);
                        }
                        break;
                }
                break;
            case 22:
                switch (type) {
                    case 16:
                        blocked = false;
                        break;
                    default:
                        break;
                }

                // Behaviour 22 proceeds only while drift is 0 or 1. Going from 0 to 1 restarts
                // tickCounter, and hasElapsed(30) sets drift back to 0 every 30 calls.
                switch (drift) {
                    case 0:
                        tickCounter = 0;
                        drift++;
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }

                // For each type the arguments are speed, then the x and y ranges; spawnTypeId sets
                // how often the unit attacks while in range.
                switch (type) {
                    case 5:
                        pursue(spawnTypeId, 3, 10, 15);
                        if (this.attacking) {
                            direction = 6;
                            if (getAnimIndex() != 5) {
                                setAnim(5, true);
                            }
                        }
                        break;
                    case 11:
                        pursue(spawnTypeId, 3, 200, 35);
                        break;
                    case 16:
                        pursue(spawnTypeId, 7, 30, 15);
                        blocked = false;
                        break;
                    case 18:
                        pursue(spawnTypeId, 7, 100, 15);
                        break;
                    case 19:
                        pursue(spawnTypeId, 7, 40, 15);
                        break;
                    default:
                        pursue(spawnTypeId, 3, 15, 15);
                        break;
                }

                if (hasElapsed(30)) {
                    actionCount++;
                    drift = 0;
                }
                break;
            // Standing differs by type. Types 17, 21 and 23 show anim 0 and return, with 21 first
            // letting a running anim 5 finish. Type 22 returns without changing its animation. For
            // type 18, anim 6 playing ends the stage pause by clearing dead.
            case 23:
                if (type == 17) {
                    if (getAnimIndex() != 0) {
                        setAnim(0, true);
                    }
                    return;
                }

                if (type == 21) {
                    int go = 1;
                    if (getAnimIndex() == 5) {
                        if (isLastFrame()) {
                            setAnim(0, true);
                        }
                        return;
                    } else {
                        if (go == 0) {
                            return;
                        }
                    }
                    if (getAnimIndex() != 0) {
                        setAnim(0, true);
                    }
                    return;
                }
                if (type == 23) {
                    if (getAnimIndex() != 0) {
                        setAnim(0, true);
                    }
                    return;
                }
                if (type == 5) {
                    if (getAnimIndex() != 0) {
                        setAnim(0, true);
                    }
                } else {
                    if (type == 22) {
                        return;
                    }
                }
                if (type == 18) {
                    if (getAnimIndex() == 6) {
                        dead = false;
                        return;
                    } else {
                        waiting = false;
                    }
                }
                break;
            case 24:
                // Behaviour 24 stops the unit and turns it toward the target, then fires in a way
                // that depends on type.
                faceTarget();
                switch (type) {
                    case 5:
                        direction = 6;
                        if (getAnimIndex() != 4) {
                            setAnim(4, true);
                        }
                        break;
                    // Type 20 fires every 2000 ms, alternating volleys of three sprite 37 variants
                    // (0 to 2) and four (3 to 6) from 50 px above itself. The direction toward the
                    // player, -1 or 1, is passed in each sprite's height. After six volleys
                    // phaseIndex reaches 6, and the default case ends the volleys by setting
                    // subState 1.
                    case 20:
                        direction = 7;
                        if (stateTimer + (2000) < System.currentTimeMillis()) {
                            stateTimer = System.currentTimeMillis();
                            setAnim(5, false);
                            frameIndex = 0;
                            int facing;
                            if (x - screen.player.x > 0) {
                                facing = -1;
                            } else {
                                facing = 1;
                            }
                            switch (phaseIndex) {
                                case 0:
                                case 2:
                                case 4:
                                    Sprite sprite = new Sprite(37, x, y - 50, 0);
                                    sprite.height = facing;
                                    screen.addEntity(sprite);
                                    Sprite sprite2 = new Sprite(37, x, y - 50, 1);
                                    sprite2.height = facing;
                                    screen.addEntity(sprite2);
                                    Sprite sprite3 = new Sprite(37, x, y - 50, 2);
                                    sprite3.height = facing;
                                    screen.addEntity(sprite3);
                                    phaseIndex++;
                                    break;
                                case 1:
                                case 3:
                                case 5:
                                    Sprite sprite4 = new Sprite(37, x, y - 50, 3);
                                    sprite4.height = facing;
                                    screen.addEntity(sprite4);
                                    Sprite sprite5 = new Sprite(37, x, y - 50, 4);
                                    sprite5.height = facing;
                                    screen.addEntity(sprite5);
                                    Sprite sprite6 = new Sprite(37, x, y - 50, 5);
                                    sprite6.height = facing;
                                    screen.addEntity(sprite6);
                                    Sprite sprite7 = new Sprite(37, x, y - 50, 6);
                                    sprite7.height = facing;
                                    screen.addEntity(sprite7);
                                    phaseIndex++;
                                    break;
                                default:
                                    subState = 1;
                                    phaseIndex = 0;
                                    if (getAnimIndex() != 0) {
                                        setAnim(0, true);
                                    }
                                    break;
                            }
                        }
                        break;
                    // Type 21 waits for its jump anim 5 to finish, then plays anim 4 and drops a
                    // sprite 28 at one of two fixed points.
                    case 21:
                        int go = 1;
                        if (getAnimIndex() == 5) {
                            go = 0;
                            if (isLastFrame()) {
                                go = 1;
                                setAnim(4, false);
                            }
                        }
                        if (go == 0) {
                            return;
                        }
                        if (getAnimIndex() != 4) {
                            setAnim(4, false);
                        }
                        switch (MathUtil.randomRange(0, 2)) {
                            case 1:
                                screen.addEntity(new Sprite(28, 1597, 491, 0));
                                break;
                            default:
                                screen.addEntity(new Sprite(28, 1613, 589, 0));
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 21's jump places it at one of four fixed points, facing increasing x at 1550
            // and decreasing x at 1700, and plays anim 5.
            case 25:
                switch (MathUtil.randomRange(0, 3)) {
                    case 0:
                        x = 1550;
                        y = 500;
                        this.flags = 0;
                        break;
                    case 1:
                        x = 1550;
                        y = 580;
                        this.flags = 0;
                        break;
                    case 2:
                        x = 1700;
                        y = 500;
                        this.flags = 1;
                        break;
                    case 3:
                        x = 1700;
                        y = 580;
                        this.flags = 1;
                        break;
                    default:
                        break;
                }
                if (getAnimIndex() != 5) {
                    setAnim(5, false);
                }
                break;
            case 27:
                switch (type) {
                    // Type 16's lunge: at most once per 1000 ms, and only when MathUtil.chance(50)
                    // returns true, it turns to the target and sets blocked, which makes
                    // runBehaviour play anim 6. From frame 5 it moves 35 px per tick toward the
                    // target, and the last frame clears blocked and stops it.
                    case 16:
                        if (stateTimer + (1000) < System.currentTimeMillis() && !blocked) {
                            stateTimer = System.currentTimeMillis();
                            if (MathUtil.chance(50)) {
                                direction = 6;
                                blocked = true;
                                if (targetX > x) {
                                    this.flags = 0;
                                } else {
                                    this.flags = 1;
                                }
                            }
                        } else {
                            if (getAnimIndex() == 6 && isLastFrame()) {
                                blocked = false;
                                velX = 0;
                                break;
                            }
                            if (getAnimIndex() == 6 && frameIndex >= 5) {
                                if (targetX > x) {
                                    this.flags = 0;
                                    velX = 35;
                                } else {
                                    this.flags = 1;
                                    velX = -35;
                                }
                            }
                        }
                        break;
                    // Type 19's summon cycle, with blocked held true. subState 0 idles for 14 s,
                    // then switches to 1 and sets anim 1 on the existing type 38 entity if there
                    // is one. subState 1 plays anim 3 for 6 s, then adds a new type 38 at its
                    // position and returns to 0. During subState 1, checkPlayerHit drains 10
                    // health per overlap.
                    case 19:
                        blocked = true;
                        if (targetX > x) {
                            this.flags = 0;
                        } else {
                            this.flags = 1;
                        }

                        switch (subState) {
                            case 0:
                                if (stateTimer + (14000) < System.currentTimeMillis()) {
                                    stateTimer = System.currentTimeMillis();
                                    subState = 1;
                                    Sprite sprite = screen.findEntityByType((short) 38);
                                    if (sprite != null) {
                                        if (sprite.getAnimIndex() != 1) {
                                            sprite.setAnim(1, false);
                                        }
                                    }
                                    break;
                                } else {
                                    this.attacking = false;
                                    if (getAnimIndex() != 0) {
                                        setAnim(0, true);
                                    }
                                }
                                break;
                            case 1:
                                if (stateTimer + (6000) < System.currentTimeMillis()) {
                                    stateTimer = System.currentTimeMillis();
                                    subState = 0;
                                    screen.addEntity(new Sprite(38, x, y, 0));
                                    break;
                                } else {
                                    if (getAnimIndex() != 3) {
                                        setAnim(3, false);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Type 20 drifts down at velY 2 for 5000 ms from stateTimer, then gets velY
                    // -50 and returns to subState 0 with phaseIndex 0 for a new round of volleys.
                    case 20:
                        if (stateTimer + (5000) < System.currentTimeMillis()) {
                            velY = -50;
                            subState = 0;
                            phaseIndex = 0;
                        } else {
                            velY = 2;
                            moving = false;
                        }
                        break;
                    // Type 23 plays the attack picked in decideBehavior and sets subState back to
                    // 0 when it is done: anim 19 at its last frame, anim 16 from frame 5, and the
                    // 7 to 11 chain after anim 11's last frame.
                    case 23:
                        if (screen.player.x > x) {
                            this.flags = 0;
                        } else {
                            this.flags = 1;
                        }
                        switch (subState) {
                            case 1:
                                if (getAnimIndex() != 19) {
                                    setAnim(19, false);
                                } else {
                                    if (isLastFrame()) {
                                        subState = 0;
                                    }
                                }
                                break;
                            case 2:
                                if (getAnimIndex() != 16) {
                                    setAnim(16, false);
                                } else {
                                    if (frameIndex >= 5) {
                                        subState = 0;
                                        if (getAnimIndex() != 0) {
                                            setAnim(0, true);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if (getAnimIndex() != 7 && getAnimIndex() != 8 && getAnimIndex() != 9
                                        && getAnimIndex() != 10 && getAnimIndex() != 11) {
                                    setAnim(7, false);
                                } else {
                                    if (getAnimIndex() == 7 && isLastFrame()) {
                                        setAnim(8, false);
                                    } else {
                                        if (getAnimIndex() == 8 && isLastFrame()) {
                                            setAnim(9, false);
                                        } else {
                                            if (getAnimIndex() == 9 && isLastFrame()) {
                                                setAnim(10, false);
                                            } else {
                                                if (getAnimIndex() == 10 && isLastFrame()) {
                                                    setAnim(11, false);
                                                } else {
                                                    if (getAnimIndex() == 11 && isLastFrame()) {
                                                        subState = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Chase speed is 5 for types 22 and 23 and 10 for the rest.
            case 28:
                if (type == 22) {
                    chase((byte) 5);
                    break;
                } else {
                    if (type == 23) {
                        if (getAnimIndex() != 1) {
                            setAnim(1, true);
                        }
                        chase((byte) 5);
                        break;
                    }
                }
                chase((byte) 10);
                break;
            case 29:
                switch (type) {
                    // Type 17's volley pattern: while turnLeft is set, the first tick and each
                    // later end of anim 5 fire a sprite 29 (variant 1) 80 px toward lower x and
                    // count it. Once hitCount is 5 it resets and returns to subState 0 at once.
                    // Behaviour 30 below does the same with anim 4, variant 0, 40 px and 4
                    // volleys.
                    case 17:
                        if (turnLeft) {
                            if (getAnimIndex() != 5 || (hitCount < 5 && isLastFrame())) {
                                setAnim(5, false);
                                hitCount++;
                                Sprite sprite = new Sprite(29, x - 80, y, 1);
                                sprite.setAnim(1, false);
                                screen.addEntity(sprite);
                            } else if (hitCount == 5) {
                                turnLeft = false;
                                setAnim(0, true);
                                hitCount = 0;
                                subState = 0;
                            }
                        }
                        break;
                    // Type 22's sweep: velY of -(y - 170) covers the whole gap to y 170 in one
                    // step, so y 200 gives -30. It reverses at x 1400 and 1800 at 10 px per tick
                    // and drops a sprite 31 every 1000 ms.
                    case 22:
                        if (y != 170) {
                            velY = -(y - 170);
                        }
                        if (x < 1400) {
                            turnLeft = false;
                        } else {
                            if (x > 1800) {
                                turnLeft = true;
                            }
                        }

                        if (turnLeft) {
                            velX = -10;
                        } else {
                            velX = 10;
                        }

                        if ((lastSpawnTime + (1000)) < System.currentTimeMillis()) {
                            lastSpawnTime = System.currentTimeMillis();
                            screen.addEntity(new Sprite(31, x, y, 0));
                        }

                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (type) {
                    case 17:
                        if (turnLeft) {
                            if (getAnimIndex() != 4 || (hitCount < 4 && isLastFrame())) {
                                setAnim(4, false);
                                hitCount++;
                                Sprite sprite = new Sprite(29, x - 40, y, 0);
                                sprite.setAnim(0, false);
                                screen.addEntity(sprite);
                            } else if (hitCount == 4) {
                                turnLeft = false;
                                setAnim(0, true);
                                hitCount = 0;
                                subState = 0;
                            }
                        }
                        break;
                    // Type 22's jump, only while the player is at x 1400 or more and once per
                    // phase. It moves 50 px above the player and 50 px to one side: toward lower x
                    // when the player is past x 1850, otherwise at random. It then spawns a sprite
                    // 31, variant 1 or 2, 50 px above itself.
                    case 22:
                        if (screen.player.x < 1400) {
                            return;
                        }
                        if (!turnLeft) {
                            turnLeft = true;
                            int side;
                            if (screen.player.x < 1340) {
                                side = 0;
                            } else {
                                if (screen.player.x > 1850) {
                                    side = 1;
                                } else {
                                    if (MathUtil.randomRange(0, 2) == 0) {
                                        side = 1;
                                    } else {
                                        side = 0;
                                    }
                                }
                            }
                            y = screen.player.y - 50;

                            if (side != 0) {
                                x = screen.player.x - 50;
                            } else {
                                x = screen.player.x + 50;
                            }

                            Sprite sprite;
                            if (side != 0) {
                                x = screen.player.x - 50;
                                sprite = new Sprite(31, x, y - 50, 1);
                            } else {
                                x = screen.player.x + 50;
                                sprite = new Sprite(31, x, y - 50, 2);
                            }
                            screen.addEntity(sprite);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                actionCount++;
                break;
        }
    }

    /**
     * Per-tick update for one unit, in this order: early returns for type 17, bounds refresh,
     * input or AI, hurt recovery, type 18 rage bursts, per-type velocity tweaks, then special
     * moves and energy for the player or hit checks for enemies. After that come movement, the
     * direction state and camera scrolling, then applyAction, which is skipped in stage 3. velX
     * and velY are cleared at the end unless an acceleration is set, so most speeds set here last
     * a single tick.
     */
    public void runBehaviour() {

        if (type == 17) {
            if (screen.stage == 14) {
                return;
            }
        }
        if (type == 17) {
            if (screen.stage == 0) {
                return;
            }
        }
        // Bounds must be current before the overlap tests and canStep calls later in this tick.
        computeBounds();
        if (type == 0) {
            // enemies chase, and coins fly to, where the player stands
            targetX = x;
            targetY = y;
        }
        this.moving = false;
        // Enemies leave the hurt state (topBlocked) when hurt anim 2 ends, but only while the
        // player is neither attacking (direction 6) nor in a special move, so a running chain
        // keeps them stunned.
        if (screen.player.direction != 6 && !screen.player.blocked && type != 0) {
            if (getAnimIndex() == 2 && isLastFrame()) {
                this.topBlocked = false;
            }
        }
        if (!this.topBlocked) {
            if (type == 0) {
                handleInput();
            } else {
                // A boss starts non-solid and becomes solid on the first tick it is on screen.
                // That tick also resets subState to 0 and, for type 17, shotsLeft to 5.
                if (!solid) {
                    if (isOnScreen()) {
                        solid = true;
                        subState = 0;
                        if (type == 17) {
                            shotsLeft = 5;
                        }
                    }
                }
                decideBehavior();
            }
        } else {
            // While hurt, a dead unit just leaves the hurt state, and type 23 recovers as soon as
            // the player stops attacking. Type 19 in anim 3 (summoning) returns without reacting.
            // Other units show hurt anim 2, and type 23 shows anim 23.
            if (this.dead) {
                this.topBlocked = false;
                return;
            }
            if (this.type == 23 && this.topBlocked && !screen.player.attacking) {
                this.topBlocked = false;
            }
            if (!(this.type == 19 && getAnimIndex() == 3)) {
                if (this.type != 23) {
                    if (getAnimIndex() != 2) {
                        setAnim(2, false);
                    }
                } else {
                    if (getAnimIndex() != 23) {
                        setAnim(23, true);
                    }
                }
            } else {
                return;
            }
        }

        // Dead units stop here, except the player, who still runs the death direction, and type
        // 18, whose dead flag only marks a stage pause.
        if (this.dead && type != 18 && type != 0) {
            if (this.waiting) {
                this.waiting = false;
            }
            return;
        }

        // Type 18's rage runs for 14000 ms from stateTimer. Stage 1 drops one sprite 36 at the
        // player's x every 2 s, 7 drops in all. Stage 2 drops pairs 5 px either side at the same
        // times. Stage 3 drops pairs every second, 14 times, while screen.boss is dead. After 14
        // s, if the boss is dead, the rage ends, the boss gets direction 11 and waiting is set.
        if (rageActive) {
            if ((stateTimer + 14000) > System.currentTimeMillis()) {
                switch (phaseIndex) {
                    case 1:
                        for (byte index = 0; index < 14; index += 2) {
                            if ((System.currentTimeMillis() - stateTimer) > (index * (1000))
                                    && !burstFired[index]) {
                                screen.addEntity(new Sprite(36, screen.player.x, 304, 15));
                                burstFired[index] = true;
                            }
                        }
                        break;
                    case 2:
                        for (byte index = 0; index < 14; index += 2) {
                            if ((System.currentTimeMillis() - stateTimer) > (index * (1000))
                                    && !burstFired[index]) {
                                screen.addEntity(new Sprite(36, screen.player.x + 5, 304, 15));
                                screen.addEntity(new Sprite(36, screen.player.x - 5, 304, 15));
                                burstFired[index] = true;
                            }
                        }
                        break;
                    case 3:
                        if (screen.boss == null) {
                            screen.boss = (Unit) screen.findEntityByType((short) 18);
                        }
                        for (byte index = 0; index < 14; index++) {
                            if ((System.currentTimeMillis() - stateTimer) > (index * (1000))
                                    && !burstFired[index] && screen.boss.dead) {
                                screen.addEntity(new Sprite(36, screen.player.x + 5, 304, 15));
                                screen.addEntity(new Sprite(36, screen.player.x - 5, 304, 15));
                                burstFired[index] = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (screen.boss == null) {
                    screen.boss = (Unit) screen.findEntityByType((short) 18);
                }

                if (screen.boss != null) {
                    if (screen.boss.dead) {
                        rageActive = false;
                        screen.boss.direction = 11;
                        screen.boss.waiting = true;
                    }
                }
            }
        }

        // Attacking on the ground pins velX. The player keeps only the chain's drift nudge, and
        // not even that during anim 26. Type 16 keeps its lunge speed.
        if (onGround) {
            if (this.attacking) {
                switch (type) {
                    case 0:
                        if (getAnimIndex() != 26) {
                            this.accelX = 0;
                            this.velX = 0;
                            this.velX += this.drift;
                        }
                        break;
                    case 16:
                        break;
                    default:
                        this.accelX = 0;
                        this.velX = 0;
                        break;
                }
            }
        }

        // Anim 26 pushes 8 px per tick against the facing, which is toward the key that triggered
        // it.
        if ((getAnimIndex() == 26) && onGround) {
            if (this.flags == 1) {
                this.velX += 8;
            } else {
                this.velX -= 8;
            }
        }

        // Diagonal jump speed of 10 per tick the way the player faces, applied again each tick
        // because velX is cleared at the end.
        if (rushing && type == 0) {
            velX += ((flags == 0) ? 10 : (-10));
        }

        // onGround is cleared before movement, so the direction checks below see it true only if
        // this tick's movement sets it again.
        this.onGround = false;

        // Player special moves. Anim 16 subtracts 12 from velY each tick after frame 1 until its
        // last frame. Anim 20's last frame saves the position, starts anim 22, wakes nearby
        // entities, locks the camera and puts the player at the bottom centre of the view. Anim 22
        // restores the saved position each tick and unblocks at its end. Anim 19 rushes 10 px per
        // tick until its last frame. Anim 18 stays blocked until its last frame, and anim 17 stays
        // blocked throughout.
        if (type == 0) {
            if (this.blocked) {
                if (getAnimIndex() == 16) {
                    if (isLastFrame()) {
                        this.blocked = false;
                    } else {
                        this.blocked = true;
                        if (frameIndex > 1) {
                            velY -= 12;
                        }
                    }
                } else {
                    if (screen.player.getAnimIndex() == 20) {
                        if (isLastFrame()) {
                            savedX = (short) screen.player.x;
                            savedY = (short) screen.player.y;
                            screen.player.setAnim(22, false);
                            screen.wakeNearbyEntities();
                            screen.lockCamera();
                            screen.player.x = (screen.cameraX + (engine.screenWidth / 2));
                            screen.player.y = (screen.cameraY + (engine.screenHeight));
                        }
                    } else if (screen.player.getAnimIndex() == 22) {
                        screen.player.x = savedX;
                        screen.player.y = savedY;
                        screen.centerCamera();
                        if (isLastFrame()) {
                            screen.player.blocked = false;
                        }
                    } else if (screen.player.getAnimIndex() == 19) {
                        if (isLastFrame()) {
                            screen.player.blocked = false;
                        } else {
                            screen.player.blocked = true;
                            if (screen.player.flags == 0) {
                                screen.player.velX = 10;
                            } else if (screen.player.flags == 1) {
                                screen.player.velX = -10;
                            }
                        }
                    } else if (screen.player.getAnimIndex() == 18) {
                        if (isLastFrame()) {
                            screen.player.blocked = false;
                        } else {
                            screen.player.blocked = true;
                        }
                    } else {
                        screen.player.blocked = false;
                        if (screen.player.getAnimIndex() == 17) {
                            screen.player.blocked = true;
                        }
                    }
                }
            }
            // Adds one energy point per 100 ms, up to maxEnergy. The timestamp only moves when a
            // point is added, so after time spent at full energy the first point after spending
            // arrives at once.
            if (((energyRegenTime + (100)) < System.currentTimeMillis())) {
                if (this.energy < maxEnergy) {
                    this.energy++;
                    if (this.energy > maxEnergy) {
                        this.energy = maxEnergy;
                    }
                    energyRegenTime = System.currentTimeMillis();
                }
            }

            // comboStart is rearmed on each player tick so checkPlayerHit counts at most one hit
            // per tick; comboCount resets after more than 10 player ticks without a counted hit.
            comboStart = true;
            if (comboActive) {
                comboTimer++;
                if (comboTimer > 10) {
                    comboCount = 0;
                }
            }

        } else {
            // Enemy side: first the player's hits on this unit, then this unit's own attack
            // animation, then contact damage to the player.
            int go = 1;
            checkPlayerHit();
            // takeDamage calls screen code (checkRewards, handleAction), and the tick stops if
            // that leaves no player.
            if (screen.player == null) {
                return;
            }
            if (this.attacking || this.blocked) {
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 18:
                    case 20:
                    case 22:
                        if (this.topBlocked) {
                            break;
                        }
                        int proceed = 1;
                        // Type 22 attacks only on part of a 52-tick cycle: attackPhase 30 to 51
                        // shows anim 4, 0 to 29 shows walk anim 1, and 51 wraps back to 0.
                        if (type == 22) {
                            if (attackPhase > 50) {
                                attackPhase = 0;
                            } else {
                                if (attackPhase < 30) {
                                    proceed = 0;
                                }
                            }
                            attackPhase++;
                        }

                        if (proceed != 0) {
                            // Melee attack: anim 4 plays once, and its last frame ends attacking.
                            if (getAnimIndex() != 4) {
                                setAnim(4, false);
                            } else {
                                if (isLastFrame()) {
                                    this.attacking = false;
                                }
                            }
                        } else {
                            setAnim(1, true);
                        }

                        // Type 11 attacks at range. Each attack adds one sprite 30 placed 50 px
                        // from the player, on the lower-x side when this unit faces increasing x,
                        // and ends the attack at once.
                        if (type == 11) {
                            Sprite sprite;
                            if (this.flags == 0) {
                                sprite = new Sprite(30, screen.player.x - 50, screen.player.y, this.typeId);
                                sprite.setAnim(0, false);
                                screen.addEntity(sprite);
                                sprite.flags = 0;
                            } else {
                                sprite = new Sprite(30, screen.player.x + 50, screen.player.y, this.typeId);
                                sprite.setAnim(0, false);
                                screen.addEntity(sprite);
                                sprite.flags = 1;
                            }
                            this.attacking = false;
                        }
                        break;
                    // Type 16 recovers from a hit at once while attacking or lunging, playing anim
                    // 6 for the lunge and anim 4 otherwise.
                    case 16:
                        if (this.topBlocked) {
                            this.topBlocked = false;
                        }
                        if (this.blocked) {
                            if (getAnimIndex() != 6) {
                                setAnim(6, false);
                            }
                        } else {
                            if (getAnimIndex() != 4) {
                                setAnim(4, true);
                            }
                        }
                        break;

                    case 19:
                        // While type 19 summons (blocked), the rest of the tick is skipped, so it
                        // neither moves nor deals contact damage.
                        if (this.blocked) {
                            return;
                        }
                        if (this.topBlocked) {
                            this.topBlocked = false;
                        }
                        if (getAnimIndex() != 5) {
                            setAnim(5, true);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Type 11 returns to walk anim 1 after its attack or hurt animation ends.
                if (this.type == 11 && (getAnimIndex() == 4 || getAnimIndex() == 2) && isLastFrame()) {
                    if (getAnimIndex() != 1) {
                        setAnim(1, true);
                    }
                }
            }

            damagePlayerOnContact();

            switch (type) {
                case 17:
                    // Overlapping type 17 pushes the player 10 px toward lower x on each tick of
                    // overlap.
                    if (boundsOverlap(this.bounds, screen.player.bounds)) {
                        screen.player.x -= 10;
                    }
                    break;
                default:
                    break;
            }
        }

        // Frozen units skip moveWithCollision but still move by velX and velY below.
        if (this.type != 0) {
            if (!this.frozen) {
                moveWithCollision();
            }
        } else {
            // The 500 ms camera window outlasts the 20 ms downward move, so the view keeps
            // following for a while after that move ends.
            if (lastSwingTime + 20 < System.currentTimeMillis()) {
                if (!this.frozen) {
                    moveWithCollision();
                }
            } else {
                y += 16;
            }
            if (lastSwingTime + 500 >= System.currentTimeMillis()) {
                screen.centerCamera();
            }
        }

        // Direction state, highest priority first: death 9, hurt 8, then ground states (walk 1,
        // attack 6, slam landing, idle 0, dash 10), then air states. Type 18 in direction 11
        // instead plays anim 6 and leaves its pause when that anim ends.
        if (this.dead) {
            if (type == 18 && this.direction == 11) {
                if (getAnimIndex() == 6 && isLastFrame()) {
                    this.dead = false;
                } else if (getAnimIndex() != 6) {
                    setAnim(6, false);
                }
            } else {
                direction = 9;
            }
        } else if (this.topBlocked) {
            if (type == 0) {
                this.moving = false;
                this.attacking = false;
                this.dashing = false;
                this.accelX = 0;
            }
            // Health is checked here, in the hurt state, so a unit at 0 or below becomes dead on
            // the tick it is knocked back.
            if (width <= 0) {
                dead = true;
            }
            direction = 8;
        } else if (onGround) {
            if (this.guarding) {
                this.guarding = false;
            }
            this.bottomBlocked = false;
            if (!this.attacking && moving) {
                direction = 1;
            } else {
                if (this.attacking) {
                    direction = 6;
                } else {
                    // Landing from the air slam (anim 17) switches to anim 18.
                    if (blocked) {
                        if (getAnimIndex() == 17) {
                            setAnim(18, true);
                        }
                    } else {
                        direction = 0;
                    }
                }
            }
            if (this.dashing) {
                direction = 10;
            }

            if (type == 0) {
                rushing = false;
                if (waitState) {
                    attackCounter = 0;
                    attackStage = 0;
                    direction = 5;
                    screen.centerCamera();
                    waitState = false;
                    this.attacking = false;
                }

                if (this.dashing) {
                    direction = 10;
                }
            }
        } else {
            // In the air the player cannot dash. An air attack sets guarding and stops velX, and
            // the slam forces velY to 50.
            if (type == 0) {
                if (this.attacking) {
                    this.velX = 0;
                    if (!this.guarding) {
                        this.guarding = true;
                    }
                }
                this.dashing = false;
                this.historyIndex = 0;
                this.accelX = 0;
                if (this.getAnimIndex() == 17) {
                    this.velY = 50;
                }
            }

            // Jump state machine on attackStage and attackCounter. In stage 1, direction is 2
            // while rising, and a velY between -15 and 0 is cut to 0. The first tick not rising
            // gives a -15 hop with the flip (direction 3) and sets the counter to 1, and the
            // flip's anim 5 ends in a fall (4). Stage 2, from a second press, can add a -30 boost
            // once the counter is 1. Direction 5 is left untouched.
            if (this.direction == 3) {
                if (this.getAnimIndex() == 5) {
                    if (isLastFrame()) {
                        if (attackStage == 1 && attackCounter == 1) {
                            this.direction = 4;
                        } else {
                            if (attackStage == 2 && attackCounter == 1) {
                                this.velY = -30;
                                this.direction = 2;
                            }

                        }
                    }
                }
            } else {
                if (this.direction == 5) {
                    return;
                } else {
                    if (attackStage == 1 && this.velY < 0 && attackCounter == 0) {
                        pendingSwing = false;
                        this.direction = 2;
                        if (this.velY >= -15) {
                            this.velY = 0;
                        }
                    } else {
                        if (attackStage == 2 && this.velY < 0 && attackCounter == 1) {
                            this.direction = 2;
                            if (this.velY >= -15) {
                                this.velY = 0;
                                pendingSwing = true;
                            }
                        } else {
                            if (attackStage == 1 && this.velY >= 0 && attackCounter == 0) {
                                this.direction = 3;
                                attackCounter++;
                                this.velY = -15;
                            } else {
                                if (attackStage == 2 && attackCounter == 0 && this.velY >= 0) {
                                    this.direction = 3;
                                    this.velY = -15;
                                    attackCounter++;
                                } else {
                                    if (attackStage == 2 && attackCounter == 1 && this.velY < 0) {
                                        this.direction = 2;
                                        attackCounter++;
                                        this.velY = -30;
                                    } else {
                                        if (attackStage == 2 && attackCounter == 1 && pendingSwing == false) {
                                            this.direction = 2;
                                            attackCounter++;
                                            this.velY = -30;
                                        } else {
                                            if (attackStage == 2 && this.velY < 0) {
                                                this.direction = 2;
                                                if (this.velY >= -15) {
                                                    this.velY = 0;
                                                }
                                            } else {
                                                if (attackStage == 1 && this.velY < 0) {
                                                    this.direction = 2;
                                                    if (this.velY >= -15) {
                                                        this.velY = 0;
                                                    }
                                                } else {
                                                    if (attackStage == 2 && attackCounter == 2 && this.velY > 0) {
                                                        this.direction = 4;
                                                    } else {
                                                        if (velY < 0) {
                                                            this.direction = 2;
                                                        } else {
                                                            this.direction = 4;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // An air attack keeps direction 6 and holds velY at 0, except during anims 14 and 16,
            // so the player hangs in the air while swinging.
            if (this.attacking) {
                this.direction = 6;
                if (getAnimIndex() != 14 && getAnimIndex() != 16) {
                    this.velY = 0;
                }
            }
        }

        // Camera follow: screen.tryMove scrolls by the player's velocity only when the player is
        // past the middle of the screen in that direction, judged from lastDx and lastDy.
        if (type == 0) {
            targetX = this.x;
            targetY = this.y;
            if (this.velX > 0) {
                if (this.lastDx > (engine.screenWidth / 2)) {
                    screen.tryMove(velX, 0);
                }
            } else {
                if (this.velX < 0) {
                    if (this.lastDx < (engine.screenWidth / 2)) {
                        screen.tryMove(velX, 0);
                    }
                }
            }
            if (this.velY > 0) {
                if (this.lastDy > (engine.screenHeight / 2)) {
                    screen.tryMove(0, velY);
                }
            } else {
                if (this.velY < 0) {
                    if (this.lastDy < (engine.screenHeight / 2)) {
                        screen.tryMove(0, velY);
                    }
                }
            }
        }

        // Position moves by velocity. The velocities are then zeroed unless an acceleration is
        // set, so most speeds act as one-tick steps, while a dash (accelX set) keeps its speed.
        this.x += this.velX;
        this.y += this.velY;
        if (this.accelY == 0) {
            this.velY = 0;
        }
        if (this.accelX == 0) {
            this.velX = 0;
        }

        // applyAction, which turns direction into animations, is skipped in stage 3.
        if (screen.stage != 3) {
            applyAction();
        }
    }

    // knocks the player back and deals contact damage when touching this unit
    private void damagePlayerOnContact() {
        // Runs on every tick of overlap. The unit steps 2 px and the player is shoved 10 px the
        // way the unit faces, turned to face the other way, and set hurt. The player loses
        // attackPower - defense, floored at 0, so 60 against 20 takes 40. No damage is taken once
        // width is already below 0.
        if (type != 0 && overlapsAnyBox(screen.player)) {
            if (this.flags == 0) {
                this.velX = 2;
                screen.player.flags = 1;
                screen.player.velX += 10;
            } else if (this.flags == 1) {
                this.velX = -2;
                screen.player.flags = 0;
                screen.player.velX -= 10;
            }
            screen.player.topBlocked = true;
            int damage = this.attackPower - screen.player.defense;
            if (damage <= 0) {
                damage = 0;
            }
            if (screen.player.width >= 0) {
                screen.player.width -= damage;
            }
        }
    }

    /**
     * Handles the player's attack boxes overlapping this unit, once per tick while they overlap.
     * It knocks the unit 10 px the way the player faces (type 17 does not move), puts it in the
     * hurt state and applies damage. A normal hit lands when the player is not blocked; during
     * anims 16, 18 and 19 the hit is boosted and knocks the unit farther. Other blocked animations
     * deal no damage here.
     */
    private void checkPlayerHit() {
        if (!this.dead && screen.player.overlapsAnyBox(this)) {
            // Type 19 is not hurt while summoning. Instead the overlap costs the player 10 health,
            // or kills the player if 10 or less remains.
            if (type == 19) {
                if (subState == 1) {
                    if (screen.player.width > 10) {
                        screen.player.width -= 10;
                    } else {
                        screen.player.dead = true;
                    }
                    return;
                }
            }
            // The late chain swings (chainActive) and anim 11 also mark the unit bottomBlocked.
            if (chainActive) {
                bottomBlocked = true;
            }

            if (type != 17) {
                if (screen.player.flags == 0) {
                    this.flags = 1;
                    this.velX += 10;
                } else {
                    this.flags = 0;
                    this.velX -= 10;
                }
            } else {
                this.flags = 0;
            }
            if (screen.player.getAnimIndex() == 11) {
                bottomBlocked = true;
            }

            this.topBlocked = true;

            if (!screen.player.blocked) {
                takeDamage(false);
                if (screen.player == null) return;
            } else {
                if (screen.player.getAnimIndex() == 16 ||
                        screen.player.getAnimIndex() == 18) {

                    takeDamage(true);

                    if (screen.player == null) return;

                    if (type != 17) {
                        if (screen.player.flags == 0) {
                            this.flags = 1;
                            this.velX += 10;
                            this.velY -= 5;
                        } else {
                            this.flags = 0;
                            this.velX -= 10;
                            this.velY -= 5;
                        }
                    }
                } else {
                    if (screen.player.getAnimIndex() == 19) {
                        takeDamage(true);

                        if (screen.player == null) return;

                        if (type != 17) {
                            if (screen.player.flags == 0) {
                                this.flags = 1;
                                this.velX += 15;
                            } else {
                                this.flags = 0;
                                this.velX -= 15;
                            }
                        }
                    }
                }
            }
            // Counts at most one combo hit per player tick; see comboStart.
            if (comboStart) {
                comboStart = false;
                comboActive = true;
                comboCount++;
                comboTimer = 0;
            }
        }
    }

    /**
     * Applies one hit from the player. With z false it is a normal hit: attackPower - defense,
     * floored at 0, and doubled when MathUtil.chance(maxDelay / 20) is true, so 50 - 20 gives 30,
     * or 60 on a crit. With z true, defense is ignored: 1.5 times attackPower for anims 20 and 22,
     * 1.2 times for 17 and 18, and 1 times otherwise, giving 75, 60 or 50 from 50. Such a hit
     * always shows as a crit.
     */
    public void takeDamage(boolean z) {
        int extra = 0;
        boolean critical;
        int damage;
        if (!z) {
            critical = MathUtil.chance(screen.player.maxDelay / 20);
            damage = screen.player.attackPower - defense;
            if (damage <= 0) {
                damage = 0;
            }
            if (critical) {
                damage = damage << 1;
            }
        } else {
            if (screen.player.getAnimIndex() == 20 || screen.player.getAnimIndex() == 22) {
                damage = (int) (screen.player.attackPower * 1.5);
            } else {
                if (screen.player.getAnimIndex() == 17 || screen.player.getAnimIndex() == 18) {
                    damage = (int) (screen.player.attackPower * 1.2);
                } else {
                    damage = screen.player.attackPower;
                }
            }
            critical = true;
        }
        this.width -= damage;
        clearHitFlags();

        // Type 18 has stage gates at 80, 60 and 40 percent of maxHealth. Crossing one raises
        // phaseIndex, starts the pause by setting dead, restarts stateTimer and clears the burst
        // markers. Only one gate can pass per hit: with maxHealth 1000, a hit from 1000 to 500
        // moves to stage 1 now and stage 2 on the next hit.
        if (type == 18 && !dead) {
            switch (phaseIndex) {
                case 0:
                    if (this.width < (this.maxHealth * 0.8)) {
                        phaseIndex = 1;
                        dead = true;
                        stateTimer = System.currentTimeMillis();
                        clearBurst();
                    }
                    break;
                case 1:
                    if (this.width < (this.maxHealth * 0.6)) {
                        phaseIndex = 2;
                        dead = true;
                        stateTimer = System.currentTimeMillis();
                        clearBurst();
                    }
                    break;
                case 2:
                    if (this.width < (this.maxHealth * 0.4)) {
                        phaseIndex = 3;
                        dead = true;
                        stateTimer = System.currentTimeMillis();
                        clearBurst();
                    }
                    break;
                default:
                    break;
            }
        }
        // On a kill, in order: effects, score and reward checks, task progress, then experience to
        // the player; a unit at subtype 99 or more instead sets the player's reward to
        // levelThreshold - 1. Then comes any level-up with a full heal, and last the item drop
        // when itemId is not -1.
        if (this.width <= 0) {
            spawnExplosion();
            score++;
            screen.checkRewards((byte) 0);
            dead = true;
            moving = false;
            this.attacking = false;
            this.dashing = false;
            TaskTable.advanceTask(type, TaskTable.findTaskFor(type));
            if (this.subtype < 99) {
                screen.player.reward += this.reward;
            } else {
                screen.player.reward = levelThreshold - 1;
            }
            spawnBubble();
            if (checkLevelUp()) {
                screen.player.updateStats(false);
                screen.player.width = screen.player.maxHealth;
                spawnPoof();
            }
            if (this.itemId != -1) {
                screen.handleAction(this.itemId, -1, this);
            }
        }
        // Floating text style 2 marks a crit and style 3 a normal hit.
        if (critical) {
            spawnFloatingText(damage, (byte) 2, false);
        } else {
            spawnFloatingText(damage, (byte) 3, false);
        }
    }

    /**
     * Clears every rage burst marker so the next stage's bursts spawn again.
     */
    private static void clearBurst() {
        for (byte index = 0; index < 14; index++) {
            if (burstFired[index]) {
                burstFired[index] = false;
            }
        }
    }

    /**
     * Turns surplus experience into levels, recursing to take several at once. Level 1 with reward
     * 70 and threshold 20 becomes level 2 with 50 left; 50 is not above the new threshold of 55,
     * so it stops and returns true. A reward equal to the threshold does not level up. At level 99
     * or more, reward is set to threshold - 1 unless it equals the threshold, and the method
     * returns false. It always works on screen.player.
     */
    public boolean checkLevelUp() {
        if (screen.player.subtype >= 99) {
            if (screen.player.reward != levelThreshold) {
                screen.player.reward = levelThreshold - 1;
            }
            return false;
        } else {
            if (screen.player.reward > levelThreshold) {
                screen.player.reward -= levelThreshold;
                screen.player.subtype++;
                levelThreshold = 20 + (((int) screen.player.subtype) - 1) * 35;
                checkLevelUp();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true on every ticks-th call and restarts the count; with 30 it is true on calls 30,
     * 60 and 90.
     */
    public boolean hasElapsed(int ticks) {
        tickCounter++;
        if (tickCounter >= ticks) {
            tickCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Ignored during direction 5. On the ground it starts stage 1 with velY -30. In the air during
     * stage 1 it only raises the stage to 2, which the airborne code in runBehaviour turns into a
     * boost. Further presses do nothing.
     */
    public void requestJump() {
        if (this.direction == 5) {
            return;
        }
        if (this.onGround) {
            attackStage = 1;
            attackCounter = 0;
            this.velY = -30;
        } else {
            if (attackStage == 1) {
                attackStage = 2;
            }
        }
    }

    /**
     * Maps the direction set in runBehaviour to animations, and also runs the attack chain (6),
     * the knockback (8), death (9) and the end of a dash (10). Most cases call setAnim only when
     * the animation differs, so a looping animation is not restarted every tick.
     */
    private void applyAction() {
        switch (this.direction) {
            case 0: // idle
                switch (type) {
                    case 0:
                        if (!this.blocked) {
                            // Anim 15, the follow-through after an air swing, plays to its end
                            // before idle, with the camera recentred in the meantime.
                            if (getAnimIndex() == 15) {
                                if (isLastFrame()) {
                                    setAnim(0, true);
                                }
                                screen.centerCamera();
                            } else if (getAnimIndex() != 0) {
                                setAnim(0, true);
                            }
                        }
                        break;
                    // These types set their idle animation in decideBehavior.
                    case 5:
                    case 17:
                    case 21:
                    case 23:
                        break;
                    default:
                        if (getAnimIndex() != 0) {
                            setAnim(0, true);
                        }
                        break;
                }
                break;
            case 1:
                if (getAnimIndex() != 1) {
                    setAnim(1, true);
                }
                break;
            case 2:
                switch (type) {
                    case 0:
                        if (!this.blocked) {
                            if (getAnimIndex() != 2) {
                                setAnim(2, true);
                            }
                        }
                        break;
                    default:
                        if (getAnimIndex() != 0) {
                            setAnim(0, true);
                        }
                        break;
                }
                break;
            // Direction 3 is the jump flip, anim 5.
            case 3:
                if (type == 0) {
                    if (!this.blocked) {
                        if (getAnimIndex() != 5) {
                            setAnim(5, true);
                        }
                    }
                }
                break;
            case 4:
                switch (type) {
                    case 0:
                        if (this.blocked) {
                            return;
                        }
                        if (getAnimIndex() != 3) {
                            setAnim(3, true);
                        }

                        break;
                    // Types 11, 17 and 21 keep their animation while falling, and type 20 keeps
                    // its firing anim 5.
                    case 11:
                    case 17:
                    case 21:
                        break;
                    default:
                        if (type == 20) {
                            if (getAnimIndex() == 5) {
                                return;
                            }
                        }
                        if (getAnimIndex() != 0) {
                            setAnim(0, true);
                        }
                        break;
                }
                break;
            // Direction 5 is the player's landing. After a slam (anim 18) it pushes velY by 30 and
            // resets the camera until the last frame. Anim 4 or a blocked move returns to idle at
            // its last frame. An air swing (14) goes on to anim 15, anim 26 is left alone, and
            // anything else becomes anim 4.
            case 5:
                switch (type) {
                    case 0:
                        if (getAnimIndex() == 18) {
                            screen.cameraReset = true;
                            velY += 30;
                            if (isLastFrame()) {
                                direction = 0;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            if (getAnimIndex() == 4 || this.blocked) {
                                if (isLastFrame()) {
                                    setDirection((byte) 0);
                                }
                            } else {
                                if (getAnimIndex() == 26) {
                                    break;
                                }
                                if (getAnimIndex() != 14) {
                                    setAnim(4, true);
                                } else {
                                    setAnim(15, false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Player attack chain. drift is cleared on every tick here and only set when a swing
            // ends, so runBehaviour adds it to velX once: an 8 px nudge at each swing change and
            // 12 px for the last ground swing.
            case 6:
                switch (type) {
                    case 0:
                        this.drift = 0;
                        chainActive = false;
                        if (!onGround) {
                            if (getAnimIndex() == 14) {
                                velY = velY + 50;
                            }
                            // A queued first press starts anim 12 in the air or anim 7 on the
                            // ground, before any last-frame check.
                            if (queuedAttack) {
                                setAnim(12, false);
                                queuedAttack = false;
                                waitState = false;
                                break;
                            }
                            // At a swing's last frame one queued step is used up. Air swings go
                            // 12, 13, 14 and ground swings go 7 to 11; a count that reaches 0 ends
                            // the attack.
                            if (isLastFrame()) {
                                comboStep--;
                                if (comboStep > 0) {
                                    switch (getAnimIndex()) {
                                        case 12:
                                            setAnim(13, false);
                                            if (flags == 0) {
                                                drift = 8;
                                            } else {
                                                drift = -8;
                                            }
                                            break;
                                        case 13:
                                            setAnim(14, false);
                                            if (flags == 0) {
                                                drift = 8;
                                            } else {
                                                drift = -8;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    this.attacking = false;
                                    break;
                                }
                            }
                        } else {
                            if (queuedAttack) {
                                setAnim(7, false);
                                queuedAttack = false;
                                waitState = false;
                                break;
                            }
                            if (isLastFrame()) {
                                comboStep--;
                                if (comboStep > 0) {
                                    switch (getAnimIndex()) {
                                        case 7:
                                            setAnim(8, false);
                                            if (flags == 0) {
                                                drift = 8;
                                            } else {
                                                drift = -8;
                                            }
                                            break;
                                        case 8:
                                            setAnim(9, false);
                                            if (flags == 0) {
                                                drift = 8;
                                            } else {
                                                drift = -8;
                                            }
                                            break;
                                        case 9:
                                            setAnim(10, false);
                                            chainActive = true;
                                            if (flags == 0) {
                                                drift = 8;
                                            } else {
                                                drift = -8;
                                            }
                                            break;
                                        // For the last ground swing, drift is +12 when flags is 1
                                        // and -12 otherwise.
                                        case 10:
                                            setAnim(11, false);
                                            chainActive = true;
                                            if (flags == 1) {
                                                drift = 12;
                                            } else {
                                                drift = -12;
                                            }
                                            break;
                                        case 11:
                                            // After anim 11 the chain ends even if steps are still
                                            // queued.
                                            comboStep = 0;
                                            this.attacking = false;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    this.attacking = false;
                                    break;
                                }
                            }
                        }
                    default:
                        break;
                }
                break;
            // Player knockback. In the light form the player is pushed 4 px against the facing for
            // two ticks with anim 23, and the third tick ends it. When bottomBlocked is set,
            // attackSequence plays the longer knockback instead.
            case 8:
                switch (type) {
                    case 0:
                        if (!bottomBlocked) {
                            if (sequenceStep < 2) {
                                sequenceStep++;
                                if (flags == 0) {
                                    velX = -4;
                                } else {
                                    velX = 4;
                                }
                            } else {
                                sequenceStep = 0;
                                topBlocked = false;
                            }
                            setAnim(23, true);
                        } else {
                            attackSequence(23, 23, 21);
                        }
                        break;
                    default:
                        break;
                }

                break;
            case 9: // death
                switch (type) {
                    // The player's death anim 21 ends the level at its last frame: levelActive is
                    // set true, flags are cleared and the state manager moves to state 6.
                    case 0:
                        if (getAnimIndex() != 21) {
                            setAnim(21, false);
                        } else {
                            if (isLastFrame()) {
                                screen.levelActive = true;
                                screen.player.clearFlags();
                                engine.stateManager.changeState((short) 6);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        // Ordinary enemies play anim 5 once, with sparks if sparksEnabled is set,
                        // and clear waiting at its end.
                        if (getAnimIndex() != 5) {
                            setAnim(5, false);
                            if (sparksEnabled) {
                                spawnSparks(1);
                            }
                        } else {
                            if (isLastFrame()) {
                                this.waiting = false;
                            }
                        }
                        break;
                    case 16:
                        if (getAnimIndex() != 5) {
                            setAnim(5, false);
                        }
                        break;
                    case 18:
                        if (getAnimIndex() != 5) {
                            setAnim(5, false);
                        }
                        break;
                    default:
                        if (sparksEnabled) {
                            spawnSparks(1);
                        }
                        break;
                }

                break;
            // Dash: anim 6 plays while velX still points the facing way; once accelX has worn it
            // down to zero or past it, the dash stops.
            case 10:
                switch (type) {
                    case 0:
                        if (this.flags == 0) {
                            if (this.velX > 0) {
                                if (this.velX >= 5) {
                                    if (getAnimIndex() != 6) {
                                        setAnim(6, true);
                                    }
                                } else {
                                    if (getAnimIndex() != 6) {
                                        setAnim(6, true);
                                    }
                                }
                            } else {
                                this.dashing = false;
                                this.accelX = 0;
                                this.velX = 0;
                            }
                        } else {
                            if (this.velX < 0) {
                                if (this.velX <= -5) {
                                    if (getAnimIndex() != 6) {
                                        setAnim(6, true);
                                    }
                                } else {
                                    if (getAnimIndex() != 6) {
                                        setAnim(6, true);
                                    }
                                }
                            } else {
                                this.dashing = false;
                                this.accelX = 0; // stop movement
                                this.velX = 0;
                                this.historyIndex = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Longer knockback over at least seven ticks, moving against the facing. Step 0 stops vertical
     * motion and steps 4 px with startAnim. Steps 1 and 2 move 12 px with dashAnim, and steps 3 to
     * 5 move 12 px with endAnim. Step 6 drifts 5 px until on the ground, then ends the hurt state.
     */
    private void attackSequence(int startAnim, int dashAnim, int endAnim) {
        switch (sequenceStep) {
            case 0:
                velY = 0;
                setAnim(startAnim, true);
                sequenceStep++;
                if (this.flags == 0) {
                    velX = -4;
                } else {
                    velX = 4;
                }
                break;
            case 1:
            case 2:
                setAnim(dashAnim, true);
                sequenceStep++;
                if (this.flags == 0) {
                    velX = -12;
                } else {
                    velX = 12;
                }
                break;
            case 3:
            case 4:
            case 5:
                setAnim(endAnim, true);
                if (this.flags == 0) {
                    velX = -12;
                } else {
                    velX = 12;
                }
                sequenceStep++;
                break;
            case 6:
                setAnim(endAnim, true);
                if (onGround) {
                    sequenceStep = 0;
                    topBlocked = false;
                } else {
                    if (this.flags == 0) {
                        velX = -5;
                    } else {
                        velX = 5;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds three type 62 sparks per count, placed around the player rather than this unit. One
     * flies up toward higher x, one starts 25 px toward lower x and flies up toward lower x, and
     * one flies straight up. Each later index starts 5 px farther out and moves 2 px faster. width
     * is set to 1 after each sprite is added.
     */
    public static void spawnSparks(int count) {
        for (byte index = 0; index < count; index++) {
            Sprite sprite = new Sprite();
            sprite.type = 62;
            sprite.x = screen.player.x + (index * 5);
            sprite.y = screen.player.y - (index * 5);
            sprite.setAnim(0, true);
            sprite.animation = screen.sprites[3];
            sprite.velX = 20 + (index * 2);
            sprite.velY = -20 - (index * 2);
            screen.addEntity(sprite);
            sprite.width = 1;

            sprite = new Sprite();
            sprite.type = 62;
            sprite.x = screen.player.x - 25 - (index * 5);
            sprite.y = screen.player.y - (index * 5);
            sprite.setAnim(0, true);
            sprite.animation = screen.sprites[3];
            sprite.velX = -25 - (index * 2);
            sprite.velY = -25 - (index * 2);
            screen.addEntity(sprite);
            sprite.width = 1;

            sprite = new Sprite();
            sprite.type = 62;
            sprite.x = screen.player.x;
            sprite.y = screen.player.y;
            sprite.setAnim(0, true);
            sprite.animation = screen.sprites[3];
            sprite.velY = -25;
            screen.addEntity(sprite);
            sprite.width = 1;
        }
    }


}
