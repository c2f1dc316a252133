package unnamed;

/**
 * Abstract image whose concrete class is chosen at runtime.
 */
public abstract class Bitmap {
	/** Platform-specific implementation class resolved at runtime. */
	private static Class implClass = null;

	/**
	 * Returns the width of this image in pixels.
	 * @return image width in pixels
	 */
	public abstract int getWidth();

	/**
	 * Returns the height of this image in pixels.
	 * @return image height in pixels
	 */
	public abstract int getHeight();

	/**
	 * Sets the concrete implementation class for Bitmap instances.
	 * @param class_ implementation class
	 */
	public static void setImplementation(Class class_) {
		// Must be called before any create method; it applies to all later instances.
		implClass = class_;
	}

	/**
	 * Returns a graphics context for drawing into this image.
	 * @return graphics context bound to this image
	 */
	public abstract Graphics2D getGraphics();

	/**
	 * Creates an image from raw RGB pixel data.
	 * @param rgb RGB pixel array
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @param processAlpha whether to process the alpha channel
	 * @return new image instance, or null on failure
	 */
	public static Bitmap createFromRgb(int[] rgb, int width, int height, boolean processAlpha) {
		try {
			// Returns the new instance, not the result of loadRgb. A failure in instantiation or
			// loading is printed and gives null.
			Bitmap bitmap = (Bitmap) implClass.newInstance();
			bitmap.loadRgb(rgb, width, height, processAlpha);
			return bitmap;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads image pixel data from an RGB array with the given dimensions.
	 * @param rgb RGB pixel array
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @param processAlpha whether to process the alpha channel
	 * @return the loaded image
	 */
	public abstract Bitmap loadRgb(int[] rgb, int width, int height, boolean processAlpha);

	/**
	 * Creates an image from encoded byte data.
	 * @param data raw image bytes
	 * @param offset start offset of the encoded image
	 * @param length length of the encoded image
	 * @return new image instance, or null on failure
	 */
	public static Bitmap createFromBytes(byte[] data, int offset, int length) {
		try {
			// Returns the new instance, not the result of loadBytes. A failure in instantiation or
			// decoding is printed and gives null.
			Bitmap bitmap = (Bitmap) implClass.newInstance();
			bitmap.loadBytes(data, offset, length);
			return bitmap;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes image data from encoded bytes.
	 * @param data raw image bytes
	 * @param offset start offset of the encoded image
	 * @param length length of the encoded image
	 * @return the loaded image
	 */
	public abstract Bitmap loadBytes(byte[] data, int offset, int length);

	/**
	 * Creates an empty image of the given size.
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @return new empty image instance, or null on failure
	 */
	public static Bitmap createSized(int width, int height) {
		try {
			// Returns null when setImplementation has not run or initSized throws.
			Bitmap bitmap = (Bitmap) implClass.newInstance();
			bitmap.initSized(width, height);
			return bitmap;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Initialises an empty image of the given size.
	 * @param width image width in pixels
	 * @param height image height in pixels
	 * @return the initialised image
	 */
	public abstract Bitmap initSized(int width, int height);
}
