package unnamed;

/**
 * Per-stage constant tables (stages 0..20).
 * The values must match the data files written by tools/make_resources.py.
 */
public interface Drawable {
	/** Archive of each stage: spawn script, map layers, scripts (see make_resources.py). */
	public static final String[] stageFiles = {
		"/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11",
		"/12", "/13", "/14", "/15", "/16", "/17", "/18", "/19", "/20", "/21",
		"/22"
	};

	/** Background of each stage: 0 = sprite 26, 1 = sprite 2, 2 = sprite 55, 3 = sprite 56. */
	public static final byte[] stageKinds = {
		1, 2, 3, 0, 0, 0, 3, 2, 3, 0,
		3, 2, 3, 0, 3, 2, 3, 0, 3, 2,
		3
	};

	/** Line of /text/MenuText.in shown as the stage title banner (lines no other screen uses). */
	public static final short[] stageLabels = {
		57, 58, 59, 60, 61, 62, 63, 64, 65, 66,
		67, 68, 69, 70, 71, 72, 73, 167, 168, 169,
		170
	};

	/** Entry of the bottom layer in the stage archive (its size is the next entry), and entry of the tileset in "/24". */
	public static final short[] layerIds = {
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7
	};

	/** Palette of the tileset ("/24" entry layerIds[stage]) used by each stage: one per background kind. */
	public static final byte[] spriteIds = {
		1, 2, 3, 0, 0, 0, 3, 2, 3, 0,
		3, 2, 3, 0, 3, 2, 3, 0, 3, 2,
		3
	};
}
