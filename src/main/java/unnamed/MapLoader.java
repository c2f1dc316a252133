package unnamed;

import java.io.IOException;

/**
 * Warps the player to another map of the stage (a type 53 trigger with animation 1). A map is a
 * spawn script laid out like entry 0 of the stage archive, held in the entry the trigger names;
 * its type 0 record is where the player arrives. The player itself is kept.
 */
public class MapLoader {

	/** Drops every entity of the current map except the player. */
	public static void unloadMap() {
		// The player is skipped, so the same Unit object, with its state, carries over into the
		// new map.
		for (int i = 0; i < GameScreen.entities.length; ++i) {
			if (GameScreen.entities[i] != GameScreen.player) {
				GameScreen.removeEntity(GameScreen.entities[i]);
			}
		}
	}

	/** Reads the spawn script of map id from the current stage archive. */
	public static byte[] getMapData(int id) {
		try {
			// Opens and closes the archive on each call. An IOException becomes an Error, so
			// callers need no catch.
			ResourceReader.open(Drawable.stageFiles[GameScreen.stage]);
			byte[] data = ResourceReader.readEntry(id);
			ResourceReader.close();
			return data;
		} catch (IOException e) {
			throw new Error(e.toString());
		}
	}

	/** Loads the sprites the map needs, spawns its entities and moves the player to its record. */
	public static void loadMap(byte[] data) {
		GameScreen.scriptData = data;
		GameScreen.parseTaskFlags();
		try {
			ResourceReader.open("/1");
			// A flag of 1 marks sprite slot i as needed by this script. Only those slots are
			// loaded, all while "/1" is open.
			for (int i = 0; i < GameScreen.taskFlags.length; ++i) {
				if (GameScreen.taskFlags[i] == 1) {
					GameEngine.stateManager.getOrLoadSprite(i);
				}
			}
			ResourceReader.close();
		} catch (IOException e) {
			throw new Error(e.toString());
		}
		// The player is not null, so spawnEntities skips the map's type 0 record.
		GameEngine.stateManager.spawnEntities();
		// Each record is a count byte and that many little-endian shorts: type, id, x, y, ...
		for (int pos = 0; pos < data.length; pos += 1 + 2 * data[pos]) {
			// Bytes 1 and 2 are the type short, so both zero means a type 0 record; if several
			// match, the last wins. The high byte stays signed, e.g. 0x46, 0x05 gives 1350.
			if (data[pos + 1] == 0 && data[pos + 2] == 0) {
				GameScreen.player.x = (short) ((data[pos + 5] & 0xFF) + (data[pos + 6] << 8));
				GameScreen.player.y = (short) ((data[pos + 7] & 0xFF) + (data[pos + 8] << 8));
			}
		}
		// Runs after the move, so the camera centres on the arrival point.
		GameScreen.centerCamera();
	}
}
