/*
 * Creates the resource stream factory by reflection from the class registered with
 * setFactoryClass. It returns null when instantiation fails, including when no class has been
 * registered.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class StreamFactory {
	private static Class factoryClass = null;
	
	public static void setFactoryClass(Class factoryClass) {
		StreamFactory.factoryClass = factoryClass;
	}
	
	public abstract DataInputStream openResource(String resourcePath);

	public static StreamFactory createFactory() {
		try {
			return (StreamFactory) factoryClass.newInstance();
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
