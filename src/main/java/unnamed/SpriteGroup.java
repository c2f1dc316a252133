/*
 * Abstract GameListener that draws its children in Vector order; each child must be a
 * GameListener, or the cast fails.
 */
package unnamed;

import java.util.Vector;

public abstract class SpriteGroup extends GameListener {

  public Vector children = new Vector();

  public SpriteGroup() {
  }

  public void draw(Graphics2D g) {
    for (int i = 0; i < this.children.size(); ++i) {
      ((GameListener) this.children.elementAt(i)).draw(g);
    }

  }
}
