/*
 * Defines the UI event kinds as a closed set of constants. The private constructor means the ten
 * public constants are the only instances, so events can be compared by reference, and each one's
 * toString yields its label.
 */
package unnamed;

public final class EventType {

  public static final EventType ACTION = new unnamed.EventType("ACTION");
  public static final EventType SELECTION = new unnamed.EventType("SELECTION");
  public static final EventType VALUE_CHANGED = new unnamed.EventType("VALUE_CHANGED");
  public static final EventType FOCUS_GAINED = new unnamed.EventType("FOCUS_GAINED");
  public static final EventType FOCUS_LOST = new unnamed.EventType("FOCUS_LOST");
  public static final EventType KEY_PRESSED = new unnamed.EventType("KEY_PRESSED");
  public static final EventType POINTER_DRAGGED = new unnamed.EventType("POINTER_DRAGGED");
  public static final EventType POINTER_PRESSED = new unnamed.EventType("POINTER_PRESSED");
  public static final EventType POINTER_RELEASED = new unnamed.EventType("POINTER_RELEASED");
  public static final EventType VIEW_CLOSING = new unnamed.EventType("VIEW_CLOSING");
  /**
   * Set once by the constructor. It matches the constant's field name and is what toString
   * returns.
   */
  private String label;

  private EventType(String label) {
    this.label = label;
  }

  public String toString() {
    return this.label;
  }
}
