/*
 * Screen layout coordinates derived from GameEngine's screen size. These fields are not
 * compile-time constants, so they take the values screenWidth and screenHeight hold when the
 * interface is first initialized. GameEngine must therefore be constructed before any of them is
 * read.
 */
package unnamed;

public interface GameConstants {
	public static final int SCREEN_W_BASE =GameEngine.screenWidth;
	public static final int SCREEN_H_BASE = GameEngine.screenHeight;
	public static final int VIEW_SPACING = 0;
	
	public static final int VIEW_W = SCREEN_W_BASE - VIEW_SPACING;
	public static final int VIEW_H = SCREEN_H_BASE - VIEW_SPACING;
	
	/**
	 * The halves are computed by shifting. For a 240-pixel-wide screen, VIEW_W is 240 and
	 * VIEW_HALF_W is 120.
	 */
	public static final int VIEW_HALF_W = VIEW_W >> 1;
	public static final int VIEW_HALF_H = VIEW_H >> 1;
	
	public static final short HUD_Y = (short)(GameEngine.screenHeight-56);
	
	public static final int MENU_Y = GameEngine.screenHeight-15, MENU_W = GameEngine.screenWidth-33;

	public static final short BTN_Y = (short)(GameEngine.screenHeight-20),BTN_LABEL_Y= (short)(BTN_Y+7),BTN_RIGHT_X=(short)(GameEngine.screenWidth-57),BTN_RIGHT_LABEL_X = (short)(BTN_RIGHT_X+13);
	
	
	public static final short TITLE_X = (short)( GameEngine.screenWidth/2-45),TEXT_Y=(short)(GameEngine.screenHeight-20);
	
	public static final short ICON_X=(short)(GameEngine.screenWidth-12),ICON_Y = (short)(GameEngine.screenHeight/2-30);
			
}
