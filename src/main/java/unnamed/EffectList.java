/*
 * Draws the game's full-screen pages and in-game interface onto a Graphics2D: chapter start,
 * confirm, result and notice pages, an intro with a loading gauge, a HUD with bars and numbers,
 * menu panels for levels, upgrades, tasks and items, and a tile map with boundary lines. Most
 * methods read static state in GameScreen, Unit and TaskTable. They take text renderers (sp) by
 * fixed slot and an Animation array whose slot 4 supplies most interface frames. drawPlayerStats
 * branches on GameScreen.menuCursor into the panel methods, which share drawPanel, drawFrame,
 * drawNumber and drawStatBar. Some draw calls also change state: updateIntroScreen advances its
 * timers and introState, drawEnergyBar and drawModeIcon step their animation counters, and the
 * upgrade panel's wait state 5 calls GameScreen.tryUpgrade or tryBuildUnit.
 */
package unnamed;

/**
 * UI effect renderer (screens, panels, stat display, dialogs)
 */
public class EffectList implements GameConstants, ItemTable {
    // View offset (centered on screen dimensions)
    public static short offsetX = (short) (GameEngine.screenWidth / 2);
    public static short offsetY = (short) (GameEngine.screenHeight / 2);

    // Focus tracking
    public static short focusX;
    /**
     * focusX and focusY hold the centre of the tile matched in drawTileRoutes, without the view
     * offset. They keep their old values on calls where no tile matches, so the marker stays where
     * it was last placed.
     */
    public static short focusY;

    // Map tiles drawn by drawTileRoutes
    public static Sprite[] tiles = new Sprite[10];

    // Intro animation state
    public static byte introState; // 0=loading, 1=title
    /**
     * In intro state 0 this is the y coordinate given to the moving piece of the loading
     * animation. It drops by 2 per call while above 100 once a second has passed.
     */
    public static short gauge;     // Loading bar value
    /**
     * Frame counter for the intro sprites: capped at 4 in state 0 and at 12 in state 1, and reset
     * to 0 when state 1 begins.
     */
    public static byte gaugeCount; // Loading bar frame
    /**
     * Passed to drawFiltered as its stage argument. It rises by one after each 1500 ms pause and
     * is reset to 0 when state 1 begins.
     */
    public static byte stage;
    /**
     * Runs from 1 to 16 within a stage: the tick that finds it at 16 sets it to 0 and then
     * increments it, so 16 is followed by 1.
     */
    public static int frame = 0;
    /**
     * Milliseconds between intro ticks: 500 before the first tick, 150 between frames, 1500 after
     * frame 16, and 200 in state 1. It is not reset when state 1 starts, so the first title step
     * waits for whatever delay was set last.
     */
    public static short delay = 500;

    // Progress bar animation
    public static byte scroll = 0;

    // Misc state
    public static boolean lockedFlag = false;
    /**
     * Frame for the pointer in drawModeIcon. It is advanced before drawing and wraps to 0 at 6, so
     * from 0 the frames shown are 1, 2, 3, 4, 5, 0 and repeat, at the rate the method is called.
     */
    private static byte animFrame = 0;
    /**
     * Either -1 or the Unit.rank read after tryBuildUnit. Wait state 1 of the upgrade view shows a
     * one-row prompt at -1, and otherwise a longer block whose rows are picked by the values 0 to
     * 4.
     */
    private static byte selected = -1;
    /**
     * When true, drawLevelPanel lays a small frame with renderer 187 over its five-entry list.
     */
    public static boolean menuBusy = false;


    // ================================================================
    // Draw chapter start screen
    // ================================================================
    public static void drawStartScreen(Graphics2D g, TileRenderer[] sp) {
        // Title icon
        g.setColor(-1);
        // The title row starts 40 px left of and 30 px above the screen centre. The last argument,
        // 13, is the same value passed to nearly every drawRow call in this class.
        sp[74].drawRow(g, GameEngine.screenWidth / 2 - 40,
                GameEngine.screenHeight / 2 - 30, 13);
        // Bottom corners
        sp[12].drawRow(g, 0, GameEngine.screenHeight - 20, 13);
        // The right corner label starts 13 px from the right edge and the left one at x 0, both 20
        // px above the bottom. Renderers 12 and 13 are placed as this pair on several screens.
        sp[13].drawRow(g, GameEngine.screenWidth - 13,
                GameEngine.screenHeight - 20, 13);
    }

    // ================================================================
    // Draw chapter end confirmation screen
    // ================================================================
    public static void drawConfirmScreen(Graphics2D g, TileRenderer[] sp) {
        // The colour is set once, so it applies to every row below, including the string drawn
        // after the two icons.
        g.setColor(-1);
        // Title icons
        sp[75].drawRow(g, GameEngine.screenWidth / 2 - 40,
                GameEngine.screenHeight / 2 - 30, 13);
        // The second row shares the first row's x and sits 30 px lower, on the vertical centre.
        sp[76].drawRow(g, GameEngine.screenWidth / 2 - 40,
                GameEngine.screenHeight / 2, 13);
        // Blank string
        g.drawString("   ", GameEngine.screenWidth / 2 - 40,
                GameEngine.screenHeight / 2 + 30, 20);
        // Bottom corners
        sp[12].drawRow(g, 0, GameEngine.screenHeight - 20, 13);
        sp[13].drawRow(g, GameEngine.screenWidth - 13,
                GameEngine.screenHeight - 20, 13);
    }

    // ================================================================
    // Draw chapter result screen
    // ================================================================
    public static void drawResultScreen(Graphics2D g, TileRenderer[] sp) {
        g.setColor(-1);
        // Here the two rows start at different offsets, 60 and 45 px left of centre, and are 30 px
        // apart vertically.
        sp[79].drawRow(g, GameEngine.screenWidth / 2 - 60,
                GameEngine.screenHeight / 2 - 30, 13);
        sp[80].drawRow(g, GameEngine.screenWidth / 2 - 45,
                GameEngine.screenHeight / 2, 13);
        // The same bottom-corner pair as on the start and confirm pages.
        sp[12].drawRow(g, 0, GameEngine.screenHeight - 20, 13);
        sp[13].drawRow(g, GameEngine.screenWidth - 13,
                GameEngine.screenHeight - 20, 13);
    }

    // ================================================================
    // Draw notice/error screen
    // ================================================================
    public static void drawNoticeScreen(Graphics2D g, TileRenderer[] sp) {
        // The colour is set before the branch, so both layouts draw their text in it.
        g.setColor(0xFF0000);
        // GameScreen.stageComplete chooses between two stacked rows with no corner labels and a
        // wrapped message with corner labels.
        if (GameScreen.stageComplete) {
            sp[30].drawRow(g, GameEngine.screenWidth / 2 - 80,
                    GameEngine.screenHeight / 2, 13);
            // Renderer 141 is drawn 50 px above renderer 30, and both start 80 px left of centre.
            sp[141].drawRow(g, GameEngine.screenWidth / 2 - 80,
                    GameEngine.screenHeight / 2 - 50, 13);
        } else {
            // Message text
            sp[146].drawWrapped(g, 30,
                    GameEngine.screenHeight / 2,
                    GameEngine.screenWidth - 60, 13, 13);
            // Navigation
            sp[12].drawRow(g, 0, GameEngine.screenHeight - 20, 13);
            // The right label here is renderer 147, placed 70 px from the right edge, not renderer
            // 13 at 13 px.
            sp[147].drawRow(g, GameEngine.screenWidth - 70,
                    GameEngine.screenHeight - 20, 13);
        }
    }

    // ================================================================
    // Draw select button
    // ================================================================
    public static void drawSlotButton(Graphics2D g2, TileRenderer[] sp, int slot) {
        // The chosen text wraps in a box inset 20 px from both sides, starting 100 px above the
        // vertical centre.
        g2.setColor(-1);
        // slot is offset by 146, so slot = 3 selects renderer 149.
        sp[slot + 149 - 3].drawWrapped(g2, 20,
                GameEngine.screenHeight / 2 - 100,
                GameEngine.screenWidth - 40, 13, 13);
        // Hint text
        g2.setColor(0xFF0000);
        // This row is drawn after the colour change, so it uses the new colour. updateIntroScreen
        // ends with the same hint row at the same place.
        sp[33].drawRow(g2, GameConstants.BTN_RIGHT_X, 24, 13);
    }

    // ================================================================
    // Draw game HUD overlay
    // ================================================================
    public static void drawHudOverlay(Graphics2D g, TileRenderer[] sp) {
        g.setColor(-1);
        // Only the three text rows depend on sp. The two sprite overlays below still draw when sp
        // is null.
        if (sp != null) {
            // This row goes to GameEngine.currentGraphics, not to the g parameter, while the two
            // corner labels use g. A caller passing a different context gets this row drawn on
            // another surface.
            sp[11].drawRow(GameEngine.currentGraphics,
                    GameEngine.screenWidth / 2 - 40,
                    GameEngine.screenHeight - 80, 13);
            // The left corner label sits 3 px in from the edge here, not at x 0 as on the chapter
            // pages.
            sp[12].drawRow(g, 3, GameEngine.screenHeight - 20, 13);
            sp[13].drawRow(g, GameEngine.screenWidth - 13,
                    GameEngine.screenHeight - 20, 13);
        }

        // Each overlay is drawn only when its sprite is loaded. drawEnergyBar draws the same two
        // frames at the same positions.
        if (GameScreen.sprites[88] != null)
            GameScreen.sprites[88].drawTransformedFrame(g, 0, 0, 20,
                    50, 0, 0, 0);
        if (GameScreen.sprites[77] != null)
            GameScreen.sprites[77].drawTransformedFrame(g, 0, 0, 100,
                    170, 0, 0, 0);
    }

