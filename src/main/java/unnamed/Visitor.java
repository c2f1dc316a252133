/*
 * A single-method callback that receives one GameListener through visit.
 */
package unnamed;

public interface Visitor {
    void visit(GameListener actor);
}
