package unnamed;

import java.io.IOException;

/**
 * Tile-map renderer: loads tile layers from resources and draws them with graphics primitives.
 */
public class TileMap implements GameConstants, ItemTable, Drawable {
    private static boolean ready;

    /**
     * Columns needed to cover the view plus one partly scrolled column, rounded up. A 240-pixel
     * view gives (240 + 31) / 16 = 16.
     */
    public static final int viewCols = (GameConstants.VIEW_W + 16 + 16 - 1) / 16;
    /**
     * Same rounding as viewCols, with one more row added.
     */
    public static final int viewRows = (GameConstants.VIEW_H + 16 + 16 - 1) / 16 + 1;

    public static int mapWidth;
    public static int mapHeight;

    public static Animation skin;
    public static Animation altSkin;
    public static byte[] tiles;
    private static byte[] layerB;
    private static byte[] metaData;

    private static byte[] bottomTiles;
    private static byte[] metaData2;

    public static int pixelWidth;
    public static int pixelHeight;
    public static int tileCols;
    public static int tileRows;

    public static Bitmap offscreenBuffer;
    public static Graphics2D tileLayer;

    /**
     * The buffer is a whole number of tiles, so it can be wider and taller than the view.
     */
    public static final int viewPixelWidth = viewCols * 16;
    public static final int viewPixelHeight = viewRows * 16;
    static int lastLayer = -1;
    public static int minX;
    public static int maxX;
    public static int viewStartCol = -1;
    public static int viewEndCol = -1;
    public static int viewStartRow = -1;
    public static int viewEndRow = -1;
    public static Bitmap spareBuffer;

    /**
     * Creates the double-buffer bitmap and canvas used for tile rendering.
     */
    public static void initGraphics() {
        // Each is created only when null and then kept across calls. tileLayer is taken from
        // offscreenBuffer, so replacing one without the other leaves them unpaired.
        if (offscreenBuffer == null) {
            offscreenBuffer = Bitmap.createSized(viewPixelWidth, viewPixelHeight);
        }
        if (tileLayer == null) {
            tileLayer = offscreenBuffer.getGraphics();
        }
        ready = true;
    }

