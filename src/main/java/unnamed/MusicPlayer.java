/*
 * Holds at most one MidiPlayer at a time. load releases the old one before building the new one,
 * and play, pause and stop do nothing until something is loaded.
 */
package unnamed;

public class MusicPlayer extends Component {

  private MidiPlayer player;

  public MusicPlayer() {
  }

  public void play() {
    if (this.player != null) {
      this.player.start();
    }

  }

  public void pause() {
    if (this.player != null) {
      // MidiPlayer.stop also rewinds, so a later play starts the track from the beginning.
      this.player.stop();
    }

  }

  public boolean load(String name, boolean loop) {
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }

    this.player = new MidiPlayer(new StringBuffer().append("").append(name).toString(), loop);
    // Returns true even when the MidiPlayer failed to build its player.
    return true;
  }

  public void stop() {
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }

  }
}
