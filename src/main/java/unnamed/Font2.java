package unnamed;

/**
 * Abstract drawable object that is configured with a position and an anchor.
 */
public abstract class Font2 {
	/** Platform-specific implementation class resolved at runtime. */
	private static Class implClass = null;

	/** Alignment constants (start/end). */
	public static byte ALIGN_START = 0;
	public static byte ALIGN_END = 1;
	/**
	 * The anchor values are distinct bits and can be combined.
	 */
	public static int ANCHOR_LEFT = 1;
	public static int ANCHOR_TOP = 8;
	public static int ANCHOR_RIGHT = 16;
	public static int ANCHOR_BOTTOM = 32;

	/**
	 * Sets the draw position and anchor for this object.
	 * @param x pixel X position
	 * @param y pixel Y position
	 * @param anchor anchor constant
	 */
	public abstract void setPosition(int x, int y, int anchor);

	/**
	 * Creates an instance using the configured implementation class.
	 * @param x initial X position
	 * @param y initial Y position
	 * @param anchor anchor constant
	 * @return new instance, or null on failure
	 */
	public static Font2 createInstance(int x, int y, int anchor) {
		try {
			// setImplementation must be called first. A missing class or failed instantiation is
			// printed and gives null. The position is applied before the instance is returned.
			Font2 instance = (Font2) implClass.newInstance();
			instance.setPosition(x, y, anchor);
			return instance;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the concrete implementation class for Font2 instances.
	 * @param class_ implementation class
	 */
	public static void setImplementation(Class class_) {
		implClass = class_;
	}
}
