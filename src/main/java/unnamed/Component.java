package unnamed;

/**
 * Abstract component whose concrete class is chosen at runtime.
 */
public abstract class Component {
	/** Platform-specific implementation class resolved at runtime. */
	private static Class implClass = null;

	/**
	 * Sets the concrete implementation class for Component instances.
	 * @param class_ implementation class
	 */
	public static void setImplementation(Class class_) {
		implClass = class_;
	}

	/** Starts or resumes this component. */
	public abstract void play();

	/** Pauses this component. */
	public abstract void pause();

	/** Stops this component. */
	public abstract void stop();

	/**
	 * Opens the given destination.
	 * @param destination value passed to the implementation
	 * @param blocking flag passed to the implementation
	 * @return result reported by the implementation
	 */
	public abstract boolean load(String destination, boolean blocking);

	/**
	 * Creates a component instance using the configured implementation class.
	 * @return new component instance, or null on failure
	 */
	public static Component create() {
		try {
			// setImplementation must be called first, and the class needs an accessible
			// no-argument constructor. An unset class throws NullPointerException, which is caught
			// here, so callers get null.
			return (Component) implClass.newInstance();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
