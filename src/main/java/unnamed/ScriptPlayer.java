/*
 * Plays timed byte-coded scripts. loadScripts splits a packed buffer into per-script blocks and
 * records where each block's keyframes start, resetScripts rewinds every block, and startScript
 * arms one script. runScripts is called once per tick and advances every armed script. Each block
 * drives the camera, an entity from GameScreen, or an actor that the script owns in the actors
 * list, through keyframes whose commands act when the script's tick counter reaches them. A script
 * stops once all of its blocks are used up, which clears the actors and the GameScreen flash
 * state.
 */
package unnamed;

public class ScriptPlayer implements GameConstants,ItemTable {
	/**
	 * Set only by applyMode, and reset to 0 by stopScript.
	 */
	public static int pendingMode;


	public static boolean scriptWaiting;

	public static byte[][][] scriptBlocks;
	public static short[] scriptIds;
	/**
	 * Tick counter for each script. It is -1 after a reset, -2 after stopScript, and 0 or more
	 * while the script runs; runScripts skips any negative entry.
	 */
	public static short[] scriptTimers;
	/**
	 * Offset of the next keyframe inside each block, counted from the start of the block.
	 */
	public static int[][] scriptPos;
	public static boolean scriptsPaused;
	/**
	 * Starting size of actors. addActor doubles both this value and the array whenever the array
	 * is full.
	 */
	public static int actorCapacity = 10;
	public static Sprite[] actors;
	public static int actorCount;
	static {
		ScriptPlayer.actors = new Sprite[ScriptPlayer.actorCapacity];
	}
	/**
	 * Acts only when mapH is 2, and runScripts passes the argument count as mapH, so only commands
	 * 35 and 38 reach the switch. Values of viewW other than 0, 1 and 2 leave pendingMode
	 * unchanged.
	 */
	public static void applyMode(final int viewW, final int viewH, final int mapW, final int mapH) {
		if (mapH!=1&&mapH==2) {
			switch (viewW) {
			case 0: {
				ScriptPlayer.pendingMode = GameEngine.screenHeight>>1;
				break;
			}
			case 1: {
				ScriptPlayer.pendingMode = 35;
				break;
			}
			case 2: {
				ScriptPlayer.pendingMode = 0;
				break;
			}
			}
		}
	}

