package unnamed;

/**
 * Constant tables shared by the entity code.
 * The values must match the data files written by tools/make_resources.py.
 */
public interface ItemTable {
	/**
	 * Entity type (0..99, as in the spawn scripts) to sprite slot in "/1" (0..90); -1 = no sprite.
	 * Also decides which sprites a level preloads.
	 */
	public static final short[] itemMap = {
		// 0..9: player, walking enemies
		0, 6, 7, 8, 9, 10, 11, 12, 14, 15,
		// 10..19: enemies (12..15 not used), bosses 16..
		16, 17, 18, 19, 33, 35, 36, 37, 38, 39,
		// 20..29: bosses, 24, 25, effects 27..29
		40, 41, 42, 43, 44, 46, 49, 22, 74, 73,
		// 30..39: effects
		59, 72, 13, 22, 89, 50, 45, 51, 54, 52,
		// 40..49: 41/42 breakables, 43 chest, 44 spikes, 45/46 breakables
		53, 57, 57, 58, 60, 61, 61, 62, 62, 62,
		// 50..59: props; 52 task, 53 event, 54 map node have no sprite
		63, 63, -1, -1, -1, 63, 63, 63, 63, 63,
		// 60..69: props; 61 text = digits, 62 sparks
		63, 5, 3, 63, 63, 63, 63, 63, 63, 63,
		// 70..79: 72 save point, 77..79 quest items
		63, 63, 64, 65, 65, 65, 65, 66, 67, 68,
		// 80..89: 83.. NPCs
		65, 65, 65, 69, 70, 71, 78, 81, 84, 85,
		// 90..99
		1, 1, 1, 65, 65, 65, 65, 65, 65, 65
	};

	/** Debug tile overview only (TileMap.render with fullMap); never drawn in the game. */
	public static final Font2[] tileFonts = new Font2[128];

	/** Argument byte count of script commands 100 and up (index = command - 100). */
	public static final byte[] commandLengths = {
		6, 2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
}
