/*
 * An entity placed from a short record, whose type code picks both its sprite and its per-tick
 * logic. Type 72 publishes typeId while it overlaps the player. Types 77 to 79 hand itemId to
 * TaskTable and remove themselves on contact. Types 83 to 92 hold exitLevel and exitSlot and draw
 * an indicator when the player is near. runBehaviour runs the logic and update draws.
 */
package unnamed;

public class UnitEntity extends Sprite {

  public UnitEntity(short[] data) {
    // Record layout: [0] type, [1] typeId, [2] x, [3] y; [4] is read only for types 77 to 79, and
    // [8] and [9] only for 83 to 92, so those records need at least 10 shorts.
    if (data != null) {
      this.looping = true;
      this.type = data[0];
      this.typeId = data[1];
      this.x = data[2];
      this.y = data[3];
      this.width = 200;
      this.animIndex = 0;
      switch (this.type) {
        case 77:
        case 78:
        case 79:
          this.itemId = data[4];
          break;
        case 83:
        case 84:
        case 85:
        case 86:
        case 87:
        case 88:
        case 89:
        case 90:
        case 91:
        case 92:
          this.exitLevel = data[8];
          this.exitSlot = data[9];
          break;
      }

      // The type indexes ItemTable.itemMap to pick the sprite, and a missing sprite throws an
      // Error, so every type used must have a mapped sprite.
      this.animation = GameScreen.getSprite(ItemTable.itemMap[this.type]);
      if (this.animation == null) {
        throw new Error("有没有的精灵");
      }
    }
  }

  public void runBehaviour() {
    this.advanceFrame();
    switch (this.type) {
      case 72:
        this.computeBounds();
        // Sets pendingTaskId on overlap and resets it to -1 otherwise, so it is refreshed on every
        // tick.
        if (this.boundsOverlap(this.bounds, GameScreen.player.bounds)) {
          GameScreen.pendingTaskId = this.typeId;
        } else {
          GameScreen.pendingTaskId = -1;
        }
        break;
      case 77:
      case 78:
      case 79:
        if (TaskTable.taskRows == null) {
          GameScreen.removeEntity(this);
          return;
        }

        this.computeBounds();
        if (this.itemId != -1 && this.boundsOverlap(this.bounds, GameScreen.player.bounds)) {
          // The loop has no break, so if several rows match itemId, the last match's index is
          // kept.
          for (byte index = 0; index < TaskTable.taskRows.length; ++index) {
            if (TaskTable.taskRows[index][0] == this.itemId) {
              TaskTable.lastTaskIndex = index;
              TaskTable.lastTaskTime = System.currentTimeMillis();
              TaskTable.idleTicks = 0;
            }
          }

          TaskTable.advanceTask(-1, this.itemId);
          // Removal right after advancing the task means the contact counts once.
          GameScreen.removeEntity(this);
        }
    }

  }

  public boolean update() {
    // The sprite is drawn before the switch, so it still appears when update returns false below.
    this.drawSprite(GameScreen.cameraX, GameScreen.cameraY);
    switch (this.type) {
      case 72:
        if (this.isOnScreen()) {
          GameScreen.sprites[20].drawTransformedFrame(GameScreen.gfx, 6, this.frameIndex % 4, this.x, this.y - 80, 0, GameScreen.cameraX, GameScreen.cameraY);
        }
        break;
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
        int dx = GameScreen.player.x - this.x;
        // Only horizontal distance is checked: with player.x 130 and x 110, dx is 20 and the code
        // continues.
        if (dx >= 25 || dx <= -25) {
          break;
        }

        if (this.exitLevel == -1 && this.exitSlot == -1) {
          return false;
        }

        // Drawn 10 px left of and 80 px above the entity, cycling four frames through frameIndex %
        // 4.
        GameScreen.sprites[34].drawTransformedFrame(GameScreen.gfx, 2, this.frameIndex % 4, this.x - 10, this.y - 80, 0, GameScreen.cameraX, GameScreen.cameraY);
        GameScreen.unitCursor = (byte) this.typeId;
    }

    return true;
  }
}
