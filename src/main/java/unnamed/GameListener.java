package unnamed;

import java.util.Hashtable;

/**
 * Base class holding a position, a size and a table of event listeners.
 */
public abstract class GameListener {
    public static int INVALID_INDEX = -1;
    public int posX;
    public int posY;
    public int sizeX;
    public int sizeY;
    private int activeCount = 1;
    /**
     * Values must be Visitor instances keyed by EventType, or notifyListener throws
     * ClassCastException.
     */
    public Hashtable listeners = new Hashtable(activeCount);

    /**
     * Constructs the object and calls {@link #reset()}.
     */
    GameListener() {
        // Runs before subclass field initializers, so an override must not rely on subclass
        // fields.
        reset();
    }

    /**
     * Called from the constructor; does nothing by default.
     */
    public void reset() {
    }

    /**
     * Invokes the listener registered for the given event, if any.
     * @param event event whose listener is looked up
     */
    public void notifyListener(EventType event) {
        Visitor visitor = (Visitor) listeners.get(event);
        if (visitor != null) {
            // The visitor always receives null.
            visitor.visit(null);
        }
    }

    /**
     * Draws this object; does nothing by default.
     * @param graphics target graphics context
     */
    public void draw(Graphics2D graphics) {
    }
}
