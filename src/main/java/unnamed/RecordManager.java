package unnamed;

/**
 * Record store abstraction used to load and save game data.
 */
public abstract class RecordManager {
	/** Platform-specific implementation class resolved at runtime. */
	private static Class implClass = null;

	/**
	 * Sets the concrete implementation class for RecordManager instances.
	 * @param class_ implementation class
	 */
	public static void setImplementation(Class class_) {
		implClass = class_;
	}

	/**
	 * Writes a record payload to storage.
	 * @param data serialized game data to persist
	 */
	public abstract void write(byte[] data);

	/**
	 * Reads the stored record.
	 * @return stored record bytes
	 */
	public abstract byte[] read();

	/**
	 * Creates a record manager instance using the configured implementation class.
	 * @return new record manager instance, or null on failure
	 */
	public static RecordManager create() {
		try {
			// setImplementation must be called first. Each call makes a new instance, and an unset
			// class or failed instantiation is printed and returns null.
			return (RecordManager) implClass.newInstance();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
