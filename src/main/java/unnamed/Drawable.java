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
		0, 0, 0, 0, 1, 2, 3, 0, 3, 1,
		3, 2, 3, 0, 3, 1, 3, 2, 3, 0,
		3
	};

	/** Line of /text/MenuText.in shown as the stage title banner. */
	public static final short[] stageLabels = {
		167, 168, 169, 170, 171, 172, 173, 174, 175, 176,
		177, 178, 179, 180, 181, 167, 168, 169, 170, 171,
		172
	};

	/** Entry of the bottom layer in the stage archive (its size is the next entry), and entry of the tileset in "/24". */
	public static final short[] layerIds = {
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7
	};

	/** Palette of the tileset used by each stage. */
	public static final byte[] spriteIds = {
		0, 0, 0, 0, 1, 2, 3, 0, 3, 1,
		3, 2, 3, 0, 3, 1, 3, 2, 3, 0,
		3
	};
}
