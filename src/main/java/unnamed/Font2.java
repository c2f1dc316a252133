package unnamed;

/**
 * Abstract font whose concrete class is chosen at runtime; it is built from a face, a style and a
 * size.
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
	 * Sets up this font from a face, a style and a size.
	 * @param face font face
	 * @param style font style
	 * @param size font size
	 */
	public abstract void initFont(int face, int style, int size);

	/**
	 * Creates an instance using the configured implementation class.
	 * @param face font face
	 * @param style font style
	 * @param size font size
	 * @return new instance, or null on failure
	 */
	public static Font2 createFont(int face, int style, int size) {
		try {
			// setImplementation must be called first. A missing class or failed instantiation is
			// printed and gives null. The font is set up before the instance is returned.
			Font2 instance = (Font2) implClass.newInstance();
			instance.initFont(face, style, size);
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
