/*
 * Opens named resources as DataInputStreams via the midlet class's getResourceAsStream. Any
 * exception thrown while opening is rethrown as a bare Error.
 */
package unnamed;

import com.db.j2me.DBAgameMidlet;

import java.io.DataInputStream;

public class ResourceLoader extends StreamFactory {

  public ResourceLoader() {
  }

  public DataInputStream openResource(String name) {
    try {
      return new DataInputStream(DBAgameMidlet.s_instance.getClass().getResourceAsStream(name));
    } catch (Exception e) {
      throw new Error();
    }
  }
}
