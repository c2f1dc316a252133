/*
 * Declares a map type that inherits everything from SpriteGroup and adds no members.
 */
package unnamed;

public class GameMap extends SpriteGroup {
    
}
