/*
 * Wraps a single MMAPI player for one MIDI resource. The constructor realizes and prefetches it so
 * start has little work left, and sets an endless or single loop. Every failure is swallowed: a
 * player that could not be created stays null, making start and stop return false and release do
 * nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

  private Player player;
  public boolean looping;

  public MidiPlayer(String path, boolean looping) {
    try {
      // If this throws, player stays null and the catch below hides the error.
      this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
      this.player.realize();
      this.player.prefetch();

      this.looping = looping;
      if (looping) {
        this.player.setLoopCount(-1);
      } else {
        this.player.setLoopCount(1);
      }

      Object none = null;
    } catch (Exception e) {
      ;
    }

  }

  public boolean start() {
    if (this.player == null) {
      return false;
    } else {
      try {
        this.player.start();
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  public boolean stop() {
    if (this.player == null) {
      return false;
    } else {
      try {
        this.player.stop();
      } catch (Exception e) {
        return false;
      }

      // Rewinding after stop makes the next start play from the beginning instead of resuming.
      this.seekTo(0L);
      return true;
    }
  }

  public void release() {
    if (this.player == null) {
      return;
    }

    try {
      // 400 is Player.STARTED
      if (this.player.getState() == 400) {
        this.player.stop();
      }

      this.player.deallocate();
      this.player.close();
    } catch (Exception e) {
      ;
    }
  }

  public void seekTo(long time) {
    // A null player throws NullPointerException inside this try, and the catch absorbs it, so no
    // separate null check is needed.
    try {
      // 100 is Player.UNREALIZED, 0 is Player.CLOSED
      if (this.player.getState() == 100 || this.player.getState() == 0) {
        return;
      }

      this.player.setMediaTime(time);
    } catch (Exception e) {
      ;
    }

  }
}