    // ================================================================
    // Intro screen with loading bar
    // ================================================================
    public static boolean updateIntroScreen(Graphics2D g, TileRenderer[] sp) {
        // Each call draws the current intro state and may advance it. The result is always false,
        // so progress shows only in introState. Timing compares System.currentTimeMillis with two
        // timestamps in GameScreen: phaseStartTime for the gauge frames and introStartTime for the
        // text frames.
        switch (introState) {
            // State 0 plays a loading animation while text is revealed frame by frame, until
            // drawFiltered reports it is done.
            case 0:
                // Loading bar
                if (GameScreen.sprites[82] != null) {
                    // Frame 1 is a fixed piece at (0, 20). Frame 0 is drawn at x 80 with animation
                    // frame gaugeCount and y gauge, so gauge moves that piece vertically.
                    GameScreen.sprites[82].drawTransformedFrame(g, 1, 0,
                            0, 20, 0, 0, 0);
                    GameScreen.sprites[82].drawTransformedFrame(g,
                            0, gaugeCount, 80, gauge, 0, 0, 0);
                }

                // Once a second has passed since phaseStartTime, gauge drops 2 px per call until
                // it is at most 100. That branch leaves phaseStartTime unchanged, so the drop goes
                // on every call. Only then does gaugeCount advance, one step per second up to 4,
                // resetting the timestamp each step. For example, gauge 106 reaches 100 in three
                // calls, and counting starts on the next one.
                if (GameScreen.phaseStartTime + 1000 <
                        System.currentTimeMillis()) {
                    if (gauge > 100) {
                        gauge -= 2;
                    } else if (gaugeCount < 4) {
                        GameScreen.phaseStartTime = System.currentTimeMillis();
                        gaugeCount++;
                    }
                }

                // On the text timer the first tick comes 500 ms after introStartTime and later
                // ticks come 150 ms apart. When a tick leaves frame at 16, delay becomes 1500. The
                // next tick then advances stage, because delay is tested before it is reset to 150
                // further down. Trace: frame 15 ticks to 16 with delay 1500; 1500 ms later stage
                // rises, frame goes 16 to 0 to 1, and delay is back to 150.
                if (GameScreen.introStartTime + delay <
                        System.currentTimeMillis()) {
                    if (delay == 1500)
                        stage++;

                    if (frame == 16)
                        frame = 0;
                    GameScreen.introStartTime = System.currentTimeMillis();
                    frame++;
                    delay = 150;
                    if (frame == 16)
                        delay = 1500;
                }

                // Title text
                g.setColor(0x0);
                // The band from y 280 to the bottom is filled with colour 0 before the text is
                // drawn, so text from the previous call is covered each time.
                g.fillRect(0, 280, GameEngine.screenWidth,
                        GameEngine.screenHeight - 280);
                g.setColor(-1);
                // drawFiltered gets stage and frame to decide how much text to show. When it
                // returns true, the state moves to 1 and both timestamps, gaugeCount and stage are
                // reset, so state 1 counts its own frames from 0. frame and delay keep their
                // values.
                if (sp[139].drawFiltered(g, 20, 283,
                        GameEngine.screenWidth - 20, 13, stage, frame)) {
                    introState = 1;
                    introState = 1;
                    GameScreen.introStartTime = System.currentTimeMillis();
                    GameScreen.phaseStartTime = System.currentTimeMillis();
                    gaugeCount = 0;
                    stage = 0;
                }
                break;
            case 1:
                // Title display phase
                if (GameScreen.phaseStartTime + delay <
                        System.currentTimeMillis()) {
                    if (gaugeCount < 12) {
                        GameScreen.phaseStartTime = System.currentTimeMillis();
                        gaugeCount++;
                    }
                    delay = 200;
                }
                // The title animation at (65, 80) uses gaugeCount as its frame, so it plays frames
                // 0 to 12 and then holds the last one.
                if (GameScreen.sprites[83] != null) {
                    GameScreen.sprites[83].drawTransformedFrame(g, 0,
                            gaugeCount, 65, 80, 0, 0, 0);
                }
                // Description text
                g.setColor(-1);
                // The description wraps in a box inset 20 px from both edges, starting at y 200.
                sp[32].drawWrapped(g, 20, 200,
                        GameEngine.screenWidth - 40, 13, 13);
                break;
        }

        // Hint text
        g.setColor(0xFF0000);
        // This row is drawn after the switch, so it appears in both states on top of their
        // content.
        sp[33].drawRow(g, GameConstants.BTN_RIGHT_X, 24, 13);

        return false;
    }

    // ================================================================
    // Draw animated progress bar
    // ================================================================
    public static void drawEnergyBar(Graphics2D g, TileRenderer[] sp, int value, int max) {
        // A value of zero or less draws nothing and leaves scroll unchanged, so the pattern stops
        // moving while the bar is empty.
        if (value > 0) {
            // Filled portion
            g.setColor(0x780B08);
            // The value is multiplied before dividing to keep precision, and max must be nonzero.
            // value equal to max reaches 11 + MENU_W.
            short endX = (short) (11 + value * GameConstants.MENU_W / max);
            // The filled area starts at x 11 and is 8 px tall.
            g.fillRect(11, GameConstants.MENU_Y, endX, 8);

            // Patterned fill using sprite 0
            if (GameScreen.sprites[0] != null) {
                // Frame 1 of sprite 0, at animation step scroll, is drawn at the fill's end x and
                // 3 px above the bar.
                GameScreen.sprites[0].drawTransformedFrame(g, 1, scroll,
                        endX, GameConstants.MENU_Y - 3, 0, 0, 0);
            }
            // scroll moves one step per call and is wrapped to 0 at 12 at the end of the method,
            // so the steps drawn run from 0 to 11.
            scroll++;

            // Border
            g.setColor(0x521B00);
            // In this colour, two lines run from x 11 to 11 px short of the right edge: one just
            // above the bar and one 8 px above the bottom of the screen.
            g.drawLine(11, GameConstants.MENU_Y - 1,
                    GameEngine.screenWidth - 11, GameConstants.MENU_Y - 1);
            g.drawLine(11, GameEngine.screenHeight - 8,
                    GameEngine.screenWidth - 11, GameEngine.screenHeight - 8);

            g.setColor(0xF9C52E); // Gold border
            // These four lines box the bar: one above it, one 8 px below its top, and verticals at
            // x 11 and 11 px from the right edge. The left vertical runs down to 8 px above the
            // screen bottom.
            g.drawLine(11, GameConstants.MENU_Y - 2,
                    GameEngine.screenWidth - 11, GameConstants.MENU_Y - 2);
            g.drawLine(11, GameConstants.MENU_Y + 8,
                    GameEngine.screenWidth - 11, GameConstants.MENU_Y + 8);
            g.drawLine(11, GameConstants.MENU_Y - 1, 11,
                    GameEngine.screenHeight - 8);
            g.drawLine(GameEngine.screenWidth - 11, GameConstants.MENU_Y - 2,
                    GameEngine.screenWidth - 11, GameConstants.MENU_Y + 8);

            // Corner decorations
            if (GameScreen.sprites[75] != null) {
                // Frame 0 goes at x 0 and frame 1 at 11 px from the right edge, both 5 px above
                // MENU_Y.
                GameScreen.sprites[75].drawTransformedFrame(g, 0, 0, 0,
                        GameConstants.MENU_Y - 5, 0, 0, 0);
                GameScreen.sprites[75].drawTransformedFrame(g, 1, 0,
                        GameEngine.screenWidth - 11,
                        GameConstants.MENU_Y - 5, 0, 0, 0);

                if (GameScreen.sprites[88] != null) {
                    GameScreen.sprites[88].drawTransformedFrame(g, 0, 0,
                            20, 50, 0, 0, 0);
                }
                GameScreen.sprites[77].drawTransformedFrame(g, 0, 0,
                        100, 170, 0, 0, 0);
            }

            // The wrap is checked after drawing, so step 12 is never drawn.
            if (scroll == 12) {
                scroll = 0;
            }
        }
    }