    /**
     * Loads the tile layers and map dimensions from the resource pack.
     * @throws IOException if resource reading fails
     */
    public void load() throws IOException {
        try {
            // Failures opening or closing this entry are only printed, and loading goes on with
            // the stage resource.
            ResourceReader.open("/1");
            ResourceReader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        ResourceReader.open(stageFiles[GameScreen.stage]);
        // loadLayer overwrites mapWidth and mapHeight. tileCols and tileRows must therefore be
        // copied after the bottom layer is read and before layers 1 and 3 are read.
        bottomTiles = loadLayer(layerIds[GameScreen.stage]);
        // The attribute bytes come from the same entry index as the bottom layer. readBytes leaves
        // the map size untouched.
        metaData2 = readBytes(layerIds[GameScreen.stage]);
        tileCols = mapWidth;
        tileRows = mapHeight;
        ResourceReader.close();
        ResourceReader.open(stageFiles[GameScreen.stage]);
        tiles = loadLayer(1);
        layerB = loadLayer(3);
        metaData = readBytes(5);
        // Pixel size follows the size read with layer 3, the last loadLayer call. A width of 100
        // tiles gives 1600 pixels.
        pixelWidth = mapWidth * 16;
        pixelHeight = mapHeight * 16;
        ResourceReader.close();
        lastLayer = -1;
    }

    /**
     * Reads a map layer and returns its raw tile bytes.
     * @param layerIndex resource index of the layer
     * @return raw tile data for the layer
     * @throws IOException if resource reading fails
     */
    private byte[] loadLayer(int layerIndex) throws IOException {
        // The entry after each layer holds its width and height as two shorts. Both static fields
        // are replaced on every call.
        byte[] layerData = ResourceReader.readEntry(layerIndex);
        ResourceReader.seekEntry(layerIndex + 1);
        mapWidth = ResourceReader.readShort();
        mapHeight = ResourceReader.readShort();
        return layerData;
    }

    /**
     * Reads raw bytes from a resource entry without decoding them.
     * @param layerIndex resource index of the layer
     * @return raw entry bytes
     * @throws IOException if resource reading fails
     */
    private byte[] readBytes(int layerIndex) throws IOException {
        byte[] rawData = ResourceReader.readEntry(layerIndex);
        return rawData;
    }

    /**
     * Releases the tile layer buffers so they can be garbage-collected.
     */
    public static void unload() {
        // After this, the tile overview must not be rendered, because renderTiles reads tiles
        // without a null check. drawTile returns early on a null layerB.
        tiles = null;
        layerB = null;
        metaData = null;
        bottomTiles = null;
        metaData2 = null;
    }

    /**
     * Draws the tile id overview or the scrolled tile layers depending on render mode.
     * @param fullMap true to draw the tile id overview when the render mode allows it
     * @param target graphics surface to draw into
     * @param originX camera offset X
     * @param originY camera offset Y
     */
    public static void render(boolean fullMap, Graphics2D target, int originX, int originY) {
        // The overview is drawn only when fullMap is set and Sprite.counter is 5; every other case
        // scrolls.
        if (!fullMap || Sprite.counter != 5) {
            // Scales the camera from the span between minX and maxX to the bottom layer's scroll
            // range. With minX 0, maxX 3200, viewCols 16 and tileCols 50, originX 1840 gives 1840
            // * 34 / 184 = 340. (maxX - minX) / 16 must differ from viewCols, or the division
            // throws.
            int cameraX = (originX - minX) * (tileCols - viewCols) / ((maxX - minX) / 16 - viewCols);
            // Vertical form of the same scaling. mapHeight here is the height read with layer 3,
            // and it must differ from viewRows.
            int cameraY = originY * (tileRows - viewRows) / (mapHeight - viewRows);
            renderScrollGrid(target, cameraX, cameraY);
            // Drawn with the unscaled origin, after the scroll grid.
            renderBottomTiles(target, originX, originY);
        } else {
            // Colour 0 is used for the background fill, and the clip covers the whole screen.
            target.setColor(0);
            target.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            renderTiles(target, originX, originY);
        }
    }

    /**
     * Renders the tile id layer as filled cells, labelling low ids with their last digit.
     * @param target graphics surface to draw into
     * @param originX camera offset X
     * @param originY camera offset Y
     */
    private static void renderTiles(Graphics2D target, int originX, int originY) {
        // Visible tile range, inclusive. originX 20 with a 240-pixel view covers columns 1 to 16.
        int leftCol = originX / 16;
        int topRow = originY / 16;
        int rightCol = (originX + GameConstants.VIEW_W - 1) / 16;
        int bottomRow = (originY + GameConstants.VIEW_H - 1) / 16;

        setClip(target, 0, 0, GameConstants.VIEW_W, GameConstants.VIEW_H);

        int offsetX = leftCol * 16 - originX;
        for (int col = leftCol; col <= rightCol; col++) {
            int offsetY = topRow * 16 - originY;
            for (int row = topRow; row <= bottomRow; row++) {
                // Later rows of this column lie further along the array, so the row loop ends
                // here.
                if (col + row * mapWidth >= tiles.length) {
                    break;
                }

                byte tileId = tiles[col + row * mapWidth];
                // Id 0 leaves the background fill showing.
                if (tileId != 0) {
                    // byte is signed, so stored values 128 to 255 read as negative and take the
                    // label branch.
                    if (tileId > 10) {
                        target.setFont(ItemTable.tileFonts[tileId]);
                        // 15-pixel cells leave a one-pixel gap between tiles.
                        target.fillRect(offsetX + 0, offsetY + 0, 15, 15);
                    } else {
                        // Cyan cell (0x00FFFF) with a red (0xFF0000) label.
                        target.setColor(65535);
                        target.fillRect(offsetX + 0, offsetY + 0, 15, 15);
                        target.setColor(16711680);
                        // Only the last digit is shown, so id 10 prints as 0.
                        target.drawString(new StringBuffer().append(tileId % 10).append("").toString(), offsetX + 0, offsetY + 0, 0);
                    }
                }
                offsetY += 16;
            }
            offsetX += 16;
        }
    }

    /**
     * Clears the view area and walks the scrolled grid; no tiles are drawn here.
     * @param target graphics surface to draw into
     * @param originX camera offset X
     * @param originY camera offset Y
     */
    private static void renderScrollGrid(Graphics2D target, int originX, int originY) {
        // Integer division truncates toward zero, so -5 / 16 is 0. Shifting up one tile first
        // makes topRow -1, which covers a partly shown row above. The shift is undone before the
        // offsets are computed.
        if (originY < 0) {
            originY -= 16;
        }

        int leftCol = originX / 16;
        int topRow = originY / 16;
        int rightCol = (originX + GameConstants.VIEW_W - 1) / 16;
        int bottomRow = (originY + GameConstants.VIEW_H - 1) / 16;

        setClip(target, 0, 0, GameConstants.VIEW_W, GameConstants.VIEW_H);

        if (originY < 0) {
            originY += 16;
        }

        int offsetX = leftCol * 16 - originX;
        for (int col = leftCol; col <= rightCol; col++) {
            int offsetY = topRow * 16 - originY + 0;
            for (int row = topRow; row <= bottomRow; row++) {
                offsetY += 16;
            }
            offsetX += 16;
        }
    }

    /**
     * Renders the bottom tile layer with per-tile flip flags from the attribute table.
     * @param target graphics surface to draw into
     * @param originX camera offset X
     * @param originY camera offset Y
     */
    private static void renderBottomTiles(Graphics2D target, int originX, int originY) {
        int savedOrigin = originY;

        // A negative origin is treated as 0 when choosing rows.
        if (originY < 0) {
            originY = 0;
        }

        int leftCol = originX / 16;
        int topRow = originY / 16;
        int rightCol = (originX + GameConstants.VIEW_W - 1) / 16;
        int bottomRow = (originY + GameConstants.VIEW_H - 1) / 16;

        setClip(target, 0, 0, GameConstants.VIEW_W, GameConstants.VIEW_H);

        if (savedOrigin < 0) {
            originY = savedOrigin;
        }

        int offsetX = leftCol * 16 - originX;
        for (int col = leftCol; col <= rightCol; col++) {
            int offsetY = topRow * 16 - originY + 0;
            for (int row = topRow; row <= bottomRow; row++) {
                // Rows outside the map are skipped. Columns are not checked here; drawTile bounds
                // the index.
                if (row >= mapHeight || row < 0) {
                    continue;
                }

                drawTile(target, offsetX, offsetY, col + row * mapWidth);
                offsetY += 16;
            }
            offsetX += 16;
        }
    }

    /**
     * Draws a single tile at the given tile index and pixel position.
     * @param target graphics surface to draw into
     * @param x pixel X position
     * @param y pixel Y position
     * @param tileIndex column + row * mapWidth
     */
    private static void drawTile(Graphics2D target, int x, int y, int tileIndex) {
        if (layerB == null) {
            return;
        }
        // An out-of-range index is logged and skipped rather than thrown.
        if (tileIndex < 0 || tileIndex >= layerB.length) {
            System.out.println(new StringBuffer().append("invalid bottom map index : ").append(tileIndex).toString());
            return;
        }

        // Code 255 marks an empty cell.
        if ((layerB[tileIndex] & 255) == 255) {
            return;
        }

        int transform = 0;
        int tileCode = layerB[tileIndex] & 255;
        // two flip bits per tile, four tiles packed per attribute byte
        int attr = (metaData[tileIndex >> 2] & 255) >> (3 - (tileIndex & 3) << 1) & 3;

        // The two paths map the flip bits oppositely. Bit 1 gives transform 1 for drawCell but 2
        // for drawImage, and bit 2 the reverse.
        if (skin.frames == null) {
            if (attr != 0) {
                if ((attr & 1) != 0) {
                    transform |= 1;
                }
                if ((attr & 2) != 0) {
                    transform |= 2;
                }
            }
            skin.drawCell(target, tileCode, x, y, transform);
        } else {
            if (attr != 0) {
                if ((attr & 1) != 0) {
                    transform |= 2;
                }
                if ((attr & 2) != 0) {
                    transform |= 1;
                }
            }
            // Each cached frame is a whole 16x16 tile from the current animation frame.
            target.drawImage(skin.frames[skin.currentFrame][tileCode], 0, 0, 16, 16, transform, x, y, 20);
        }
    }

    /**
     * Sets the region of the given graphics surface that later drawing is kept to.
     * @param target graphics surface to draw into
     * @param x left pixel
     * @param y top pixel
     * @param width region width
     * @param height region height
     */
    public static void setClip(Graphics2D target, int x, int y, int width, int height) {
        target.setClip(x, y, width, height);
    }

    /**
     * Processes one queued load step for the tile map.
     * @param command load step id (0 to 3)
     * @throws IOException if resource reading fails
     */
    public void handleCommand(int command) throws IOException {
        switch (command) {
            case 0:
                // Step 0 opens this resource and step 1 closes it, so step 0 must run first. Step
                // 2 needs the skin loaded by step 0.
                ResourceReader.open("/24");
                skin = GameEngine.stateManager.loadSprite(layerIds[GameScreen.stage]);
                break;
            case 1:
                ready = true;
                ResourceReader.close();
                break;
            case 2:
                skin.setCurrentFrame(spriteIds[GameScreen.stage]);
                skin.buildFrame(spriteIds[GameScreen.stage], 0, -1, -1);
                skin.clearPixelData();
                break;
            case 3:
                if (altSkin != null) {
                    altSkin.setCurrentFrame(spriteIds[GameScreen.stage]);
                    altSkin.buildFrame(spriteIds[GameScreen.stage], 0, -1, -1);
                    altSkin.clearPixelData();
                }
                break;
        }
        // Runs after every step, including unknown ids.
        GameScreen.collectGarbage();
    }
}