	public static void runScripts() {
		if (ScriptPlayer.scriptsPaused)
			return;
		// Kept across blocks and scripts. A target found by commands 34 to 36 is used up by the
		// check in the 37 to 39 branch that follows.
		Sprite commandTarget = null;
		for (int i = 0; i<ScriptPlayer.scriptIds.length; ++i) {
			if (ScriptPlayer.scriptTimers[i]>=0) {
				boolean finished = true;
				final byte[][] blocks = ScriptPlayer.scriptBlocks[i];
				// The post-increment means this tick works with the old value, so the first tick
				// after startScript sees timer 0.
				final short timer = ScriptPlayer.scriptTimers[i]++;
				for (int j = 0; j<blocks.length; ++j) {
					Sprite sprite = null;
					int headerPos = 0;
					final byte[] block = blocks[j];
					// The last two bytes of each block hold the keyframe start offset, so a
					// position at or past length-2 means the block has run all of its keyframes.
					if (ScriptPlayer.scriptPos[i][j]<block.length-2) {
						final byte blockType = block[headerPos++];
						// second header byte is not used here
						headerPos++;
						switch (blockType) {
						case 2: {
							final int entityId = (block[headerPos]&0xFF)+((block[headerPos+1]&0xFF)<<8);
							headerPos+=2;
							sprite = GameScreen.findEntityAt(entityId);
							break;
						}
						case 3: {
							// The key packs the block's signed 16-bit id into the high half, the
							// script index into bits 8 to 15 and the block index into the low
							// byte. For id 5, script 1 and block 2, the key is 0x50102.
							final int actorKey = ((((short)((block[headerPos]&0xFF)+((block[headerPos+1]&0xFF)<<8)))<<16)+(i<<8)+j);
							sprite = findActor(actorKey);
							if (sprite==null) {
								sprite = new Sprite();
								sprite.typeId = actorKey;
								sprite.mirrored = false;
								addActor(sprite);
							}
							headerPos+=2;
							break;
						}
						}
						int pos = ScriptPlayer.scriptPos[i][j];
						int targetX = 0;
						int targetY = 0;
						short moveEnd = -1;
						// A keyframe is a 16-bit tick followed by a command count. The same
						// keyframe is read again on every tick until the timer reaches its tick.
						final short frame = (short)((block[pos]&0xFF)+((block[pos+1]&0xFF)<<8));
						pos+=2;
						final short commandCount = block[pos++];
						for (int k = 0; k<commandCount; ++k) {
							final int command = block[pos++];
							// Commands from 100 upward take their argument length from
							// ItemTable.commandLengths and act only on the keyframe's own tick.
							if (command>=100) {
								pos+=runCommand(command, block, pos, timer, frame);
							}
							else {
								switch (command) {
								case 11:
								case 12:
								case 21:
								case 41: {
									final short argX = (short)((block[pos]&0xFF)+((block[pos+1]&0xFF)<<8));
									pos+=2;
									final short argY = (short)((block[pos]&0xFF)+((block[pos+1]&0xFF)<<8));
									pos+=2;
									// The target is set on every tick up to the keyframe, so the
									// step at the end of the block spreads the move over the ticks
									// that remain.
									if (timer<=frame) {
										targetX = argX;
										targetY = argY;
										if (command==12) {
											// Command 12 treats the point as the centre of the
											// view and turns it into the view's top-left corner.
											targetX-=GameConstants.VIEW_HALF_W;
											targetY-=GameConstants.VIEW_HALF_H;
										}
										// keep the camera target inside the map
										if (command==11||command==12) {
											if (targetX<0) {
												targetX = 0;
											}
											else if (targetX>TileMap.mapWidth-GameConstants.VIEW_W) {
												targetX = TileMap.mapWidth-GameConstants.VIEW_W;
											}
											if (targetY<0) {
												targetY = 0;
											}
											else if (targetY>TileMap.mapHeight-GameConstants.VIEW_H) {
												targetY = TileMap.mapHeight-GameConstants.VIEW_H;
											}
										}
										moveEnd = frame;
									}
									// An actor in a keyframe at tick 0 is placed directly at the
									// point instead of moving there.
									if (blockType==3&&timer==0&&frame==0) {
										sprite.x = argX;
										sprite.y = argY;
									}
									continue;
								}
								case 34:
								case 35:
								case 36: {
									final int targetId = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8);
									pos+=2;
									commandTarget = GameScreen.findEntityAt(targetId);
								}
								// Commands 34 to 36 have no break, so after reading their target
								// id they fall through to read their arguments here.
								case 37:
								case 38:
								case 39: {
									// The argument count cycles 1, 2, 3. For command 35 it is
									// (35-34)%3+1 = 2, and for 39 it is 5%3+1 = 3.
									final int argCount = (command-34)%3+1;
									int arg3 = -1;
									int arg2 = -1;
									int arg1 = -1;
									if (argCount>=1) {
										arg1 = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8);
										pos+=2;
									}
									if (argCount>=2) {
										arg2 = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8);
										pos+=2;
									}
									if (argCount>=3) {
										arg3 = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8);
										pos+=2;
									}
									// When a target was found, the arguments are only skipped;
									// applyMode runs only when no target was set.
									if (commandTarget!=null) {
										commandTarget = null;
										continue;
									}
									if (timer==frame) {
										applyMode(arg1, arg2, arg3, argCount);
										continue;
									}
									continue;
								}
								case 22:
								case 32:
								case 42: {
									// Commands guarded by frame<=timer act once, on the tick when
									// the position moves past their keyframe.
									if (frame<=timer) {
										int anim = block[pos];
										// Maps the signed byte to the range 0 to 255.
										if (anim<0) {
											anim+=256;
										}
										sprite.setAnim(anim, true);
									}
									++pos;
									continue;
								}
								case 23:
								case 43: {
									if (frame<=timer) {
										final int value = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8)+((block[pos+2]&0xFF)<<16)+((block[pos+3]&0xFF)<<24);
										// Only the high 16 bits of the value change flags. For
										// example, 0x00010000 sets bit 0, which makes the sprite
										// mirrored.
										sprite.flags|=value>>16;
										sprite.mirrored = ((sprite.flags&0x1)!=0x0);
									}
									pos+=4;
									continue;
								}
								case 24:
								case 44: {
									if (frame<=timer) {
										final int value = (block[pos]&0xFF)+((block[pos+1]&0xFF)<<8)+((block[pos+2]&0xFF)<<16)+((block[pos+3]&0xFF)<<24);
										sprite.flags&=~(value>>16);
										sprite.mirrored = ((sprite.flags&0x1)!=0x0);
									}
									pos+=4;
									continue;
								}
								default: {
									continue;
								}
								}
							}
						}
						// The position moves on to the next keyframe once the timer has reached
						// this one. Before that, the same keyframe is read again on the next tick.
						if (frame==timer) {
							ScriptPlayer.scriptPos[i][j] = pos;
						}
						else if (frame<timer) {
							ScriptPlayer.scriptPos[i][j] = pos;
						}
						if (ScriptPlayer.scriptPos[i][j]<block.length-2) {
							finished = false;
						}
						else if (blockType==3) {
							// When an actor's block ends, the actor is removed from GameScreen.
							GameScreen.removeEntity(sprite);
						}
						// move the camera or sprite a step towards its target
						if (moveEnd>=0) {
							if (blockType==1) {
								// Each tick covers 1/(ticks left) of the remaining distance.
								// Moving from 0 to 100 with moveEnd 4, timer 0 moves 100/5 = 20
								// and timer 1 moves 80/4 = 20. Timer 4 divides by 1, so the move
								// ends exactly on 100.
								GameScreen.cameraX+=(targetX-GameScreen.cameraX)/(moveEnd-timer+1);
								GameScreen.cameraY+=(targetY-GameScreen.cameraY)/(moveEnd-timer+1);
							}
							else {
								sprite.x+=(targetX-sprite.x)/(moveEnd-timer+1);
								sprite.y+=(targetY-sprite.y)/(moveEnd-timer+1);
								sprite.collidesWithPlayer();
							}
						}
					}
				}
				// Blocks that were already finished leave the flag true, so the script stops only
				// when every block is done.
				if (finished) {
					stopScript(i);
				}
			}
		}
	}

	public static void addActor(final Sprite sprite) {
		if (ScriptPlayer.actorCount>=ScriptPlayer.actorCapacity) {
			// Capacity grows 10, 20, 40 and so on, and the existing actors are copied into the new
			// array.
			final Sprite[] grown = new Sprite[ScriptPlayer.actorCapacity *= 2];
			System.arraycopy(ScriptPlayer.actors, 0, grown, 0, ScriptPlayer.actorCount);
			ScriptPlayer.actors = grown;
		}
		ScriptPlayer.actors[ScriptPlayer.actorCount++] = sprite;
	}

	public static void clearActors() {
		for (int i = 0; i<ScriptPlayer.actorCount; ++i) {
			ScriptPlayer.actors[i] = null;
		}
		ScriptPlayer.actorCount = 0;
	}

	public static void loadScripts(final byte[] data) {
		int i = 0;
		// The script count, block counts and command counts are each one signed byte, so none can
		// exceed 127.
		final short scriptCount = (short)data[i++];
		ScriptPlayer.scriptBlocks = new byte[scriptCount][][];
		ScriptPlayer.scriptIds = new short[scriptCount];
		ScriptPlayer.scriptPos = new int[scriptCount][];
		for (int j = 0; j<scriptCount; ++j) {
			ScriptPlayer.scriptIds[j] = (short)((data[i]&0xFF)+((data[i+1]&0xFF)<<8));
			i+=2;
			int blockCount = data[i++];
			i+=2;
			ScriptPlayer.scriptBlocks[j] = new byte[blockCount][];
			ScriptPlayer.scriptPos[j] = new int[blockCount];
			for (int k = 0; k<blockCount; ++k) {
				final int blockStart = i;
				final int blockType = data[i++];
				++i;
				// Block types 2 and 3 carry a 16-bit id after the two header bytes; other types
				// carry none.
				switch (blockType) {
				case 2: {
					i+=2;
					break;
				}
				case 3: {
					i+=2;
					break;
				}
				}
				final short frameCount = (short)((data[i]&0xFF)+((data[i+1]&0xFF)<<8));
				i+=2;
				final int framesStart = i;
				for (int l = 0; l<frameCount; ++l) {
					i+=2;
					final int commandCount = data[i++];
					for (int m = 0; m<commandCount; ++m) {
						final int command = data[i++];
						if (command>=100) {
							// Skips each command's arguments using the same lengths runScripts
							// reads, so the two methods must stay in step.
							i+=lookupDelay(command);
						}
						else {
							switch (command) {
							case 11:
							case 12:
							case 21:
							case 41: {
								i+=2;
								i+=2;
								break;
							}
							case 22:
							case 32:
							case 42: {
								++i;
								break;
							}
							case 23:
							case 24:
							case 43:
							case 44: {
								i+=4;
								break;
							}
							case 34:
							case 35:
							case 36: {
								i+=2;
								// Skips a 16-bit target id plus argCount 16-bit arguments, because
								// + binds tighter than <<. Command 35 skips 2+4 bytes.
								i+=(command-34)%3+1<<1;
								break;
							}
							case 37:
							case 38:
							case 39: {
								i+=(command-34)%3+1<<1;
								break;
							}
							}
						}
					}
				}
				final int blockLength = i-blockStart;
				// Two extra bytes store the keyframe start offset, so resetScripts can rewind a
				// block without parsing it again.
				ScriptPlayer.scriptBlocks[j][k] = new byte[blockLength+2];
				ScriptPlayer.scriptPos[j][k] = framesStart-blockStart;
				System.arraycopy(data, blockStart, ScriptPlayer.scriptBlocks[j][k], 0, blockLength);
				// the start offset of the frames is stored in the last two bytes
				ScriptPlayer.scriptBlocks[j][k][blockLength+0] = (byte)(ScriptPlayer.scriptPos[j][k]&0xFF);
				ScriptPlayer.scriptBlocks[j][k][blockLength+1] = (byte)(ScriptPlayer.scriptPos[j][k]>>8&0xFF);
			}
		}
		ScriptPlayer.scriptTimers = new short[scriptCount];
		resetScripts();
	}

	public static void resetScripts() {
		ScriptPlayer.scriptsPaused = false;
		for (int i = 0; i<ScriptPlayer.scriptTimers.length; ++i) {
			// -1 marks every script as not started.
			ScriptPlayer.scriptTimers[i] = -1;
		}
		for (int j = 0; j<ScriptPlayer.scriptIds.length; ++j) {
			final byte[][] blocks = ScriptPlayer.scriptBlocks[j];
			for (int k = 0; k<blocks.length; ++k) {
				final byte[] block = blocks[k];
				ScriptPlayer.scriptPos[j][k] = ((block[block.length-2]&0xFF)+(block[block.length-1]<<8&0xFF));
			}
		}
	}

	public static void unloadScripts() {
		ScriptPlayer.scriptBlocks = null;
		ScriptPlayer.scriptIds = null;
		ScriptPlayer.scriptTimers = null;
		ScriptPlayer.scriptPos = null;
	}

	public static int findScript(final int id) {
		for (int i = 0; i<ScriptPlayer.scriptIds.length; ++i) {
			if (ScriptPlayer.scriptIds[i]==id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes an index from findScript, not a script id. Timer 0 makes the next runScripts call play
	 * the script from its start.
	 */
	public static void startScript(final int index) {
		ScriptPlayer.scriptWaiting = true;
		ScriptPlayer.scriptTimers[index] = 0;
	}

	public static boolean hasActiveScripts() {
		if (ScriptPlayer.scriptsPaused) {
			return false;
		}
		int active = 0;
		if (ScriptPlayer.scriptTimers!=null) {
			for (int i = 0; i<ScriptPlayer.scriptTimers.length; ++i) {
				if (ScriptPlayer.scriptTimers[i]>=0) {
					active = 1;
					break;
				}
			}
		}
		return active!=0;
	}

	public static void stopScript(final int index) {
		if (GameScreen.flashFrom!=-1) {
			GameScreen.flashFrom = -1;
			GameScreen.flashTo = -1;
			GameScreen.flashTick = 0;
			GameScreen.flashColor = -1;
		}
		ScriptPlayer.scriptWaiting = false;
		// -2 keeps the script out of runScripts and hasActiveScripts until startScript or
		// resetScripts sets the timer again.
		ScriptPlayer.scriptTimers[index] = -2;
		ScriptPlayer.pendingMode = 0;
		clearActors();
	}

	static int lookupDelay(final int command) {
		return ItemTable.commandLengths[command-100];
	}

	/**
	 * Always returns the full argument length, even before the keyframe's tick, so the caller's
	 * position stays aligned. The changes to the local pos are not returned.
	 */
	static int runCommand(final int command, final byte[] data, int pos, final int timer, final int frame) {
		final int length = lookupDelay(command);
		if (timer==frame) {
			switch (command) {
			case 100: {
				final short entityId = (short)((data[pos]&0xFF)+((data[pos+1]&0xFF)<<8));
				pos+=2;
				final short kind = (short)((data[pos]&0xFF)+((data[pos+1]&0xFF)<<8));
				pos+=2;
				final short value = (short)((data[pos]&0xFF)+((data[pos+1]&0xFF)<<8));
				pos+=2;
				final Sprite entity = GameScreen.findEntityAt(entityId);
				entity.applyAction(kind, value);
				break;
			}
			case 101: {
				final short arg = (short)((data[pos]&0xFF)+((data[pos+1]&0xFF)<<8));
				pos+=2;
				break;
			}
			case 104: {
				pos+=2;
				break;
			}
			}
		}
		return length;
	}

	/**
	 * Linear search by packed actor key; returns null when there is no match.
	 */
	public static Sprite findActor(final int key) {
		for (int i = 0; i<ScriptPlayer.actorCount; ++i) {
			if (ScriptPlayer.actors[i]!=null&&ScriptPlayer.actors[i].typeId==key) {
				return ScriptPlayer.actors[i];
			}
		}
		return null;
	}
}