    // ================================================================
    // Draw combat stats panel
    // ================================================================
    public static void drawPlayerStats(Graphics2D g2, TileRenderer[] sp, Animation[] anim, Unit p) {
        // XP bar
        g2.setColor(0x494949);
        // The track is drawn at its full 108 px first and the fill on top, so the track shows only
        // beyond the fill.
        g2.fillRect(46, 34, 108, 4);
        g2.setColor(0x48FF00);
        // Percent first, then scaled to 108 px, both in integers. For example, xp 30 of maxXp 120
        // gives 25%, which is 27 px. Unit.levelThreshold must be nonzero.
        g2.fillRect(46, 34, (p.reward * 100 / Unit.levelThreshold) * 108 / 100, 4);

        // Without animation set 4 the method stops after the bar, since almost everything below
        // draws from it.
        if (anim[4] == null)
            return;

        // Gold icon
        anim[4].drawTransformedFrame(g2, 5, 0, 180, 10, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 17, 0, 190, 12, 0, 0, 0);
        // Coins are drawn right to left, with the last digit at x 220, after the icon frames at x
        // 180 and 190.
        drawNumber(g2, anim, sp, (byte) 0, p.coins, 220, 12, 0, 0);

        // HP display
        anim[4].drawTransformedFrame(g2, 30, 0, 40, 11, 0, 0, 0);
        g2.setColor(0x494949);
        // Health is first turned into a percentage and then scaled to 128 px. p.width is the
        // current value and p.maxHealth must be nonzero. For width 45 of maxHealth 60: 4500 / 60 =
        // 75, and 75 × 128 / 100 = 96, so a rectangle covers the missing 32 px from x 136.
        int fill = p.width * 100 / p.maxHealth * 128 / 100;
        // At full health fill is 128 and no covering rectangle is drawn.
        if (128 - fill != 0) {
            g2.fillRect(40 + fill, 11, 128 - fill, 7);
        }
        anim[4].drawTransformedFrame(g2, 37, 0, 41, 21, 0, 0, 0);
        g2.setColor(0x494949);
        // Energy is taken modulo 100 so the bar shows only the part above the last full hundred.
        // For example, 350 % 100 = 50 and 50 × 120 / 100 = 60 px.
        fill = p.energy % 100 * 100 / 100 * 120 / 100;
        // The covering rectangle hides the part of the 120 px energy bar beyond the fill, starting
        // at x 41 + fill.
        if (120 - fill != 0) {
            g2.fillRect(41 + fill, 21, 120 - fill, 7);
        }

        // These are the numeric readouts for the two bars above: health against maxHealth, then
        // energy above the last full hundred against 100. Both go through drawStatBar with x 11 or
        // 21 and y 150.
        drawStatBar(g2, anim, sp, p, false, p.width, p.maxHealth,
                11, 150);
        drawStatBar(g2, anim, sp, p, false, p.energy % 100, 100,
                21, 150);

        // Charge/boost indicators (1-10 dots)
        anim[4].drawTransformedFrame(g2, 0, 0, 0, 0, 0, 0, 0);
        // charges ends as the largest i from 0 to 9 with energy of at least 100 × (i + 1), or -1
        // below 100. For energy 350 it is 2, so three dots appear, at x 70, 62 and 54. At 1000 or
        // more it is 9 and all ten show.
        byte charges = -1;
        for (byte i = 0; i < 10; i++) {
          if (p.energy >= 100 * (i + 1)) {
              charges = i;
          }
        }
        // The tests are independent, so each step in charges adds one more dot. The first seven
        // dots use frame 3 and step 8 px left; the last three use frames 2 and 4 at their own
        // positions.
        if (charges >= 0) {
            anim[4].drawTransformedFrame(g2, 3, 0, 70, 51, 0, 0, 0);
        }
        if (charges >= 1) {
            anim[4].drawTransformedFrame(g2, 3, 0, 62, 51, 0, 0, 0);
        }
        if (charges >= 2) {
            anim[4].drawTransformedFrame(g2, 3, 0, 54, 51, 0, 0, 0);
        }
        if (charges >= 3) {
            anim[4].drawTransformedFrame(g2, 3, 0, 46, 51, 0, 0, 0);
        }
        if (charges >= 4) {
            anim[4].drawTransformedFrame(g2, 3, 0, 38, 51, 0, 0, 0);
        }
        if (charges >= 5) {
            anim[4].drawTransformedFrame(g2, 3, 0, 30, 51, 0, 0, 0);
        }
        if (charges >= 6) {
            anim[4].drawTransformedFrame(g2, 3, 0, 22, 51, 0, 0, 0);
        }
        if (charges >= 7) {
            anim[4].drawTransformedFrame(g2, 2, 0, 14, 51, 0, 0, 0);
        }
        if (charges >= 8) {
            anim[4].drawTransformedFrame(g2, 4, 0, 8, 47, 0, 0, 0);
        }
        if (charges >= 9) {
            anim[4].drawTransformedFrame(g2, 2, 0, 4, 41, 0, 0, 0);
        }

        // Level number
        g2.setColor(-1);
        // A level above 9 is drawn as tens at x 66 and units at x 74. A single digit is centred
        // between them at x 70.
        if (p.subtype > 9) {
            drawDigitSprite(g2, anim, sp, (byte) 0, p.subtype / 10, 66, 42, 0, 0);
            drawDigitSprite(g2, anim, sp, (byte) 0, p.subtype % 10, 74, 42, 0, 0);
        } else {
            drawDigitSprite(g2, anim, sp, (byte) 0, p.subtype, 70, 42, 0, 0);
        }

        // Menu rendering based on menuCursor
        switch (GameScreen.menuCursor) {
            // With no menu open, both button frames are drawn with label frames 20 and 21. The
            // menus use frames 18 and 19, or no labels.
            case -1: // No menu
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 20, 0, 15, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 21, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                break;
            // Only the button frames are drawn here; drawLevelPanel adds the labels at its end.
            case 0: // Level menu
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                drawLevelPanel(g2, anim, sp, p);
                break;
            case 1: // Mode/options
                // No button frames are drawn for this case here; drawModeChoices draws its own for
                // each of its views.
                drawModeChoices(g2, anim, sp);
                break;
            case 2: // Dialog/messages
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                // TaskTable.tasks is passed where drawDialog expects its text renderers, so the
                // dialog reads task text by task index.
                drawDialog(g2, anim, TaskTable.tasks);
                break;
            case 3:
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                GameScreen.clearScreen();
                g2.setColor(-1);
                // The message row sits at TITLE_X on the vertical centre, and the two corner
                // labels are at TEXT_Y.
                sp[81].drawRow(g2, GameConstants.TITLE_X, GameEngine.screenHeight / 2, 13);
                sp[12].drawRow(g2, 0, GameConstants.TEXT_Y, 13);
                sp[13].drawRow(g2, GameConstants.ICON_X, GameConstants.TEXT_Y, 13);
                break;
            case 4: // Info panel
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                drawInfoPanel(g2, anim, sp);
                break;
            case 5:
                drawFrame(g2, anim, 35, 80, 170, 70, 0x39344A);
                g2.setColor(-1);
                // One of two wrapped messages, depending on lockedFlag.
                if (lockedFlag) {
                    // Both messages wrap from (40, 110), with the full screen width as the limit.
                    sp[136].drawWrapped(g2, 40, 110, GameEngine.screenWidth, 13, 13);
                } else {
                    sp[182].drawWrapped(g2, 40, 110, GameEngine.screenWidth, 13, 13);
                }
                anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 18, 0, 13, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                break;
        }

        // These two calls run after every menu case, so they draw over the panel. The boolean
        // returned by drawProgressBar is not used here.
        drawProgressBar(g2, anim);
        drawModeIcon(g2, anim, sp);
    }

    private static void drawModeIcon(Graphics2D g, Animation[] anim, TileRenderer[] sp) {
        // Only chapter phase 0 draws anything. subPhase 0 to 3 selects message renderer 183 to 186
        // and the pointer's position. Any other subPhase draws the pointer at (0, 0) with no
        // message.
        if (GameScreen.chapterPhase == 0) {
            int x = 0, y = 0;
            switch (GameScreen.subPhase) {
                case 0:
                    x = 15;
                    y = 270;
                    drawFrame(g, anim, 0, 255, GameEngine.screenWidth, 13, 0x2);
                    g.setColor(-1);
                    sp[183].drawWrapped(g, 5, 260, GameEngine.screenWidth, 13, 13);
                    break;

                case 1:
                    x = 90;
                    y = 140;
                    // Phase 1 uses a taller frame, 26 instead of 13, and wraps its text 13 px
                    // narrower than the others.
                    drawFrame(g, anim, 0, 255, GameEngine.screenWidth, 26, 0x2);
                    g.setColor(-1);
                    sp[184].drawWrapped(g, 5, 260, GameEngine.screenWidth - 13, 13, 13);
                    break;

                case 2:
                    x = 90;
                    y = 110;
                    drawFrame(g, anim, 0, 255, GameEngine.screenWidth, 13, 0x2);
                    g.setColor(-1);
                    sp[185].drawWrapped(g, 5, 260, GameEngine.screenWidth, 13, 13);
                    break;

                case 3:
                    x = 15;
                    y = 270;
                    drawFrame(g, anim, 0, 255, GameEngine.screenWidth, 13, 0x2);
                    g.setColor(-1);
                    // Phase 3 starts its text at x 0 instead of 5.
                    sp[186].drawWrapped(g, 0, 260, GameEngine.screenWidth, 13, 13);
                    break;

            }
            // The step is taken before the draw, so the frame shown first after 0 is 1.
            animFrame++;
            if (animFrame == 6)
                animFrame = 0;
            anim[20].drawTransformedFrame(g, 4, animFrame, x, y, 0, 0, 0);
        }
    }

    private static boolean drawProgressBar(Graphics2D g, Animation[] anim) {
        // The bar is drawn only when a boss exists and is active, and the method returns whether
        // it drew.
        if (GameScreen.boss != null && GameScreen.boss.active) {
            drawFrame(g, anim, 0, GameEngine.screenHeight - 40,
                    GameEngine.screenWidth, 5, 0x0);
            g.setColor(0xFF0000);
            // Float division keeps the fraction before scaling to the screen width. Width 30 of
            // maxHealth 120 on a 240 px screen gives 0.25 × 240 = 60 px; the cast then drops any
            // fraction.
            short width = (short) ((float) GameScreen.boss.width
                    / GameScreen.boss.maxHealth * GameEngine.screenWidth);
            // The 9 px bar starts 39 px above the bottom, inside the frame drawn 40 px above the
            // bottom, whose fill is 5 + 6 px tall.
            g.fillRect(0, GameEngine.screenHeight - 39, width, 9);
            return true;
        }
        return false;
    }

    // ================================================================
    // Draw stat bar (HP / energy numeric)
    // ================================================================
    public static void drawStatBar(Graphics2D g, Animation[] anim, TileRenderer[] sp,
                            Unit p, boolean small, int cur, int max, int x, int y) {
        // Draws the cur digits, a separator, then the max digits, ending at x and working
        // leftward. total counts both numbers plus the separator. Each pass of the outer loop
        // draws one whole group, so the cur group is drawn maxDigits times and the max group
        // curDigits times, at the same spots each time.
        int curDigits = MathUtil.digitCount(cur);
        int maxDigits = MathUtil.digitCount(max);
        int total = curDigits + maxDigits + 1;

        for (byte pos = (byte) total; pos > 0; pos--) {
            // Digits are 7 px apart in the small set and 5 px apart otherwise. Example, not small,
            // with cur 45, max 120 and x 150: max digit index 1 lands at 150, 2 at 145 and 3 at
            // 140; the separator frame 15 at 135; cur index 1 at 130 and index 2 at 125.
            if (pos <= maxDigits) {
                for (byte digit = (byte) curDigits; digit > 0; digit--) {
                    if (small)
                        drawDigitSprite(g, anim, sp, (byte) 1, MathUtil.digitAt(cur, (int) digit),
                                x - (maxDigits + digit) * 7, y, 0, 0);
                    else
                        drawDigitSprite(g, anim, sp, (byte) 0, MathUtil.digitAt(cur, (int) digit),
                                x - (maxDigits + digit) * 5, y, 0, 0);
                }
            } else if (pos == maxDigits + 1) {
                // The separator sits one step left of the last max digit. It is frame 73 in the
                // small set and frame 15 otherwise; drawDigitSprite uses frames 6 to 14 and 16 for
                // digits.
                if (small)
                    anim[4].drawTransformedFrame(g, 73, 0,
                            x - maxDigits * 7, y, 0, 0, 0);
                else
                    anim[4].drawTransformedFrame(g, 15, 0,
                            x - maxDigits * 5, y, 0, 0, 0);
            } else if (pos >= maxDigits + 1) {
                // This branch is reached only when pos is above maxDigits + 1, because the equal
                // case is taken first.
                for (byte digit = (byte) maxDigits; digit > 0; digit--) {
                    if (small)
                        drawDigitSprite(g, anim, sp, (byte) 1, MathUtil.digitAt(max, (int) digit),
                                x - (digit - 1) * 7, y, 0, 0);
                    else
                        drawDigitSprite(g, anim, sp, (byte) 0, MathUtil.digitAt(max, (int) digit),
                                x - (digit - 1) * 5, y, 0, 0);
                }
            }
        }
    }

