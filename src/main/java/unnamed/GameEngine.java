/*
 * Holds the screen size and the top-level GameScreen in statics, and forwards frame updates, exit
 * checks and drawing to that GameScreen. The constructor sets the size before calling initState
 * because the GameMap created there is sized from screenWidth and screenHeight. render draws the
 * screen and then the map on top, or a black screen with one row of menu text while
 * GameScreen.loading is set.
 */
package unnamed;

public class GameEngine {
	public static GameScreen stateManager;
	
	public static int screenWidth;
	public static int screenHeight;

	public static boolean running;
	public static int frameRate;
	public static int frameInterval = 80;
	
	public static Graphics2D currentGraphics;
	
	public GameListener currentView;
	

	public static GameMap g_staticMap;

	public GameEngine(int screenW, int screenH) {
		screenWidth = screenW;
		screenHeight = screenH;
		
		running = true;
		
		initState();
	}

	public void initState() {
		stateManager = new GameScreen();
		stateManager.onStart();
		
		g_staticMap = new GameMap();
		GameMap map = g_staticMap;
		map.posX = 0;
		map.posY = 0;
		map.sizeX = screenWidth;
		map.sizeY = screenHeight;
	}

	public boolean shouldExit() {
		return stateManager.shouldExit();
	}

	public void updateState() {
		stateManager.runFrame();
	}

	/**
	 * currentView is notified before it is dropped, so a second call sends no further event.
	 */
	public void releaseView() {
		if (currentView != null) {
			currentView.notifyListener(EventType.VIEW_CLOSING);
		}
		currentView = null;
	}

	public void render(Graphics2D graphics) {
		if(!GameScreen.loading){
		currentGraphics = graphics;
		stateManager.render(currentGraphics);
		g_staticMap.draw(currentGraphics);
		} 
		else{
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// -1 has every bit set, which gives white in the 0xRRGGBB colour that MIDP uses.
			graphics.setColor(-1);
			GameScreen.menuText[140].drawRow(graphics, screenWidth/2-50, screenHeight/2, 13);
		}
	}
}
