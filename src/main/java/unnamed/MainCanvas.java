package unnamed;

import com.db.j2me.DBAgameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Game thread and screen: runs the update/draw loop while GameEngine.running holds and forwards
 * keys and pauses to the state manager.
 */
public class MainCanvas extends Canvas implements Runnable {

  private Thread run = null;
  GameEngine engine = new GameEngine(240, 320);
  GraphicsAdapter ga = new GraphicsAdapter();
  public static boolean frameLimited = true;

  public MainCanvas(Display display) {
    super();
    this.setFullScreenMode(true);
  }

  public void run() {
    System.currentTimeMillis();

    // Exits only when GameEngine.running goes false, then shuts the midlet down; a frame runs only
    // while engine.shouldExit() is false.
    while (GameEngine.running) {
      if (!this.engine.shouldExit()) {
        long frameStart = System.currentTimeMillis();
        long updateStart = System.currentTimeMillis();
        this.engine.releaseView();
        this.engine.updateState();
        this.repaint();
        this.serviceRepaints();
        long elapsed = System.currentTimeMillis() - updateStart;
        // Sleeps out the rest of the frame budget; frameInterval is in milliseconds, so
        // e.g. 60 with a 20 ms frame sleeps 40 ms.
        if (elapsed < GameEngine.frameInterval & frameLimited) {
          try {
            Thread.sleep(GameEngine.frameInterval - elapsed);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        int frameMillis = (int) (System.currentTimeMillis() - updateStart);
        // A frame under 1 ms would divide by zero, so the rate is left unchanged then; a 50 ms
        // frame gives 1000 / 50 = 20.
        if (frameMillis != 0) {
          GameEngine.frameRate = 1000 / frameMillis;
        }

        // a frame that took longer than 15 seconds pauses the game
        if (System.currentTimeMillis() - frameStart > 15000L) {
          GameEngine.stateManager.onPause();
        }
      }
    }

    DBAgameMidlet.s_instance.exit();
  }

  protected void paint(Graphics graphics) {
    this.ga.setGraphics(graphics);
    this.engine.render(this.ga);
  }

  public void start() {
    // Only one game thread is ever created, however often start is called.
    if (this.run == null) {
      this.run = new Thread(this);
      this.run.start();
    }
  }

  protected void keyPressed(int keyCode) {
    GameEngine.stateManager.onKeyPressed(keyCode);
  }

  protected void keyReleased(int keyCode) {
    GameEngine.stateManager.onKeyReleased(keyCode);
  }

  /**
   * Losing the screen pauses the game.
   */
  public void hideNotify() {
    GameEngine.stateManager.onPause();
  }
}