    // ================================================================
    // Draw a single digit (0-9) for stat display
    // ================================================================
    // params: type selects the digit set, digit (0-9), x, y,
    //         and two values passed on to the transformed sets (2-4)
    public static void drawDigitSprite(Graphics2D g, Animation[] anim, TileRenderer[] sp,
                                byte type, int digit, int x, int y, int rotation, int flipY) {
        // Maps a digit value to a drawing call by digit set. A type outside 0 to 4 or a digit
        // outside 0 to 9 draws nothing. rotation and flipY reach only sets 2 to 4, as the last two
        // arguments, with 0 before them.
        switch (type) {
            case 0:
                // Animation frames 6-16
                switch (digit) {
                    // In set 0, zero uses frame 16 while 1 to 9 use frames 6 to 14. Frame 15 is
                    // the separator drawn by drawStatBar.
                    case 0:
                        anim[4].drawTransformedFrame(g, 16, 0, x, y,
                                0, 0, 0);
                        break;
                    case 1:
                        anim[4].drawTransformedFrame(g, 6, 0, x, y,
                                0, 0, 0);
                        break;
                    case 2:
                        anim[4].drawTransformedFrame(g, 7, 0, x, y,
                                0, 0, 0);
                        break;
                    case 3:
                        anim[4].drawTransformedFrame(g, 8, 0, x, y,
                                0, 0, 0);
                        break;
                    case 4:
                        anim[4].drawTransformedFrame(g, 9, 0, x, y,
                                0, 0, 0);
                        break;
                    case 5:
                        anim[4].drawTransformedFrame(g, 10, 0, x, y,
                                0, 0, 0);
                        break;
                    case 6:
                        anim[4].drawTransformedFrame(g, 11, 0, x, y,
                                0, 0, 0);
                        break;
                    case 7:
                        anim[4].drawTransformedFrame(g, 12, 0, x, y,
                                0, 0, 0);
                        break;
                    case 8:
                        anim[4].drawTransformedFrame(g, 13, 0, x, y,
                                0, 0, 0);
                        break;
                    case 9:
                        anim[4].drawTransformedFrame(g, 14, 0, x, y,
                                0, 0, 0);
                        break;
                }
                break;
            case 1:
                // Sprite row digits
                switch (digit) {
                    // Digit n is text renderer n, so sp slots 0 to 9 must hold the digit rows when
                    // type 1 is used.
                    case 0:
                        sp[0].drawRow(g, x, y, 13);
                        break;
                    case 1:
                        sp[1].drawRow(g, x, y, 13);
                        break;
                    case 2:
                        sp[2].drawRow(g, x, y, 13);
                        break;
                    case 3:
                        sp[3].drawRow(g, x, y, 13);
                        break;
                    case 4:
                        sp[4].drawRow(g, x, y, 13);
                        break;
                    case 5:
                        sp[5].drawRow(g, x, y, 13);
                        break;
                    case 6:
                        sp[6].drawRow(g, x, y, 13);
                        break;
                    case 7:
                        sp[7].drawRow(g, x, y, 13);
                        break;
                    case 8:
                        sp[8].drawRow(g, x, y, 13);
                        break;
                    case 9:
                        sp[9].drawRow(g, x, y, 13);
                        break;
                }
                break;
            case 2:
                // Frames 0-9 with transform
                switch (digit) {
                    case 0:
                        anim[5].drawTransformedFrame(g, 0, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 1:
                        anim[5].drawTransformedFrame(g, 1, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 2:
                        anim[5].drawTransformedFrame(g, 2, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 3:
                        anim[5].drawTransformedFrame(g, 3, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 4:
                        anim[5].drawTransformedFrame(g, 4, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 5:
                        anim[5].drawTransformedFrame(g, 5, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 6:
                        anim[5].drawTransformedFrame(g, 6, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 7:
                        anim[5].drawTransformedFrame(g, 7, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 8:
                        anim[5].drawTransformedFrame(g, 8, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 9:
                        anim[5].drawTransformedFrame(g, 9, 0, x, y,
                                0, rotation, flipY);
                        break;
                }
                break;
            case 3:
                // Frames 10-19
                switch (digit) {
                    // Set 3 is set 2 shifted by ten frames: digit n uses frame n + 10.
                    case 0:
                        anim[5].drawTransformedFrame(g, 10, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 1:
                        anim[5].drawTransformedFrame(g, 11, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 2:
                        anim[5].drawTransformedFrame(g, 12, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 3:
                        anim[5].drawTransformedFrame(g, 13, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 4:
                        anim[5].drawTransformedFrame(g, 14, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 5:
                        anim[5].drawTransformedFrame(g, 15, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 6:
                        anim[5].drawTransformedFrame(g, 16, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 7:
                        anim[5].drawTransformedFrame(g, 17, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 8:
                        anim[5].drawTransformedFrame(g, 18, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 9:
                        anim[5].drawTransformedFrame(g, 19, 0, x, y,
                                0, rotation, flipY);
                        break;
                }
                break;
            case 4:
                // Frames 22-31
                switch (digit) {
                    // Set 4 uses frame n + 22, so frames 20 and 21 are skipped.
                    case 0:
                        anim[5].drawTransformedFrame(g, 22, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 1:
                        anim[5].drawTransformedFrame(g, 23, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 2:
                        anim[5].drawTransformedFrame(g, 24, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 3:
                        anim[5].drawTransformedFrame(g, 25, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 4:
                        anim[5].drawTransformedFrame(g, 26, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 5:
                        anim[5].drawTransformedFrame(g, 27, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 6:
                        anim[5].drawTransformedFrame(g, 28, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 7:
                        anim[5].drawTransformedFrame(g, 29, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 8:
                        anim[5].drawTransformedFrame(g, 30, 0, x, y,
                                0, rotation, flipY);
                        break;
                    case 9:
                        anim[5].drawTransformedFrame(g, 31, 0, x, y,
                                0, rotation, flipY);
                        break;
                }
                break;
        }
    }

    // ================================================================
    // Draw level-up panel
    // ================================================================
    private static void drawLevelPanel(Graphics2D g2, Animation[] anim,
                                         TileRenderer[] sp, Unit p) {
        // When subMenuLocked is false this shows the five-entry menu; when true it shows the view
        // chosen by subMenuCursor. Both paths end with the two button labels.
        if (!GameScreen.subMenuLocked) {
            // Show submenu options (5 options)
            drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);
            drawFrame(g2, anim, 43, 82, 161, 166, 0x39344A);

            // Frames 62 and 63 are drawn on one row at x 43 and 145, inside the top of the inner
            // frame, and frame 20 is drawn above the panel at (113, 65).
            anim[4].drawTransformedFrame(g2, 62, 0, 43, 88, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 63, 0, 145, 88, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 20, 0, 113, 65, 0, 0, 0);

            // Entries are 30 px apart, starting at y 100. The highlighted entry gets frame 55 and
            // colour 0xA0EF06, and the others get frame 59 and colour -1. The colour is set before
            // the switch, so each entry's text uses it.
            for (int entry = 0; entry < 5; entry++) {
                if (GameScreen.subMenuCursor != entry) {
                    anim[4].drawTransformedFrame(g2, 59, 0, 73, 100 + 30 * entry, 0, 0, 0);
                    g2.setColor(-1);
                } else {
                    anim[4].drawTransformedFrame(g2, 55, 0, 73, 100 + 30 * entry, 0, 0, 0);
                    g2.setColor(0xA0EF06);
                }

                switch (entry) {
                    case 0:
                        // Each text row sits 4 px below its entry frame, at 104 + 30 × entry,
                        // matching the loop spacing.
                        sp[14].drawRow(g2, 111, 104, 13);
                        break;

                    case 1:
                        sp[15].drawRow(g2, 111, 134, 13);
                        break;

                    case 2:
                        sp[16].drawRow(g2, 111, 164, 13);
                        break;

                    case 3:
                        sp[17].drawRow(g2, 111, 194, 13);
                        break;

                    case 4:
                        sp[18].drawRow(g2, 111, 224, 13);
                        break;

                }
            }

            // This overlay is drawn after the list, so it lies on top of it.
            if (menuBusy) {
                drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                g2.setColor(0xFAE5);
                sp[187].drawRow(g2, 53, 132, 13);
            }
        } else {
            switch (GameScreen.subMenuCursor) {
                // The status view shows p.subtype, p.reward, p.width, p.energy, p.attackPower,
                // p.defense, p.maxDelay and p.coins, each as label frames with a number or a bar.
                case 0: // Status
                    drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);
                    drawFrame(g2, anim, 43, 82, 161, 40, 0x181C27);

                    anim[4].drawTransformedFrame(g2, 26, 0, 113, 65, 0, 0, 0);
                    drawFrame(g2, anim, 43, 132, 161, 30, 0x39344A);
                    drawFrame(g2, anim, 43, 172, 161, 80, 0x39344A);

                    anim[4].drawTransformedFrame(g2, 64, 0, 50, 84, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 29, 0, 100, 90, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 52, 0, 130, 90, 0, 0, 0);
                    // Numbers here are right-aligned: the last digit sits at the given x and the
                    // others extend to the left.
                    drawNumber(g2, anim, sp, (byte) 0, p.subtype, 140, 93, 0, 0);

                    anim[4].drawTransformedFrame(g2, 32, 0, 100, 110, 0, 0, 0);
                    // This is reward as a number against Unit.levelThreshold, passed x 110 and y
                    // 180.
                    drawStatBar(g2, anim, sp, p, false, p.reward, Unit.levelThreshold, 110, 180);
                    anim[4].drawTransformedFrame(g2, 68, 0, 129, 115, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 40, 0, 130, 117, 0, 0, 0);
                    g2.setColor(0x494949);
                    // The fill is a percentage first, then 69 px. Reward 30 of threshold 120 gives
                    // 25, then 25 × 69 / 100 = 17, so the covering rectangle starts at x 147 and
                    // is 52 px wide.
                    int fill = p.reward * 100 / Unit.levelThreshold * 69 / 100;
                    if (128 - fill != 0) {
                        g2.fillRect(130 + fill, 117, 69 - fill, 4);
                    }
                    anim[4].drawTransformedFrame(g2, 67, 0, 92, 143, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 33, 0, 60, 140, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 41, 0, 93, 145, 0, 0, 0);
                    g2.setColor(0x494949);
                    // The same scheme on a 96 px bar: health 45 of 60 gives 75, then 72 px, so 24
                    // px are covered from x 165.
                    fill = p.width * 100 / p.maxHealth * 96 / 100;
                    if (96 - fill != 0) {
                        g2.fillRect(93 + fill, 145, 96 - fill, 5);
                    }

                    drawStatBar(g2, anim, sp, p, false, p.width, p.maxHealth, 140,
                            150);
                    anim[4].drawTransformedFrame(g2, 67, 0, 92, 158, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 28, 0, 60, 155, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 42, 0, 93, 160, 0, 0, 0);
                    g2.setColor(0x494949);
                    // Unlike the HUD, this bar uses the whole energy against Unit.maxEnergy, which
                    // must be nonzero. Energy 350 of 1000 gives 35, then 33 px, so 63 px are
                    // covered from x 126.
                    fill = p.energy * 100 / Unit.maxEnergy * 96 / 100;
                    if (96 - fill != 0) {
                        g2.fillRect(93 + fill, 160, 96 - fill, 5);
                    }

                    drawStatBar(g2, anim, sp, p, false, p.energy, Unit.maxEnergy,
                            155, 150);
                    anim[4].drawTransformedFrame(g2, 36, 0, 60, 175, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 53, 0, 90, 175, 0, 0, 0);
                    // Three rows 15 px apart, each made of a label frame, frame 53 and a number
                    // ending at x 150.
                    drawNumber(g2, anim, sp, (byte) 0, p.attackPower, 150, 178, 0, 0);
                    anim[4].drawTransformedFrame(g2, 34, 0, 60, 190, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 53, 0, 90, 190, 0, 0, 0);
                    drawNumber(g2, anim, sp, (byte) 0, p.defense, 150, 193, 0, 0);
                    anim[4].drawTransformedFrame(g2, 35, 0, 60, 205, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 53, 0, 90, 205, 0, 0, 0);
                    drawNumber(g2, anim, sp, (byte) 0, p.maxDelay, 150, 208, 0, 0);
                    anim[4].drawTransformedFrame(g2, 5, 0, 100, 258, 0, 0, 0);
                    drawNumber(g2, anim, sp, (byte) 0, p.coins, 150, 260, 0, 0);
                    break;

                // The map view draws only the tiles and the marker, with no panel behind them.
                case 1: // Map
                    drawTileRoutes(g2);
                    break;

                // The upgrade view shows an icon box, a grid of five rows by five pips, per-row
                // bonus values, and then an overlay chosen by GameScreen.waitState.
                case 2: // Upgrades
                    drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);
                    anim[4].drawTransformedFrame(g2, 31, 0, 113, 65, 0, 0, 0);
                    drawFrame(g2, anim, 43, 82, 161, 166, 0x39344A);
                    g2.setColor(0x181C27);
                    // The box background is filled, then a rounded outline of radius 5 is drawn
                    // around it, and frame 25 of animation 0 is placed inside.
                    g2.fillRect(52, 87, 47, 47);
                    drawRoundedRect(g2, 50, 85, 50, 50, 5, 0x636071);
                    anim[0].drawTransformedFrame(g2, 25, 0, 55, 90, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 58, 0, 130, 90, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 22, 0, 135, 94, 0, 0, 0);
                    g2.setColor(0x48FF00);
                    sp[138].drawRow(g2, 110, 115, 13);
                    g2.setColor(-1);

                    // Rows are 16 px apart, starting at y 140. The row equal to
                    // GameScreen.unitIndex gets marker frame 54 at its left, 4 px higher.
                    for (int row = 0; row < 5; row++) {
                        if (GameScreen.unitIndex == row) {
                            anim[4].drawTransformedFrame(g2, 54, 0, 51, 140 + row * 16 - 4, 0, 0, 0);
                        }
                        for (int col = 0; col < 5; col++) {
                            // Pips sit 14 px apart from x 90, and a filled pip adds frame 5 offset
                            // by 2 and 3 px. Rows 0 to 3 fill the pips below Unit.statBytes[row],
                            // so a value of 3 fills pips 0 to 2. Row 4 fills pips up to and
                            // including Unit.rank, so rank 0 already fills one pip.
                            byte filled = 0;
                            if (row != 4 || col < 5)
                                anim[4].drawTransformedFrame(g2, 69, 0,
                                        90 + col * 14, 140 + row * 16, 0, 0, 0);
                            if (row == 4 && col >= 5) {
                                filled = 0;
                            } else if (row == 4 && Unit.rank >= col) {
                                filled = 1;
                            } else if (row < 4 && Unit.statBytes[row] > col) {
                                filled = 1;
                            }

                            if (filled != 0)
                                anim[4].drawTransformedFrame(g2, 5, 0, 90 + col * 14 + 2,
                                        140 + row * 16 + 3, 0, 0, 0);
                        }

                        // Rows 0 to 3 show a label frame and Unit.levelBonus for that row's level,
                        // right-aligned at x 190 in digit set 1. Row 4 shows only its label.
                        switch (row) {
                            case 0:
                                anim[4].drawTransformedFrame(g2, 36, 0, 60, 140 + row * 16, 0, 0, 0);
                                drawNumber(g2, anim, sp, (byte) 1, Unit.levelBonus((byte) 0, Unit.statBytes[row]),
                                        190, 140 + row * 16, 0, 0);
                                break;

                            case 1:
                                anim[4].drawTransformedFrame(g2, 34, 0, 60, 140 + row * 16, 0, 0, 0);
                                drawNumber(g2, anim, sp, (byte) 1, Unit.levelBonus((byte) 1, Unit.statBytes[row]),
                                        190, 140 + row * 16, 0, 0);
                                break;

                            case 2:
                                anim[4].drawTransformedFrame(g2, 70, 0, 60, 140 + row * 16, 0, 0, 0);
                                drawNumber(g2, anim, sp, (byte) 1, Unit.levelBonus((byte) 2, Unit.statBytes[row]),
                                        190, 140 + row * 16, 0, 0);
                                break;

                            case 3:
                                anim[4].drawTransformedFrame(g2, 35, 0, 60, 140 + row * 16, 0, 0, 0);
                                drawNumber(g2, anim, sp, (byte) 1, Unit.levelBonus((byte) 3, Unit.statBytes[row]),
                                        190, 140 + row * 16, 0, 0);
                                break;

                            case 4:
                                anim[4].drawTransformedFrame(g2, 27, 0, 60, 140 + row * 16, 0, 0, 0);
                                break;

                        }
                    }

                    // Wait states 1, 2, 3, 4 and 6 draw a message frame over the grid. State 5
                    // draws the timed bar and then carries out the action. Any other value draws
                    // no overlay.
                    switch (GameScreen.waitState) {
                        case 1:
                            // With no selection the prompt is one row. After a build, the longer
                            // block appears, with rows chosen by selected: renderers 127 to 131
                            // and 190 to 194 for values 0 to 4.
                            if (selected == -1) {
                                drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                                g2.setColor(-1);
                                anim[79].drawTransformedFrame(g2, 0, 0,
                                        GameEngine.screenWidth / 2 - 20, 72, 0, 0, 0);
                                sp[24].drawRow(g2, 53, 132, 13);
                            } else {
                                drawFrame(g2, anim, 43, 122, 161, 80, 0x171B26);
                                g2.setColor(-1);
                                anim[79].drawTransformedFrame(g2, 0, 0,
                                        GameEngine.screenWidth / 2 - 20, 72, 0, 0, 0);
                                sp[24].drawRow(g2, 53, 132, 13);
                                sp[132].drawRow(g2, 53, 145, 13);
                                sp[133].drawRow(g2, 133, 145, 13);
                                sp[134].drawRow(g2, 53, 158, 13);
                                sp[135].drawRow(g2, 53, 184, 13);

                                switch (selected) {
                                    case 0:
                                        sp[127].drawRow(g2, 83, 145, 13);
                                        sp[190].drawRow(g2, 53, 171, 13);
                                        break;

                                    case 1:
                                        sp[128].drawRow(g2, 83, 145, 13);
                                        sp[191].drawRow(g2, 53, 171, 13);
                                        break;

                                    case 2:
                                        sp[129].drawRow(g2, 83, 145, 13);
                                        sp[192].drawRow(g2, 53, 171, 13);
                                        break;

                                    case 3:
                                        sp[130].drawRow(g2, 83, 145, 13);
                                        sp[193].drawRow(g2, 53, 171, 13);
                                        break;

                                    case 4:
                                        sp[131].drawRow(g2, 83, 145, 13);
                                        sp[194].drawRow(g2, 53, 171, 13);
                                        break;

                                }
                            }
                            break;

                        case 2:
                            drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                            g2.setColor(-1);
                            anim[79].drawTransformedFrame(g2, 1, 0,
                                    GameEngine.screenWidth / 2 - 20, 72, 0, 0, 0);
                            sp[23].drawRow(g2, 53, 132, 13);
                            break;

                        case 3: // Insufficient funds
                            drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                            g2.setColor(0xFAE5);
                            sp[25].drawRow(g2, 53, 132, 13);
                            break;

                        case 4:
                            drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                            g2.setColor(-1);
                            sp[26].drawRow(g2, 53, 132, 13);
                            sp[27].drawRow(g2, 53, 147, 13);
                            break;

                        case 5: // Processing
                            // The coin test runs before the bar is drawn, so this call still draws
                            // the bar, and state 3 appears from the next call on.
                            if (GameScreen.player.coins < 100) {
                                GameScreen.waitState = 3;
                            }
                            drawFrame(g2, anim, 43, 122, 161, 5, 0x171B26);
                            g2.setColor(0xFF0000);
                            // Time-based fill animation
                            short prog = (short) ((System.currentTimeMillis() - GameScreen.phaseStartTime) / 8L);
                            // The width is the milliseconds since GameScreen.phaseStartTime
                            // divided by 8, so the bar spans the 161 px frame after 1288 ms.
                            g2.fillRect(43, 122, prog, 10);

                            // When the bar is full, a unitIndex below 4 runs a stat upgrade and
                            // sets selected to -1. Row 4 builds a unit and sets selected to
                            // Unit.rank as read after the call. Either way the returned value
                            // becomes the wait state, and player stats are refreshed with
                            // updateStats(true).
                            if (prog >= 161) {
                                if (GameScreen.unitIndex < 4) {
                                    GameScreen.waitState = GameScreen.tryUpgrade();
                                    GameScreen.player.updateStats(true);
                                    selected = -1;
                                } else {
                                    GameScreen.waitState = GameScreen.tryBuildUnit();
                                    GameScreen.player.updateStats(true);
                                    selected = (byte) Unit.rank;
                                }
                            }
                            break;

                        case 6:
                            drawFrame(g2, anim, 43, 122, 161, 40, 0x171B26);
                            g2.setColor(0xFAE5);
                            sp[187].drawRow(g2, 53, 132, 13);
                            break;

                    }

                    // Coins are shown beneath every wait state.
                    anim[4].drawTransformedFrame(g2, 5, 0, 100, 258, 0, 0, 0);
                    drawNumber(g2, anim, sp, (byte) 0, p.coins, 150, 260, 0, 0);
                    break;

                case 3: // Tasks
                    drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);
                    // The tasks and items views draw the same base panel and then their own list.
                    drawStatusPanel(g2, anim, sp, p);
                    break;

                case 4: // Items
                    drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);
                    drawSelectList(g2, anim, sp);
                    break;

            }
        }

        // These labels are drawn for every branch of this method.
        anim[4].drawTransformedFrame(g2, 18, 0, 13, GameConstants.BTN_LABEL_Y, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
    }

    // ================================================================
    // Draw number display (multi-digit)
    // ================================================================
    // params: type (digit set), value (integer), x, y, rotation, flipY
    public static void drawNumber(Graphics2D g, Animation[] anim, TileRenderer[] sp, byte type,
                           int value, int x, int y, int rotation, int flipY) {
        // The colour is set on GameScreen.gfx, not on g.
        GameScreen.gfx.setColor(-1);
        // Digits are drawn right to left: position 0 takes digitAt(value, 1) at x, and each later
        // position moves one step left. The step is 5, 7, 20 or 14 px for set 0, 1, 2, or 3 and 4.
        // For a three-digit value in set 0 at x 150, positions 0, 1 and 2 land at 150, 145 and
        // 140.
        int digits = MathUtil.digitCount(value);

        for (byte pos = 0; pos < digits; pos++) {
            switch (type) {
                case 0:
                    // Sets 0 and 1 are passed 0 for rotation and flipY; drawDigitSprite ignores
                    // both for these sets.
                    drawDigitSprite(g, anim, sp, type, MathUtil.digitAt(value, pos + 1), x - pos * 5, y, 0, 0);
                    break;
                case 1:
                    drawDigitSprite(g, anim, sp, type, MathUtil.digitAt(value, pos + 1), x - pos * 7, y, 0, 0);
                    break;
                case 2:
                    drawDigitSprite(g, anim, sp, type, MathUtil.digitAt(value, pos + 1), x - pos * 20, y,
                            rotation, flipY);
                    break;
                case 3:
                case 4:
                    drawDigitSprite(g, anim, sp, type, MathUtil.digitAt(value, pos + 1), x - pos * 14, y,
                            rotation, flipY);
                    break;
            }
        }
    }

    // ================================================================
    // Draw mode choices panel
    // ================================================================
    private static void drawModeChoices(Graphics2D g2, Animation[] anim, TileRenderer[] sp) {
        // Background panel
        drawPanel(g2, anim, 35, 62, 176, 208, 0x5A6577);

        // With no confirmation pending, this shows a four-entry list highlighted by confirmCursor.
        // Otherwise it shows the view for that cursor value.
        if (!GameScreen.confirmPending) {
            // Frame
            drawFrame(g2, anim, 43, 82, 161, 166, 0x39344A);

            anim[4].drawTransformedFrame(g2, 62, 0, 43, 88, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 63, 0, 145, 88, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 21, 0, 113, 65, 0, 0, 0);

            // The layout matches the level menu but has four entries. Text starts at x 98, except
            // the last entry at x 93.
            for (int i = 0; i < 4; i++) {
                if (GameScreen.confirmCursor != i) {
                    anim[4].drawTransformedFrame(g2, 59, 0, 73, 100 + 30 * i, 0, 0, 0);
                    g2.setColor(-1);
                } else {
                    anim[4].drawTransformedFrame(g2, 55, 0, 73, 100 + 30 * i, 0, 0, 0);
                    g2.setColor(0xA0EF06);
                }
                switch (i) {
                    case 0:
                        sp[19].drawRow(g2, 98, 104, 13);
                        break;

                    case 1:
                        sp[20].drawRow(g2, 98, 134, 13);
                        break;

                    case 2:
                        sp[21].drawRow(g2, 98, 164, 13);
                        break;

                    case 3:
                        sp[22].drawRow(g2, 93, 194, 13);
                        break;

                }
            }

            // Navigation
            anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 18, 0, 13, GameConstants.BTN_LABEL_Y, 0, 0, 0);
            anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
        } else {
            switch (GameScreen.confirmCursor) {
                // The summary view draws only the right button frame and its label, not the left.
                case 1: // Summary panel
                    drawSummaryPanel(g2, anim, sp);
                    anim[4].drawTransformedFrame(g2, 25, 0, 113, 65, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                    break;

                // There are two text pages. Page 0 shows renderers 37 to 44 in eight rows and page
                // 1 shows renderers 45 to 50 in six rows, 20 px apart from y 80. Frame 71 is drawn
                // at (195, 85), and frame 72 goes at y 85 or 155 depending on the page. Any other
                // optionCursor value shows only frames 23 and 71.
                case 2: // Text pages
                    anim[4].drawTransformedFrame(g2, 23, 0, 113, 65, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 71, 0, 195, 85, 0, 0, 0);
                    g2.setColor(-1);
                    int row;
                    switch (GameScreen.optionCursor) {
                        case 0:
                            for (row = 0; row < 8; row++)
                                sp[37 + row].drawRow(g2, 50, 80 + row * 20, 13);
                            anim[4].drawTransformedFrame(g2, 72, 0, 195, 85, 0, 0, 0);
                            break;

                        case 1:
                            for (row = 0; row < 6; row++)
                                sp[37 + row + 8].drawRow(g2, 50, 80 + row * 20, 13);
                            anim[4].drawTransformedFrame(g2, 72, 0, 195, 155, 0, 0, 0);
                            break;

                    }
                    anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                    break;

                // Cursor values 0 and 3, and any other value, show only the button frames and
                // labels.
                default:
                    anim[4].drawTransformedFrame(g2, 38, 0, 0, GameConstants.BTN_Y, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 39, 0, GameConstants.BTN_RIGHT_X, GameConstants.BTN_Y, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 18, 0, 15, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                    anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
                    break;

            }
        }
    }

    // ================================================================
    // Draw a rectangular panel with border
    // ================================================================
    public static void drawPanel(Graphics2D g, Animation[] anim, int x, int y,
                          int width, int height, int color) {
        // The body is filled first, then the edge lines and corner frames are drawn over it.
        g.setColor(color);
        g.fillRect(x, y, width, height);

        // Highlight
        g.setColor(0xFCF5AD);
        // Each line here gets a start and an end point that share one coordinate, for
        // example the top edge from (x+2, y+1) to (x+width-2, y+1). The highlight sits one pixel
        // inside the shadow lines below.
        g.drawLine(x + 2, y + 1, x + width - 2, y + 1);
        g.drawLine(x + width, y + 2, x + width, y + height - 2);
        g.drawLine(x + width - 2, y + height - 2, x + 2, y + height - 2);
        g.drawLine(x + 1, y + height - 2, x + 1, y + 2);

        // Shadow
        g.setColor(0x22222F);
        // The shadow traces the outer edge, one pixel outside the highlight on each side.
        g.drawLine(x + 1, y, x + width - 1, y);
        g.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
        g.drawLine(x + width - 1, y + height - 1, x + 1, y + height - 1);
        g.drawLine(x, y + height - 1, x, y + 1);

        // Without animation set 4 the panel is drawn without its corner frames.
        if (anim[4] == null)
            return;

        // Frames 43 to 46 go at the four corners. The right and bottom ones start 16 px in from
        // the far edges.
        anim[4].drawTransformedFrame(g, 43, 0, x, y, 0, 0, 0);
        anim[4].drawTransformedFrame(g, 46, 0, x + width - 18 + 2, y, 0, 0, 0);
        anim[4].drawTransformedFrame(g, 44, 0, x, y + height - 18 + 2, 0, 0, 0);
        anim[4].drawTransformedFrame(g, 45, 0, x + width - 18 + 2, y + height - 18 + 2, 0, 0, 0);
    }

    // ================================================================
    // Draw summary/info panel
    // ================================================================
    public static void drawSummaryPanel(Graphics2D g, Animation[] anim, TileRenderer[] sp) {
        // Frames 61 and 60 are drawn at x 43 and 145, above a frame holding renderer 11 and the
        // two corner labels.
        anim[4].drawTransformedFrame(g, 61, 0, 43, 68, 0, 0, 0);
        anim[4].drawTransformedFrame(g, 60, 0, 145, 68, 0, 0, 0);

        drawFrame(g, anim, 43, 120, 161, 60, 0x39344A);
        g.setColor(-1);
        sp[11].drawRow(g, GameConstants.TITLE_X, GameConstants.ICON_Y, 13);
        sp[12].drawRow(g, 65, 150, 13);
        sp[13].drawRow(g, 165, 150, 13);
        // Frame 66 is drawn at (90, 150). Frame 65 sits over it at x 90 when GameScreen.musicOn is
        // true and at x 121 otherwise.
        anim[4].drawTransformedFrame(g, 66, 0, 90, 150, 0, 0, 0);
        if (GameScreen.musicOn)
            anim[4].drawTransformedFrame(g, 65, 0, 90, 151, 0, 0, 0);
        else
            anim[4].drawTransformedFrame(g, 65, 0, 121, 151, 0, 0, 0);
    }

    // ================================================================
    // Draw a bordered frame
    // ================================================================
    public static void drawFrame(Graphics2D g, Animation[] anim, int x, int y,
                          int width, int height, int color) {
        // The fill is one pixel wider and six pixels taller than the arguments, so a height of 40
        // covers 46 rows, from y to y + 45.
        g.setColor(color);
        g.fillRect(x, y, width + 1, height + 6);
        g.setColor(0xD0A53C);
        // The border lies just outside the fill: one row above, one row below at y + height + 6,
        // and columns at x - 1 and x + width + 2.
        g.drawLine(x, y - 1, x + width + 1, y - 1);
        g.drawLine(x + width + 2, y, x + width + 2, y + height + 6);
        g.drawLine(x + width + 1, y + height + 6, x, y + height + 6);
        g.drawLine(x - 1, y + height + 6, x - 1, y);

        // Shadow
        g.setColor(0x22222F);
        // The shadow runs along the fill's top, bottom and left edges and just right of its last
        // column, inside the border.
        g.drawLine(x + 2, y, x + width - 1, y);
        g.drawLine(x + width + 1, y + 1, x + width + 1, y + height + 5);
        g.drawLine(x + width, y + height + 5, x + 1, y + height + 5);
        g.drawLine(x, y + height + 5, x, y + 1);

        // Two more verticals, two columns outside the left edge and three outside the right, make
        // the sides thicker.
        g.drawLine(x - 2, y + height + 5, x - 2, y + 1);
        g.drawLine(x + width + 3, y + 1, x + width + 3, y + height + 5);

        // Corner pieces only when a fill color is given
        if (color != 0) {
            // Colour 0 skips these corners, as drawProgressBar passes. drawModeIcon passes 2,
            // which still gets them.
            anim[4].drawTransformedFrame(g, 48, 0, x - 2, y - 1, 0, 0, 0);
            anim[4].drawTransformedFrame(g, 51, 0, x - 2, y + height + 1, 0, 0, 0);
            anim[4].drawTransformedFrame(g, 47, 0, x + width - 3, y - 1, 0, 0, 0);
            anim[4].drawTransformedFrame(g, 50, 0, x + width - 3, y + 1 + height, 0, 0, 0);
        }
    }

    // ================================================================
    // Draw a rounded rectangle
    // ================================================================
    public static void drawRoundedRect(Graphics2D g, int x, int y,
                                int width, int height, int radius, int color) {
        // The first eight lines trace an outline whose corners are cut at 45 degrees by radius px.
        // The second eight repeat it one pixel further in, giving a two-pixel edge. With (50, 85,
        // 50, 50, 5) the top edge runs from x 55 to 95.
        g.setColor(color);
        g.drawLine(x + radius, y, x + width - radius, y);
        g.drawLine(x + width - radius, y, x + width, y + radius);
        g.drawLine(x + width, y + radius, x + width, y + height - radius);
        g.drawLine(x + width, y + height - radius, x + width - radius, y + height);
        g.drawLine(x + width - radius, y + height, x + radius, y + height);
        g.drawLine(x + radius, y + height, x, y + height - radius);
        g.drawLine(x, y + height - radius, x, y + radius);
        g.drawLine(x, y + radius, x + radius, y);
        g.drawLine(x + radius, y + 1, x + width - radius, y + 1);
        g.drawLine(x + width - radius - 1, y, x + width, y + radius + 1);
        g.drawLine(x + width - 1, y + radius, x + width - 1, y + height - radius);
        g.drawLine(x + width - 1, y + height - radius, x + width - radius - 1,
                y + height);
        g.drawLine(x + width - radius, y + height - 1, x + radius, y + height - 1);
        g.drawLine(x + radius + 1, y + height, x, y + height - radius - 1);
        g.drawLine(x + 1, y + height - radius, x + 1, y + radius);
        g.drawLine(x + 1, y + radius, x + radius + 1, y);
    }

    // ================================================================
    // Draw map tiles and their borders
    // ================================================================
    private static void drawTileRoutes(Graphics2D g) {
        // Walks the ten slots of tiles and skips null ones. Each tile gets a fill, then four edges
        // in colour 0, and may then become the focus. The marker is drawn once after the loop.
        for (int i = 0; i < 10; i++) {
            if (EffectList.tiles[i] == null)
                continue;

            // Fill color based on tile mode
            if (EffectList.tiles[i].cycleMode == 0) {
                // Mode 0 fills only when landed is set. Modes 1 and 2 always fill, each in its own
                // colour. Other modes get no fill.
                if (EffectList.tiles[i].landed) {
                    g.setColor(0x9900);
                    g.fillRect(EffectList.tiles[i].x + offsetX,
                            EffectList.tiles[i].y + offsetY,
                            EffectList.tiles[i].width, EffectList.tiles[i].height);
                }
            } else if (EffectList.tiles[i].cycleMode == 1) {
                g.setColor(0x99);
                g.fillRect(EffectList.tiles[i].x + offsetX,
                        EffectList.tiles[i].y + offsetY,
                        EffectList.tiles[i].width, EffectList.tiles[i].height);
            } else if (EffectList.tiles[i].cycleMode == 2) {
                g.setColor(0x550000);
                g.fillRect(EffectList.tiles[i].x + offsetX,
                        EffectList.tiles[i].y + offsetY,
                        EffectList.tiles[i].width, EffectList.tiles[i].height);
            }

            // Boundary lines
            g.setColor(0x0);
            // When a tile's flag is clear, its edge is drawn twice, the second copy one pixel
            // lower, giving a two-pixel line. When the flag is set, the edge is drawn only if the
            // next slot holds a tile with the paired flag. drawSegment then draws just the parts
            // not covered by that tile's edge; otherwise the edge is left out.
            if (tiles[i].leftBlocked) {
                // The left edge pairs with the next tile's topBlocked, the right with
                // bottomBlocked, the top with leftBlocked and the bottom with rightBlocked. Only
                // slot i + 1 is checked, so a blocked edge on the last slot is never drawn.
                if (i + 1 < tiles.length && tiles[i + 1] != null && tiles[i + 1].topBlocked) {
                    drawSegment(g, tiles[i + 1].getX() + offsetX,
                            tiles[i + 1].getY() + offsetY,
                            tiles[i + 1].getLeft() + offsetX,
                            tiles[i + 1].getBottom() + offsetY,
                            tiles[i].getX() + offsetX,
                            tiles[i].getY() + offsetY,
                            tiles[i].getLeft() + offsetX,
                            tiles[i].getBottom() + offsetY);
                }
            } else {
                g.drawLine(tiles[i].getX() + offsetX,
                        tiles[i].getY() + offsetY,
                        tiles[i].getLeft() + offsetX,
                        tiles[i].getBottom() + offsetY);
                g.drawLine(tiles[i].getX() + offsetX,
                        tiles[i].getY() + 1 + offsetY,
                        tiles[i].getLeft() + offsetX,
                        tiles[i].getBottom() + 1 + offsetY);
            }

            if (tiles[i].rightBlocked) {
                if (i + 1 < tiles.length && tiles[i + 1] != null && tiles[i + 1].bottomBlocked) {
                    drawSegment(g, tiles[i + 1].getX() + offsetX,
                            tiles[i + 1].getY() + offsetY,
                            tiles[i + 1].getRight() + offsetX,
                            tiles[i + 1].getTop() + offsetY,
                            tiles[i].getX() + offsetX,
                            tiles[i].getY() + offsetY,
                            tiles[i].getRight() + offsetX,
                            tiles[i].getTop() + offsetY);
                }
            } else {
                g.drawLine(tiles[i].getX() + offsetX,
                        tiles[i].getY() + offsetY,
                        tiles[i].getRight() + offsetX,
                        tiles[i].getTop() + offsetY);
                g.drawLine(tiles[i].getX() + offsetX,
                        tiles[i].getY() + 1 + offsetY,
                        tiles[i].getRight() + offsetX,
                        tiles[i].getTop() + 1 + offsetY);
            }

            if (tiles[i].topBlocked) {
                if (i + 1 < tiles.length && tiles[i + 1] != null && tiles[i + 1].leftBlocked) {
                    drawSegment(g, tiles[i + 1].getRight() + offsetX,
                            tiles[i + 1].getTop() + offsetY,
                            tiles[i + 1].getRightBound() + offsetX,
                            tiles[i + 1].getBottomBound() + offsetY,
                            tiles[i].getRight() + offsetX,
                            tiles[i].getTop() + offsetY,
                            tiles[i].getRightBound() + offsetX,
                            tiles[i].getBottomBound() + offsetY);
                }
            } else {
                g.drawLine(tiles[i].getRight() + offsetX,
                        tiles[i].getTop() + offsetY,
                        tiles[i].getRightBound() + offsetX,
                        tiles[i].getBottomBound() + offsetY);
                g.drawLine(tiles[i].getRight() + offsetX,
                        tiles[i].getTop() + 1 + offsetY,
                        tiles[i].getRightBound() + offsetX,
                        tiles[i].getBottomBound() + 1 + offsetY);
            }

            if (tiles[i].bottomBlocked) {
                if (i + 1 < tiles.length && tiles[i + 1] != null && tiles[i + 1].rightBlocked) {
                    drawSegment(g, tiles[i + 1].getLeft() + offsetX,
                            tiles[i + 1].getBottom() + offsetY,
                            tiles[i + 1].getRightBound() + offsetX,
                            tiles[i + 1].getBottomBound() + offsetY,
                            tiles[i].getLeft() + offsetX,
                            tiles[i].getBottom() + offsetY,
                            tiles[i].getRightBound() + offsetX,
                            tiles[i].getBottomBound() + offsetY);
                }
            } else {
                g.drawLine(tiles[i].getLeft() + offsetX,
                        tiles[i].getBottom() + offsetY,
                        tiles[i].getRightBound() + offsetX,
                        tiles[i].getBottomBound() + offsetY);
                g.drawLine(tiles[i].getLeft() + offsetX,
                        tiles[i].getBottom() + 1 + offsetY,
                        tiles[i].getRightBound() + offsetX,
                        tiles[i].getBottomBound() + 1 + offsetY);
            }

            // A tile whose subtype equals Unit.floorIndex + 1 becomes the focus, centred on its
            // box. If several tiles match, the last one wins.
            if (Unit.floorIndex + 1 == tiles[i].getSubtype()) {
                focusX = (short) (tiles[i].x + tiles[i].width / 2);
                focusY = (short) (tiles[i].y + tiles[i].height / 2);
            }
        }

        // Draw marker
        MathUtil.drawMarker(focusX + offsetX, focusY + offsetY);
    }

    // ================================================================
    // Draw segments of tile boundaries
    // ================================================================
    private static void drawSegment(Graphics2D g, int x1, int y1, int x2,
                             int y2, int x3, int y3, int x4, int y4) {
        // x1 to x2 is the neighbour's edge and x3 to x4 is this tile's edge. Only the parts of
        // this tile's edge outside the neighbour's span are drawn, each doubled one pixel lower.
        // Example: an own edge from 10 to 50 and a neighbour from 20 to 30 draw 10 to 20 and 30 to
        // 50.
        if (x1 >= x3 && x2 <= x4) {
            g.drawLine(x3, y3, x1, y1);
            g.drawLine(x2, y2, x4, y4);
            g.drawLine(x3, y3 + 1, x1, y1 + 1);
            g.drawLine(x2, y2 + 1, x4, y4 + 1);
        } else if (x1 <= x3 && x2 <= x4 && x3 >= x1) {
            // The neighbour starts at or before this edge and ends at or before its end, so only
            // the part after the neighbour is drawn.
            g.drawLine(x2, y2, x4, y4);
            g.drawLine(x2, y2 + 1, x4, y4 + 1);
        } else if (x2 >= x4 && x1 >= x3 && x1 <= x4) {
            // The neighbour starts inside this edge and runs to or past its end, so only the part
            // before the neighbour is drawn. Any other arrangement draws nothing.
            g.drawLine(x3, y3, x1, y1);
            g.drawLine(x3, y3 + 1, x1, y1 + 1);
        }
    }

    // ================================================================
    // Draw select list view
    // ================================================================
    private static void drawSelectList(Graphics2D g2, Animation[] anim,
                                        TileRenderer[] sp) {
        // The upper frame holds the list and the lower frame the current item's description.
        drawFrame(g2, anim, 43, 82, 161, 80, 0x39344A);
        anim[4].drawTransformedFrame(g2, 62, 0, 43, 88, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 63, 0, 145, 88, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 74, 0, 113, 65, 0, 0, 0);
        drawFrame(g2, anim, 43, 172, 161, 80, 0x181C27);

        byte row = 0;
        g2.setColor(-1);
        g2.drawLine(50, 160, 190, 160);

        // Three row markers 25 px apart: the one at GameScreen.shopOffset uses frame 56 and the
        // others frame 57, each with a divider line above its row.
        for (int i = 0; i < 3; i++) {
            if (GameScreen.shopOffset == i)
                anim[4].drawTransformedFrame(g2, 56, 0, 70, 80 + i * 25 + 7, 0, 0, 0);
            else
                anim[4].drawTransformedFrame(g2, 57, 0, 70, 80 + i * 25 + 7, 0, 0, 0);
            g2.drawLine(50, 90 + i * 25 - 5, 190, 90 + i * 25 - 5);
        }

        int item;
        // Items are listed from shopScroll onward, at most three rows 25 px apart. The loop still
        // runs to the end of Unit.unlockedRewards, but draws nothing after the third row.
        for (item = GameScreen.shopScroll; item < Unit.unlockedRewards.length; item++) {
            if (row < 3) {
                // Item text renderers come in pairs starting at 83: 83 + 2 × item is drawn as the
                // row, and the renderer after it serves as the description below. Row y also adds
                // TaskTable.taskGroup, which shifts the whole list.
                sp[83 + item * 2].drawRowSpaced(g2, 80, 90 + row * 25 +
                                TaskTable.taskGroup, 320,
                        0);
                // Renderer 34 is drawn at x 150 on rows whose item is unlocked.
                if (Unit.unlockedRewards[item])
                    sp[34].drawWrapped(g2, 150, 90 + row * 25 +
                            TaskTable.taskGroup, 100, 13, 13);
                row++;
            }
        }

        // The description follows shopIndex, not shopOffset or shopScroll.
        item = GameScreen.shopIndex * 2;
        sp[83 + item + 1].drawWrapped(g2, 60, 180, 120, 14, 20);
        anim[4].drawTransformedFrame(g2, 71, 0, 195, 85, 0, 0, 0);
        // The thumb moves over 70 px in proportion to shopIndex. Index 2 of 5 items gives 2 × 100
        // / 4 = 50, then 35 px, so the thumb sits at y 120. With one item or none it stays at the
        // top.
        int thumbY = 0;
        if (Unit.unlockedRewards.length > 1)
            thumbY = 70 * (GameScreen.shopIndex * 100 / (Unit.unlockedRewards.length - 1)) / 100;
        anim[4].drawTransformedFrame(g2, 72, 0, 195, 85 + thumbY, 0, 0, 0);
    }

    // ================================================================
    // Draw task status panel
    // ================================================================
    private static void drawStatusPanel(Graphics2D g2, Animation[] anim,
                                          TileRenderer[] sp, Unit p) {
        drawFrame(g2, anim, 43, 82, 161, 80, 0x39344A);
        anim[4].drawTransformedFrame(g2, 62, 0, 43, 88, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 63, 0, 145, 88, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 24, 0, 113, 65, 0, 0, 0);
        drawFrame(g2, anim, 43, 172, 161, 80, 0x181C27);

        byte row = 0;
        g2.setColor(-1);
        byte maxDisplay;
        // At most three rows are marked, and the divider at y 160 is drawn only when there are
        // three or more.
        if (TaskTable.completedCount >= 3) {
            maxDisplay = 3;
            g2.setColor(0x636071);
            g2.drawLine(50, 160, 190, 160);
        } else {
            maxDisplay = TaskTable.completedCount;
        }

        for (int i = 0; i < maxDisplay; i++) {
            // The row at TaskTable.taskStep gets frame 56. The state index subtracts taskGroup /
            // 25, treating taskGroup as a shift of 25 px per row: with taskGroup at -25, row i
            // reads the state of task i + 1.
            if (TaskTable.taskStep == i)
                anim[4].drawTransformedFrame(g2, 56, 0, 125, 80 + i * 25 + 7, 0, 0, 0);
            else
                anim[4].drawTransformedFrame(g2, 57, 0, 125, 80 + i * 25 + 7, 0, 0, 0);
            if (TaskTable.taskState[i - TaskTable.taskGroup / 25] == 2) {
                // State 2 shows renderer 34 and any other state shows renderer 35, each in its own
                // colour.
                g2.setColor(0x48FF00);
                sp[34].drawRow(g2, 141, 80 + i * 25 + 12, 13);
            } else {
                g2.setColor(0xFCF5AD);
                sp[35].drawRow(g2, 141, 80 + i * 25 + 12, 13);
            }
            g2.setColor(0x636071);
            g2.drawLine(50, 90 + i * 25 - 5, 190, 90 + i * 25 - 5);
        }

        g2.setColor(-1);
        // Titles, taken from slot 0 of each five-entry group in TaskTable.tasks, are drawn for
        // every task with a positive state up to completedCount, shifted by taskGroup. This loop
        // is not capped at three rows.
        for (byte i = 0; i < TaskTable.completedCount; i++) {
            if (TaskTable.taskState[i] > 0) {
                TaskTable.tasks[TaskTable.findTaskIndex(i) * 5 + 0]
                        .drawRowSpaced(g2, 60, 90 + i * 25 + TaskTable.taskGroup, 160, 90);
            }
        }
        anim[4].drawTransformedFrame(g2, 71, 0, 195, 85, 0, 0, 0);
        // The thumb moves over 70 px in proportion to taskFlag out of completedCount - 1, the same
        // scheme as drawSelectList.
        int thumbY = 0;
        if (TaskTable.completedCount > 1)
            thumbY = 70 * (TaskTable.taskFlag * 100 / (TaskTable.completedCount - 1)) / 100;
        anim[4].drawTransformedFrame(g2, 72, 0, 195, 85 + thumbY, 0, 0, 0);

        // When there is a current task, slot 3 of its group is wrapped into the lower frame.
        if (TaskTable.currentTask != -1) {
            short taskIndex = TaskTable.findTaskIndex(TaskTable.currentTask);
            TaskTable.tasks[taskIndex * 5 + 3].drawWrapped(g2, 60, 190, 120, 13, 13);

            // In state 1 progress is shown as a small-digit stat bar. If taskRows column 1 is not
            // -1, it compares taskCounts with column 2 and shows slot 4. Otherwise, if column 4 is
            // not -1, it compares taskProgress with column 6 and shows slot 1. If neither is set,
            // no progress line is drawn.
            if (TaskTable.taskState[TaskTable.currentTask] == 1) {
                g2.setColor(-1);
                if (TaskTable.taskRows[TaskTable.currentTask][1] != -1) {
                    drawStatBar(g2, anim, sp, p, true, TaskTable.taskCounts[TaskTable.currentTask],
                            TaskTable.taskRows[TaskTable.currentTask][2], 240, 190);
                    TaskTable.tasks[taskIndex * 5 + 4].drawWrapped(g2, 90, 240, 120, 13, 0);
                } else if (TaskTable.taskRows[TaskTable.currentTask][4] != -1) {
                    drawStatBar(g2, anim, sp, p, true, TaskTable.taskProgress[TaskTable.currentTask],
                            TaskTable.taskRows[TaskTable.currentTask][6], 240, 190);
                    TaskTable.tasks[taskIndex * 5 + 1].drawWrapped(g2, 90, 240, 120, 13, 0);
                }
            }
        }
    }

    // ================================================================
    // Draw dialog/message panel
    // ================================================================
    private static void drawDialog(Graphics2D g2, Animation[] anim,
                                     TileRenderer[] sp) {
        // The frame starts 15 px from the left, is 30 px narrower than the screen, and is 130 tall
        // before drawFrame adds its 6.
        drawFrame(g2, anim, 15, 70, GameEngine.screenWidth - 30, 130, 0x39344A);
        anim[4].drawTransformedFrame(g2, 62, 0, 15, 80, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 63, 0, 170, 80, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 59, 0, 71, 80, 0, 0, 0);
        g2.setColor(0x48FF00);
        // sp here receives TaskTable.tasks, so slots 0 and 3 of group TaskTable.taskIndex supply
        // the heading row and the wrapped body.
        sp[TaskTable.taskIndex * 5 + 0].drawRowSpaced(g2, 91, 83, GameEngine.screenHeight, 0);
        g2.setColor(-1);
        sp[TaskTable.taskIndex * 5 + 3].drawWrapped(g2, 30, 120, 180, 14, 20);
        anim[4].drawTransformedFrame(g2, 18, 0, 15, GameConstants.BTN_LABEL_Y, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
    }

    // ================================================================
    // Draw a single item row
    // ================================================================
    // params: type selects the item name, index is the number shown
    public static void drawSelectItem(Graphics2D g2, Animation[] anim, TileRenderer[] sp,
            int type, int index) {
        // The item name is renderer 83 + 2 × type, the same pairing drawSelectList uses.
        drawFrame(g2, anim, 35, 110, 170, 26, 0x39344A);
        g2.setColor(-1);
        sp[83 + type * 2].drawRowSpaced(g2, 66, 110, 320, 0);
        sp[18].drawRow(g2, 40, 110, 13);
        sp[143].drawRow(g2, 40, 123, 13);
        // The number ends one character cell after renderer 143's text, counting 13 px per
        // character. With count 5 its last digit sits at x 118 and renderer 144 starts at 131.
        // Extra digits extend leftward into renderer 143's text.
        drawNumber(g2, anim, sp, (byte) 1, index, 40 + (sp[143].count + 1) * 13, 123, 0, 0);
        sp[144].drawRow(g2, 40 + (sp[143].count + 2) * 13, 123, 13);
    }

    // ================================================================
    // Draw information/detail panel
    // ================================================================
    private static void drawInfoPanel(Graphics2D g2, Animation[] anim, TileRenderer[] sp) {
        // Same frame and number layout as drawSelectItem, but the name is slot 0 of task group
        // TaskTable.pendingTask and the number is column 7 of taskRows for TaskTable.pendingGroup.
        drawFrame(g2, anim, 35, 80, 170, 70, 0x39344A);
        anim[4].drawTransformedFrame(g2, 62, 0, 50, 90, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 63, 0, 130, 90, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 58, 0, 100, 80, 0, 0, 0);
        g2.setColor(-1);
        sp[142].drawRow(g2, 40, 110, 13);
        TaskTable.tasks[TaskTable.pendingTask * 5 + 0].drawRow(g2, 66, 110, 13);
        sp[143].drawRow(g2, 40, 123, 13);
        drawNumber(g2, anim, sp, (byte) 1, TaskTable.taskRows[TaskTable.pendingGroup][7],
                40 + (sp[143].count + 1) * 13, 123, 0, 0);
        sp[144].drawRow(g2, 40 + (sp[143].count + 2) * 13, 123, 13);
        g2.setColor(0x48FF00);
        sp[145].drawRow(g2, 105, 84, 13);
        anim[4].drawTransformedFrame(g2, 18, 0, 13, GameConstants.BTN_LABEL_Y, 0, 0, 0);
        anim[4].drawTransformedFrame(g2, 19, 0, GameConstants.BTN_RIGHT_LABEL_X, GameConstants.BTN_LABEL_Y, 0, 0, 0);
    }
}
